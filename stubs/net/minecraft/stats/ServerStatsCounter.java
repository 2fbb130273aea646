// Stand-in for Minecraft, which cannot be had here: a player's statistics on the server.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<List<Object>, Integer> values = new HashMap<>();

    public <T> int getValue(StatType<T> type, T value) { return values.getOrDefault(List.of(type, value), 0); }

    public <T> void increment(StatType<T> type, T value) { values.merge(List.of(type, value), 1, Integer::sum); }
}
