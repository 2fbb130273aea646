/*
 * Declares four custom payloads on protocol "1". Three are clientbound: a screen JSON snapshot, a
 * close signal, and a file-dialog request. One is serverbound: a clicked widget id. Server code
 * sends through `sendScreen`/`sendClose`/`sendDialog`; the client handlers check
 * `MetMod.isClient()` and queue the work before calling `MetClient`. The client sends through
 * `sendAction`, and the server handler queues a call to `MetServer.onAction`. `register` is
 * attached to the mod bus by `MetMod`, so the channels exist before any of these senders run.
 */
package com.raldavo.neoforge;

import com.raldavo.neoforge.client.MetClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network channels. Server → client screen snapshots / close / file dialog;
 * client → server widget actions. Screens are sent as JSON.
 */
public final class MetNetwork {

    /**
     * Version string handed to the registrar for all four payloads; both sides register with this
     * same value.
     */
    private static final String PROTOCOL = "1";

    private MetNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // All four payload types share this registrar and therefore this protocol version.
        PayloadRegistrar reg = event.registrar(PROTOCOL);
        // clientbound handlers are registered on both sides;
        // they must only reference client classes behind the isClient() guard below.
        reg.playToClient(ScreenPacket.TYPE, ScreenPacket.CODEC, MetNetwork::onScreen);
        reg.playToClient(ClosePacket.TYPE, ClosePacket.CODEC, MetNetwork::onClose);
        reg.playToClient(DialogPacket.TYPE, DialogPacket.CODEC, MetNetwork::onDialog);
        // The only serverbound channel; every player input from a screen arrives through it as a
        // widget id.
        reg.playToServer(ActionPacket.TYPE, ActionPacket.CODEC, MetNetwork::onAction);
    }

    // ---------- senders ----------

    public static void sendScreen(ServerPlayer player, String json) {
        PacketDistributor.sendToPlayer(player, new ScreenPacket(json));
    }

    public static void sendClose(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, ClosePacket.INSTANCE);
    }

    public static void sendDialog(ServerPlayer player, String mode, String hint) {
        PacketDistributor.sendToPlayer(player, new DialogPacket(mode, hint));
    }

    // ---------- client-side handlers ----------

    private static void onScreen(ScreenPacket packet, IPayloadContext ctx) {
        // Each client handler returns early off-client, so `MetClient` is never resolved on a
        // dedicated server. `enqueueWork` defers the call to the main game thread rather than the
        // network handling context.
        if (!MetMod.isClient()) return;
        ctx.enqueueWork(() -> MetClient.acceptScreen(packet.json()));
    }

    private static void onClose(ClosePacket packet, IPayloadContext ctx) {
        if (!MetMod.isClient()) return;
        ctx.enqueueWork(MetClient::acceptClose);
    }

    private static void onDialog(DialogPacket packet, IPayloadContext ctx) {
        if (!MetMod.isClient()) return;
        ctx.enqueueWork(() -> MetClient.acceptDialog(packet.mode(), packet.hint()));
    }

    // ---------- client sender ----------

    public static void sendAction(String widgetId) {
        // Uses the client-side distributor, so this sender is only valid from client code.
        ClientPacketDistributor.sendToServer(new ActionPacket(widgetId));
    }

    // ---------- server-side ----------

    private static void onAction(ActionPacket packet, IPayloadContext ctx) {
        // Both the player lookup and the dispatch run inside the queued task. A context whose
        // player is not a `ServerPlayer` is dropped without a reply.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) MetServer.onAction(sp, packet.widgetId());
        });
    }

    // ---------- payloads (records, StreamCodec) ----------

    public record ScreenPacket(String json) implements CustomPacketPayload {
        /**
         * Resolves to the identifier `mineentest:screen`; the other payloads follow the same
         * namespace with their own paths.
         */
        public static final CustomPacketPayload.Type<ScreenPacket> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(MetMod.MODID, "screen"));
        /**
         * The whole screen travels as one UTF-8 string, encoded from and decoded into the record's
         * single component.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ScreenPacket> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ScreenPacket::json, ScreenPacket::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ClosePacket() implements CustomPacketPayload {
        /**
         * A field-less payload, so one shared instance is used: the unit codec writes no bytes and
         * always decodes to this object.
         */
        public static final ClosePacket INSTANCE = new ClosePacket();
        public static final CustomPacketPayload.Type<ClosePacket> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(MetMod.MODID, "close"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClosePacket> CODEC =
                StreamCodec.unit(INSTANCE);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Open the system file dialog in {@code mode} (save|open) initialised with {@code hint}. */
    public record DialogPacket(String mode, String hint) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DialogPacket> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(MetMod.MODID, "dialog"));
        /**
         * Encodes `mode` before `hint`, and decoding reads them back in that order into the
         * canonical constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DialogPacket> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, DialogPacket::mode,
                        ByteBufCodecs.STRING_UTF8, DialogPacket::hint, DialogPacket::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ActionPacket(String widgetId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionPacket> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(MetMod.MODID, "action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPacket> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ActionPacket::widgetId, ActionPacket::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
