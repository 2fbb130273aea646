// Stand-in for Minecraft, which cannot be had here: an entity in a world.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final Level level;
    protected double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double fallDistance;
    private boolean removed;

    /**
     * The UUID is passed in here; Minecraft's Entity takes an entity type and level and makes a
     * random UUID.
     */
    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void teleportTo(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isRemoved() { return removed; }
    public void remove() { removed = true; }
}
