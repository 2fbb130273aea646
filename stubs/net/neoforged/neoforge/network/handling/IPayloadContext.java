// Stand-in for NeoForge, which cannot be had here: where a payload was received.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs {@code task} on the receiving side's main thread. */
    void enqueueWork(Runnable task);

    /** The receiving side's player. */
    Player player();
}
