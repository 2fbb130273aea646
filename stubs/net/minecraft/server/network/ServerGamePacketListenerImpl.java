// Stand-in for Minecraft, which cannot be had here: a player's connection on the server.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** How often the client was sent back to the server's position. */
    public int positionResets;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(ClientboundSetActionBarTextPacket packet) {
        System.out.println("[actionbar] " + packet.text().toLegacyString());
    }

    /** Puts the client back at the position the server holds for the player. */
    public void resetPosition() { positionResets++; }
}
