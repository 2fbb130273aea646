// Stand-in for Minecraft, which cannot be had here: a slider: a click sets the value from where it lands on the track.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** 0..1 along the track. */
    protected double value;

    protected AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The track runs from 4 px inside the left edge to 4 px inside the right edge. */
    @Override protected void onClick(double mouseX, double mouseY) {
        double next = Math.max(0, Math.min(1, (mouseX - (getX() + 4)) / (getWidth() - 8)));
        double old = value;
        value = next;
        if (old != next) applyValue();
        updateMessage();
    }
}
