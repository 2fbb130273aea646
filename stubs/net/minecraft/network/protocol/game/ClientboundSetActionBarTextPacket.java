// Stand-in for Minecraft, which cannot be had here: the packet that shows a line on the action bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetActionBarTextPacket(Component text) {}
