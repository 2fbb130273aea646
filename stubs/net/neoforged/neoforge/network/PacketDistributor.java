// Stand-in for NeoForge, which cannot be had here: sends payloads from the server to clients.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** The one client in this process plays {@code player}. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        PayloadRegistrar.deliver(PayloadRegistrar.TO_CLIENT, payload, new IPayloadContext() {
            @Override public void enqueueWork(Runnable task) { mc.execute(task); }
            @Override public Player player() { return mc.player; }
        });
    }
}
