// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    long value() {
        return value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return Long.toString(value) + "L";
    }
}
