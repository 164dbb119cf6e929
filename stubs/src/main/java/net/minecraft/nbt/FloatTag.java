// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) {
        this.value = value;
    }

    /**
     * Always a new tag; the real valueOf shares one zero tag.
     */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }

    float value() {
        return value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return Float.toString(value) + "f";
    }
}
