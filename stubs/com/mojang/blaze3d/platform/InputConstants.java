// Stand-in for Minecraft, which cannot be had here: the kinds of input keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
