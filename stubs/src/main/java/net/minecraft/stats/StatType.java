// Stand-in for Minecraft 1.20.1's net.minecraft.stats.StatType, written for RAD Companion from its calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A family of statistics; one Stat per value, made on first use. */
public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    StatType() {
    }

    /** get: the stat for a value (the same object each time). */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
