// Stand-in for Minecraft, which cannot be had here: the GUI font.
package net.minecraft.client.gui;

public class Font {
    /** Pixel width: section codes take none, a space 4, other ASCII 6, any other character 9. */
    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            w += c == ' ' ? 4 : c < 128 ? 6 : 9;
        }
        return w;
    }
}
