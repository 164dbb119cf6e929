// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    double value() {
        return value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return Double.toString(value) + "d";
    }
}
