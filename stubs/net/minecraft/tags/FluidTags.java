// Stand-in for Minecraft, which cannot be had here: the fluid tags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> WATER = new TagKey<>("minecraft:water", Set.of(Fluid.WATER));
    public static final TagKey<Fluid> LAVA = new TagKey<>("minecraft:lava", Set.of(Fluid.LAVA));
}
