// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec, written for RAD Companion from its calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Turns values of A into a data format (JSON, NBT) and back. */
public interface Codec<A> {
    Codec<Integer> INT = number("Int", Number::intValue, DynamicOps::createInt);
    Codec<Long> LONG = number("Long", Number::longValue, DynamicOps::createLong);
    Codec<Float> FLOAT = number("Float", Number::floatValue, DynamicOps::createFloat);
    Codec<Double> DOUBLE = number("Double", Number::doubleValue, DynamicOps::createDouble);
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    /** Decodes the input into a value. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Encodes the value into the format. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, false, null);
    }

    /** An optional field of a map: a missing key gives the default (which is not written back). */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, true, defaultValue);
    }

    /** A list of values of this codec. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        DataResult<A> r = element.parse(ops, items.get(i));
                        int index = i;
                        // Gives up at the first element that fails, with no partial list,
                        // prefixing its index, e.g. "[2]: ..."; DataFixerUpper's list codec goes
                        // on through the remaining elements and returns the ones that decoded as a
                        // partial result alongside the error.
                        if (!r.isSuccess()) return DataResult.error("[" + index + "]: " + r.errorMessage().orElse(""));
                        out.add(r.result().orElse(null));
                    }
                    return DataResult.success(out);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    // Encoding likewise stops at the first failing element, where DataFixerUpper's
                    // list codec carries on and keeps a partial list.
                    if (!r.isSuccess()) return DataResult.error(r.errorMessage().orElse(""));
                    out.add(r.result().orElse(null));
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    /** A codec of B made from this one with conversions both ways. */
    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** A codec of B made from this one; reading may fail with the conversion's error. */
    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to,
                                      Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<B>) to.apply(a));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    /** A map with any keys of keyCodec (written as strings) to values of valueCodec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        // Each key reaches keyCodec as a format string made from the map key, and
                        // decoding stops at the first bad entry; DataFixerUpper passes the
                        // format's own key values and keeps the good entries as a partial result.
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        if (!k.isSuccess()) return DataResult.error(e.getKey() + ": " + k.errorMessage().orElse(""));
                        DataResult<V> v = valueCodec.parse(ops, e.getValue());
                        if (!v.isSuccess()) return DataResult.error(e.getKey() + ": " + v.errorMessage().orElse(""));
                        out.put(k.result().orElse(null), v.result().orElse(null));
                    }
                    return DataResult.success(out);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (!k.isSuccess()) return DataResult.error(k.errorMessage().orElse(""));
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (!v.isSuccess()) return DataResult.error(v.errorMessage().orElse(""));
                    out.put(k.result().orElse(""), v.result().orElse(null));
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public String toString() {
                return "UnboundedMap[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert, Creator<N> create) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(create.create(ops, value));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Makes a format value from a number (for the number codecs). */
    interface Creator<N> {
        <T> T create(DynamicOps<T> ops, N value);
    }
}
