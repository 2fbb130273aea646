// Stand-in for NeoForge, which cannot be had here: fired when a player tries to sleep in a bed.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class CanPlayerSleepEvent extends Event {
    private final ServerPlayer player;
    private final Player.BedSleepingProblem problem;

    /** {@code problem} is null when the player may sleep. */
    public CanPlayerSleepEvent(ServerPlayer player, Player.BedSleepingProblem problem) {
        this.player = player;
        this.problem = problem;
    }

    public ServerPlayer getEntity() { return player; }
    public Player.BedSleepingProblem getProblem() { return problem; }
}
