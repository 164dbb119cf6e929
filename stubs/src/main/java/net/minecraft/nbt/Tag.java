// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag, written for RAD Companion from its calls.
package net.minecraft.nbt;

/** An NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array, 8 string,
 * 9 list, 10 compound, 11 int array, 12 long array (99 stands for any number in CompoundTag.contains). */
public interface Tag {
    byte TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    /** The tag's type id. */
    byte typeId();

    /** A deep copy. */
    Tag m_6426_();
}
