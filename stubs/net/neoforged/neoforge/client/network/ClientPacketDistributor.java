// Stand-in for NeoForge, which cannot be had here: sends payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Runs each payload's server-side handler directly in this process, unlike NeoForge, which sends
 * the payload over the network connection.
 */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) return;
        PayloadRegistrar.deliver(PayloadRegistrar.TO_SERVER, payload, new IPayloadContext() {
            @Override public void enqueueWork(Runnable task) { connection.serverPlayer().getServer().execute(task); }
            @Override public Player player() { return connection.serverPlayer(); }
        });
    }
}
