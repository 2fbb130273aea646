// Stand-in for Minecraft, which cannot be had here: a block type.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public record Block(Identifier id) {
    public BlockState defaultBlockState() { return new BlockState(this); }
}
