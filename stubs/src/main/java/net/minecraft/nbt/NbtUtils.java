// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtUtils, written for RAD Companion from its calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** createUUID: the UUID as four ints, most significant first. */
    public static IntArrayTag m_129226_(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID: reads the four-int form; anything else is an IllegalArgumentException. */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.values().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray with length 4, but found " + tag);
        }
        int[] v = a.values();
        long most = ((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL);
        long least = ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    /**
     * compareNbt(expected, actual, partialLists): whether actual contains expected. Every key of
     * an expected compound must be in actual with a matching value; with partialLists each element
     * of an expected list must match some element of the actual list, otherwise lists must be equal.
     * A null expected matches anything, a null actual only a null expected.
     */
    public static boolean m_129235_(Tag expected, Tag actual, boolean partialLists) {
        if (expected == actual || expected == null) return true;
        if (actual == null || expected.getClass() != actual.getClass()) return false;
        if (expected instanceof CompoundTag e) {
            CompoundTag a = (CompoundTag) actual;
            for (Map.Entry<String, Tag> entry : e.entries().entrySet()) {
                if (!m_129235_(entry.getValue(), a.m_128423_(entry.getKey()), partialLists)) return false;
            }
            return true;
        }
        if (expected instanceof ListTag e && partialLists) {
            ListTag a = (ListTag) actual;
            for (Tag want : e) {
                boolean found = false;
                for (Tag have : a) {
                    if (m_129235_(want, have, true)) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
            return true;
        }
        return expected.equals(actual);
    }

    /**
     * readBlockState: the block named by "Name" (air when it is unknown) with the values of
     * "Properties" applied by name.
     */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.lookup(id).orElse(null);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Map.Entry<String, Tag> e : props.entries().entrySet()) {
            if (e.getValue() instanceof StringTag s) state = state.withValue(e.getKey(), s.value());
        }
        return state;
    }
}
