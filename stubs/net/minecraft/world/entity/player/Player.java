// Stand-in for Minecraft, which cannot be had here: a player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private int sleepCounter;
    private final FoodData foodData = new FoodData();

    public Player(Level level, UUID uuid) { super(level, uuid); }

    public FoodData getFoodData() { return foodData; }
    public int getSleepTimer() { return sleepCounter; }

    /** Lies down in a bed: sleeping starts and the sleep timer runs from 0. */
    public void startSleeping() {
        sleeping = true;
        sleepCounter = 0;
    }

    /** One tick of sleep. */
    public void tickSleep() {
        if (sleeping) sleepCounter++;
    }

    /** Why a player cannot sleep. */
    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, NOT_SAFE }
}
