// Stand-in for Minecraft, which cannot be had here: the permission levels of a command source.
package net.minecraft.server.permissions;

public enum LevelBasedPermissionSet {
    ALL, MODERATOR, GAMEMASTER, ADMIN, OWNER;

    /** Whether this level includes {@code needed}. */
    public boolean hasPermission(LevelBasedPermissionSet needed) { return compareTo(needed) >= 0; }
}
