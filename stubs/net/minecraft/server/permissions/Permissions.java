// Stand-in for Minecraft, which cannot be had here: the named permissions.
package net.minecraft.server.permissions;

public final class Permissions {
    private Permissions() {}

    public static final LevelBasedPermissionSet COMMANDS_GAMEMASTER = LevelBasedPermissionSet.GAMEMASTER;
}
