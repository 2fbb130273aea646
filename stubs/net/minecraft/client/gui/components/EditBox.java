// Stand-in for Minecraft, which cannot be had here: a text box.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public String getValue() { return value; }

    /** Replaces the text (cut to the maximum length) and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /** The text, or the grey hint while it is empty. */
    @Override protected void renderWidget(GuiGraphics g) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF_00_00_00);
        boolean showHint = value.isEmpty() && hint != null;
        g.drawString(font, showHint ? hint : Component.literal(value), getX() + 4, getY() + (getHeight() - 8) / 2,
                showHint ? 0xFF_80_80_80 : 0xFF_E0_E0_E0);
    }
}
