// Stand-in for Minecraft, which cannot be had here: the vanilla blocks (the few the example names).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;

public final class Blocks {
    private Blocks() {}

    public static final Block STONE = of("stone");
    public static final Block DIRT = of("dirt");
    public static final Block COBBLESTONE = of("cobblestone");
    public static final Block CRAFTING_TABLE = of("crafting_table");
    public static final Block OAK_LOG = of("oak_log");
    public static final Block DIAMOND_ORE = of("diamond_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = of("deepslate_diamond_ore");

    private static Block of(String path) { return new Block(Identifier.withDefaultNamespace(path)); }
}
