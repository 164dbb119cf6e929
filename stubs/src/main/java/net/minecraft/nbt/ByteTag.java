// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    byte value() {
        return value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return Byte.toString(value) + "b";
    }
}
