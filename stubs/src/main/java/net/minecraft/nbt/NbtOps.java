// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtOps, written for RAD Companion from its calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** NBT as a data format for the codecs. */
public final class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    private NbtOps() {
    }

    /**
     * Gives a new empty compound; the real NbtOps gives the end tag as its empty value.
     */
    @Override
    public Tag empty() {
        return new CompoundTag();
    }

    @Override
    public Tag createInt(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag createLong(long value) {
        return new LongTag(value);
    }

    @Override
    public Tag createFloat(float value) {
        return new FloatTag(value);
    }

    @Override
    public Tag createDouble(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    /**
     * Always builds a list tag; the real ops pack lists made only of bytes, ints or longs into
     * byte, int or long array tags.
     */
    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createIntList(int[] values) {
        return new IntArrayTag(values.clone());
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::m_128365_);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.number()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.number().byteValue() != 0)
                : DataResult.error("Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        List<Tag> out = new ArrayList<>();
        if (input instanceof ListTag l) {
            out.addAll(l);
        } else if (input instanceof IntArrayTag a) {
            for (int v : a.values()) out.add(new IntTag(v));
        } else if (input instanceof LongArrayTag a) {
            for (long v : a.values()) out.add(new LongTag(v));
        } else if (input instanceof ByteArrayTag a) {
            for (byte v : a.values()) out.add(new ByteTag(v));
        } else {
            return DataResult.error("Not a list: " + input);
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<int[]> getIntList(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(a.values().clone());
        return getList(input).flatMap(items -> {
            int[] out = new int[items.size()];
            for (int i = 0; i < out.length; i++) {
                if (!(items.get(i) instanceof NumericTag n)) return DataResult.error("Not an int list: " + input);
                out[i] = n.number().intValue();
            }
            return DataResult.success(out);
        });
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(new LinkedHashMap<>(c.entries()))
                : DataResult.error("Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
