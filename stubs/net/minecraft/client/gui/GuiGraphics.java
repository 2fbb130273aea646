// Stand-in for Minecraft, which cannot be had here: what a screen draws; the text and fills are recorded instead of rendered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** One drawn text ({@code text} set; x1 is its centre when {@code centered}) or fill. */
    public record Drawn(int x1, int y1, int x2, int y2, Component text, boolean centered, int color) {}

    /** Everything drawn inside the scissor area, in drawing order. */
    public final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public void drawString(Font font, Component text, int x, int y, int color) {
        if (visible(y)) drawn.add(new Drawn(x, y, x + font.width(text.getString()), y + 9, text, false, color));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        if (visible(y)) drawn.add(new Drawn(x, y, x, y + 9, text, true, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (scissor != null) {
            y1 = Math.max(y1, scissor[1]);
            y2 = Math.min(y2, scissor[3]);
        }
        if (y2 > y1) drawn.add(new Drawn(x1, y1, x2, y2, null, false, color));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { scissor = new int[]{x1, y1, x2, y2}; }

    public void disableScissor() { scissor = null; }

    private boolean visible(int y) { return scissor == null || y >= scissor[1] && y < scissor[3]; }
}
