// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    int value() {
        return value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return Integer.toString(value) + "";
    }
}
