// Stand-in for Minecraft, which cannot be had here: the built-in registries (here only the blocks the example names).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        for (Block b : new Block[]{Blocks.STONE, Blocks.DIRT, Blocks.COBBLESTONE, Blocks.CRAFTING_TABLE,
                Blocks.OAK_LOG, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE}) {
            BLOCK.register(b.id(), b);
        }
    }
}
