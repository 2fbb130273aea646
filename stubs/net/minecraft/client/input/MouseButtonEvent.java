// Stand-in for Minecraft, which cannot be had here: a mouse click at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
