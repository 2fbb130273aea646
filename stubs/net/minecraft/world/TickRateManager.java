// Stand-in for Minecraft, which cannot be had here: the tick rate state a world sees (frozen or running).
package net.minecraft.world;

public class TickRateManager {
    protected boolean frozen;

    public boolean isFrozen() { return frozen; }
}
