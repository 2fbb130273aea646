// Stand-in for Minecraft, which cannot be had here: the state of a placed block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public boolean is(Block b) { return block.equals(b); }
}
