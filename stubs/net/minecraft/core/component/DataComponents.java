// Stand-in for Minecraft, which cannot be had here: the item data components.
package net.minecraft.core.component;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Object> FOOD = new DataComponentType<>("minecraft:food");
}
