// Stand-in for Minecraft, which cannot be had here: a villager or wandering trader.
package net.minecraft.world.entity.npc.villager;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends LivingEntity {
    protected AbstractVillager(Level level, UUID uuid) { super(level, uuid); }
}
