// Stand-in for Minecraft, which cannot be had here: the (integrated) server.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final boolean singleplayer;
    private boolean published;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(boolean singleplayer) { this.singleplayer = singleplayer; }

    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public boolean isSingleplayer() { return singleplayer; }
    public boolean isPublished() { return published; }

    /** Opens the world to LAN. */
    public void publishServer() {
        published = true;
        System.out.println("[server] opened to LAN");
    }

    /** Queues work for the server thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued work; returns whether there was any. */
    public boolean runAllTasks() {
        boolean any = !tasks.isEmpty();
        while (!tasks.isEmpty()) tasks.poll().run();
        return any;
    }
}
