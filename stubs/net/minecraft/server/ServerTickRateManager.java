// Stand-in for Minecraft, which cannot be had here: the server's tick rate control (/tick freeze).
package net.minecraft.server;

import net.minecraft.world.TickRateManager;

public class ServerTickRateManager extends TickRateManager {
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        System.out.println("[freeze] " + (frozen ? "on" : "off"));
    }
}
