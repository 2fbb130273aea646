// Stand-in for Minecraft, which cannot be had here: a world (dimension).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.material.FluidState;

public class Level {
    private final MinecraftServer server;
    private final TickRateManager tickRateManager;
    /** Fluids placed in the world; every other position holds none. */
    public final Map<BlockPos, FluidState> fluids = new HashMap<>();

    /** {@code server} is null for a client-side world. */
    public Level(MinecraftServer server, TickRateManager tickRateManager) {
        this.server = server;
        this.tickRateManager = tickRateManager;
    }

    public MinecraftServer getServer() { return server; }

    public TickRateManager tickRateManager() { return tickRateManager; }

    public FluidState getFluidState(BlockPos pos) { return fluids.getOrDefault(pos, FluidState.EMPTY); }
}
