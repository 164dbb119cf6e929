// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's LongArrayTag, which is a list of LongTag elements, this stub only implements
 * Tag.
 */
public class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    long[] values() {
        return values;
    }

    @Override
    public byte typeId() {
        return 12;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(values.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) b.append(',');
            b.append(values[i]).append("L");
        }
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
