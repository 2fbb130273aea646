// Stand-in for Minecraft, which cannot be had here: a kind of statistic (custom, mined, used…).
package net.minecraft.stats;

public record StatType<T>(String name) {}
