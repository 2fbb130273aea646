// Stand-in for Minecraft, which cannot be had here: an item type.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public record Item(String id, Set<DataComponentType<?>> components) {}
