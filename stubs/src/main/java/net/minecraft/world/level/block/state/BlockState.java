// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState, written for RAD Companion from its calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A block plus the values of its properties. Equal when block and values are equal.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block) {
        this(block, block.defaultValues());
    }

    private BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** Whether the block is in the tag (through the tag table). */
    public boolean m_204336_(TagKey<Block> tag) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && tag.contains(id);
    }

    /** The value of a property of this block. */
    public <T> T m_61143_(Property<T> property) {
        Object v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.type().cast(v);
    }

    /** Stand-in: this state with one property changed (ignored when the block lacks it). */
    public <T> BlockState with(Property<T> property, T value) {
        if (!values.containsKey(property)) return this;
        Map<Property<?>, Object> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    /** Stand-in: this state with the property named {@code name} set from its string form. */
    public BlockState withValue(String name, String value) {
        for (Property<?> p : values.keySet()) {
            if (p.name().equals(name)) return parsed(p, value);
        }
        return this;
    }

    private <T> BlockState parsed(Property<T> p, String value) {
        return p.parse(value).map(v -> with(p, v)).orElse(this);
    }

    /** Stand-in: the property values of this state. */
    public Map<Property<?>, Object> values() {
        return values;
    }

    /** Rotates every direction-valued property that lies in the horizontal plane. */
    public BlockState m_60717_(Rotation rotation) {
        BlockState out = this;
        for (Map.Entry<Property<?>, Object> e : values.entrySet()) {
            if (e.getValue() instanceof Direction d && e.getKey() instanceof DirectionProperty dp) {
                out = out.with(dp, rotation.m_55954_(d));
            }
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(block).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Object> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().name()).append('=').append(String.valueOf(e.getValue()).toLowerCase(java.util.Locale.ROOT));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
