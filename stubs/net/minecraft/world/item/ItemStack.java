// Stand-in for Minecraft, which cannot be had here: a stack of items.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;

public record ItemStack(Item item) {
    public boolean is(Item other) { return item.equals(other); }

    public boolean has(DataComponentType<?> type) { return item.components().contains(type); }
}
