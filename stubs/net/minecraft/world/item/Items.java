// Stand-in for Minecraft, which cannot be had here: the vanilla items (the few the example uses).
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.component.DataComponents;

public final class Items {
    private Items() {}

    public static final Item MILK_BUCKET = new Item("minecraft:milk_bucket", Set.of());
    public static final Item BREAD = new Item("minecraft:bread", Set.of(DataComponents.FOOD));
}
