// Stand-in for Minecraft, which cannot be had here: what clicking a chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
