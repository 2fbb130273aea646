/*
 * Drives the client screen inside the stubbed game and checks when the server hears about a close.
 * It registers the mod's payload handlers, records the widget id of each action packet that
 * reaches the server side, and gives the client a connection to a player in a fresh level. It then
 * closes one screen through MetClient.acceptClose and another with an Escape press, and compares
 * the recorded actions.
 */
package com.raldavo.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raldavo.core.ui.ScreenModel;
import com.raldavo.neoforge.client.MetClient;
import com.raldavo.neoforge.client.MetScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;

/** Closing a screen tells the server only when the player closed it; an update before init waits for it. */
class MetClientTest {
    @Test void onlyAPlayersCloseIsSent() {
        List<String> actions = new ArrayList<>();
        MetNetwork.register(new RegisterPayloadHandlersEvent());
        // This extra registration for the action payload appends each packet's widget id to
        // actions, so the assertions below can see what the client sent.
        new RegisterPayloadHandlersEvent().registrar("1").playToServer(MetNetwork.ActionPacket.TYPE,
                MetNetwork.ActionPacket.CODEC, (packet, ctx) -> actions.add(packet.widgetId()));
        MinecraftServer server = new MinecraftServer(true);
        Minecraft mc = Minecraft.getInstance();
        // The connection must be set before a screen sends anything, because packets go out
        // through it.
        mc.setConnection(new ClientPacketListener(new ServerPlayer(new Level(server, server.tickRateManager()),
                UUID.randomUUID(), "P", LevelBasedPermissionSet.ALL)));

        mc.setScreen(new MetScreen(new ScreenModel("quiz")));
        // The server asked for this close, so the screen must disappear and actions must stay
        // empty.
        MetClient.acceptClose();
        assertNull(mc.screen);
        assertEquals(List.of(), actions, "a close the server asked for");

        mc.setScreen(new MetScreen(new ScreenModel("hub")));
        // An Escape press is the player's own close, so exactly one close action should be
        // recorded.
        mc.screen.keyPressed(Screen.KEY_ESCAPE);
        assertNull(mc.screen);
        assertEquals(List.of("close"), actions);

        // This has no assertion: it passes as long as update on a screen that was never
        // initialised does not throw.
        new MetScreen(new ScreenModel("hub")).update(new ScreenModel("quiz")); // before init: no layout yet
    }
}
