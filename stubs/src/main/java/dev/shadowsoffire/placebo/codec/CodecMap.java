// Stand-in for Placebo's (Forge 1.20.1) dev.shadowsoffire.placebo.codec.CodecMap, written for RAD Companion from its calls.
package dev.shadowsoffire.placebo.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

/**
 * A codec that picks the codec registered under the "type" id of the data, and writes that id back
 * when encoding.
 */
public class CodecMap<V> implements Codec<V> {
    private final String name;
    private final Map<ResourceLocation, Codec<? extends V>> codecs = new LinkedHashMap<>();
    private final Function<V, Codec<? extends V>> codecOf;

    /** Stand-in helper: name is used in messages; codecOf gives the codec that encodes a value. */
    public CodecMap(String name, Function<V, Codec<? extends V>> codecOf) {
        this.name = name;
        this.codecOf = codecOf;
    }

    /** Adds the codec under the id; an id can be registered once. */
    public void register(ResourceLocation id, Codec<? extends V> codec) {
        if (codecs.containsKey(id)) throw new UnsupportedOperationException("Attempted to register a " + name + " codec with the id " + id + " twice");
        codecs.put(id, codec);
    }

    /** Stand-in helper: whether a codec is registered under the id. */
    public boolean isRegistered(ResourceLocation id) {
        return codecs.containsKey(id);
    }

    @Override
    public <T> DataResult<V> parse(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            T typeTag = map.get("type");
            if (typeTag == null) return DataResult.error("No type key in " + name + " data: " + input);
            DataResult<String> type = ops.getStringValue(typeTag);
            if (!type.isSuccess()) return DataResult.error("type: " + type.errorMessage().orElse(""));
            ResourceLocation id = ResourceLocation.m_135820_(type.result().get());
            Codec<? extends V> codec = id == null ? null : codecs.get(id);
            if (codec == null) return DataResult.error("Unknown " + name + " type: " + type.result().get());
            return codec.parse(ops, input).map(v -> (V) v);
        });
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, V value) {
        return encodeWith(ops, value, codecOf.apply(value));
    }

    @SuppressWarnings("unchecked")
    private <T, C extends V> DataResult<T> encodeWith(DynamicOps<T> ops, V value, Codec<C> codec) {
        ResourceLocation id = null;
        for (Map.Entry<ResourceLocation, Codec<? extends V>> e : codecs.entrySet()) {
            if (e.getValue() == codec) id = e.getKey();
        }
        if (id == null) return DataResult.error("Unregistered " + name + " codec for " + value);
        String type = id.toString();
        return codec.encodeStart(ops, (C) value).flatMap(t -> ops.getMap(t).map(map -> {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(type));
            out.putAll(map);
            return ops.createMap(out);
        }));
    }

    @Override
    public String toString() {
        return "CodecMap[" + name + "]";
    }
}
