// Stand-in for Minecraft, which cannot be had here: the server side of a player.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final String name;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final LevelBasedPermissionSet permissions;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Every system message this player received, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(Level level, UUID uuid, String name, LevelBasedPermissionSet permissions) {
        super(level, uuid);
        this.name = name;
        this.permissions = permissions;
    }

    public String getScoreboardName() { return name; }
    public ServerStatsCounter getStats() { return stats; }
    public MinecraftServer getServer() { return level().getServer(); }

    /**
     * The message is stored and printed here instead of being sent to a client.
     */
    public void sendSystemMessage(Component message) {
        messages.add(message);
        String command = clickCommand(message);
        System.out.println("[chat] " + message.toLegacyString() + (command == null ? "" : "  (click: " + command + ")"));
    }

    /** The command run by clicking a part of {@code c}, or null. */
    public static String clickCommand(Component c) {
        if (c.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) return run.command();
        for (Component sibling : c.getSiblings()) {
            String command = clickCommand(sibling);
            if (command != null) return command;
        }
        return null;
    }

    @Override public void stopSleeping() {
        super.stopSleeping();
        System.out.println("[player] woke up");
    }

    /**
     * Only the player and permissions are set, unlike Minecraft, which also gives the source the
     * player's position, rotation, level and name.
     */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, permissions); }
}
