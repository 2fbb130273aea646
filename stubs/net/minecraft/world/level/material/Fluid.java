// Stand-in for Minecraft, which cannot be had here: a fluid type.
package net.minecraft.world.level.material;

public record Fluid(String name) {
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");
    public static final Fluid LAVA = new Fluid("minecraft:lava");
}
