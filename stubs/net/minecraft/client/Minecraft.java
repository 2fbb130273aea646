// Stand-in for Minecraft, which cannot be had here: the game client.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The scaled GUI size every screen is laid out in. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;

    public Screen screen;
    public Player player;
    public Level level;
    public final Font font = new Font();
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public ClientPacketListener getConnection() { return connection; }

    /** Joins a world ({@code connection} set) or leaves it (null). */
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    /** Closes the open screen and shows {@code next} (null shows the world). */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
        if (next != null || old != null) System.out.println(next == null ? "[screen] closed" : "[screen] opened");
    }

    /** Queues work for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued work; returns whether there was any. */
    public boolean runAllTasks() {
        boolean any = !tasks.isEmpty();
        while (!tasks.isEmpty()) tasks.poll().run();
        return any;
    }
}
