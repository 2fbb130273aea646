// Stand-in for Minecraft, which cannot be had here: a living entity (player, mob).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;
    protected boolean sleeping;
    /** The entity that last hurt this one, credited with its death. */
    public LivingEntity lastHurtByMob;

    public LivingEntity(Level level, UUID uuid) { super(level, uuid); }

    public float getHealth() { return health; }
    public boolean isSleeping() { return sleeping; }
    public void stopSleeping() { sleeping = false; }
    public LivingEntity getKillCredit() { return lastHurtByMob; }
}
