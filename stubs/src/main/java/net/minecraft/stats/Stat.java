// Stand-in for Minecraft 1.20.1's net.minecraft.stats.Stat, written for RAD Companion from its calls.
package net.minecraft.stats;

/** One statistic: a stat type and the value it counts (a custom stat's id, ...). */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> type() {
        return type;
    }

    public T value() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat[" + value + "]";
    }
}
