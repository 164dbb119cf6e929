// Stand-in for Minecraft 1.20.1's net.minecraft.stats.ServerStatsCounter, written for RAD Companion from its calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's statistics: a count per stat, 0 until counted. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    /** getValue */
    public int m_13015_(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Adds to a stat (the player calls it for deaths and each tick of play time). */
    public void increment(Stat<?> stat, int amount) {
        values.merge(stat, amount, Integer::sum);
    }

    public void setValue(Stat<?> stat, int value) {
        values.put(stat, value);
    }
}
