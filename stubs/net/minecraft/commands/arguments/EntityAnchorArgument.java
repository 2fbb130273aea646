// Stand-in for Minecraft, which cannot be had here: the anchor a command runs at.
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {}

    public enum Anchor { FEET, EYES }
}
