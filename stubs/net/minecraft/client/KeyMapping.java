// Stand-in for Minecraft, which cannot be had here: a key binding on the controls screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() { return name; }
    public int getKey() { return key; }
    public Category getCategory() { return category; }

    /** One press of the key. */
    public void click() { clickCount++; }

    /** Takes one queued press; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A group of key bindings on the controls screen. */
    public record Category(Identifier id) {}
}
