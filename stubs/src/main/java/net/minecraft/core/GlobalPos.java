// Stand-in for Minecraft 1.20.1's net.minecraft.core.GlobalPos, written for RAD Companion from its calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A block position in a given dimension. */
public final class GlobalPos {
    private static final Codec<ResourceKey<Level>> DIMENSION = Codec.STRING.comapFlatMap(s -> {
        ResourceLocation id = ResourceLocation.m_135820_(s);
        return id == null ? DataResult.error("Not a valid resource location: " + s)
                : DataResult.success(ResourceKey.m_135785_(Registries.f_256858_, id));
    }, key -> key.m_135782_().toString());
    private static final Codec<BlockPos> POS = new Codec<>() {
        @Override
        public <T> DataResult<BlockPos> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            return ops.getIntList(input).flatMap(a -> a.length == 3 ? DataResult.success(new BlockPos(a[0], a[1], a[2]))
                    : DataResult.error("Position must have 3 coordinates, got " + a.length));
        }

        @Override
        public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, BlockPos p) {
            return DataResult.success(ops.createIntList(new int[] {p.m_123341_(), p.m_123342_(), p.m_123343_()}));
        }
    };

    /** CODEC: {dimension: "namespace:path", pos: [x, y, z]} */
    public static final Codec<GlobalPos> f_122633_ = RecordCodecBuilder.create(inst -> inst.group(
            DIMENSION.fieldOf("dimension").forGetter(GlobalPos::m_122640_),
            POS.fieldOf("pos").forGetter(GlobalPos::m_122646_)
    ).apply(inst, GlobalPos::m_122643_));

    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    /** of */
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) {
        // In this stub a null dimension or pos throws NullPointerException, unlike Minecraft's
        // GlobalPos.of, which stores whatever it is given.
        return new GlobalPos(Objects.requireNonNull(dimension), Objects.requireNonNull(pos));
    }

    /** dimension */
    public ResourceKey<Level> m_122640_() {
        return dimension;
    }

    /** pos */
    public BlockPos m_122646_() {
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPos g && g.dimension.equals(dimension) && g.pos.equals(pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, pos);
    }

    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
