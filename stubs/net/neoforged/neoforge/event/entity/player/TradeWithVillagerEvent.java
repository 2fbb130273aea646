// Stand-in for NeoForge, which cannot be had here: fired when a player completes a trade.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class TradeWithVillagerEvent extends Event {
    private final Player player;

    public TradeWithVillagerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() { return player; }
}
