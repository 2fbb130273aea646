// Stand-in for Minecraft, which cannot be had here: a player's food level.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) {
        foodLevel = level;
        System.out.println("[player] food level " + level);
    }
}
