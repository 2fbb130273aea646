// Stand-in for Minecraft, which cannot be had here: the statistics.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    private Stats() {}

    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final Identifier JUMP = Identifier.withDefaultNamespace("jump");
}
