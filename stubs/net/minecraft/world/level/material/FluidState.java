// Stand-in for Minecraft, which cannot be had here: the fluid at a block position.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);

    public boolean is(TagKey<Fluid> tag) { return tag.members().contains(fluid); }
}
