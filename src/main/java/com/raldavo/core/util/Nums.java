package com.raldavo.core.util;

/**
 * Small number helpers shared by the core.
 */
public final class Nums {
    private Nums() {}

    /** {@code v} limited to {@code lo..hi}; for example clamp(150, 0, 100) gives 100. */
    public static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
