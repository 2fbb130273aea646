// Stand-in for Minecraft, which cannot be had here: the client's connection to the server; here it leads to the player on the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public record ClientPacketListener(ServerPlayer serverPlayer) {}
