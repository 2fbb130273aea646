// Stand-in for NeoForge, which cannot be had here: the environment the game runs in.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The physical side, set by the launcher. */
    public static Dist dist;
}
