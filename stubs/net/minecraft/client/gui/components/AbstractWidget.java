// Stand-in for Minecraft, which cannot be had here: a GUI widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y, width, height;
    public boolean visible = true;
    public boolean active = true;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft, render here tracks no hover state before drawing.
        if (visible) renderWidget(g);
    }

    /** A box with the message centred in it; greyed when inactive. */
    protected void renderWidget(GuiGraphics g) {
        g.fill(x, y, x + width, y + height, active ? 0xFF_6F_6F_6F : 0xFF_30_30_30);
        g.drawCenteredString(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** A left click on an active, visible widget runs {@link #onClick}. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != 0) return false;
        if (event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        onClick(event.x(), event.y());
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {}
}
