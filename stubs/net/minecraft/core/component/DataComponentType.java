// Stand-in for Minecraft, which cannot be had here: the type of an item data component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
