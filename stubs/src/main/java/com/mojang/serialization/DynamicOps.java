// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DynamicOps, written for RAD Companion from its calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * One data format (JSON, NBT) as the codecs see it: values are created from and read back into
 * numbers, booleans, strings, lists and string-keyed maps.
 */
public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    /** A list of ints (an int array where the format has one). */
    T createIntList(int[] values);

    /** A map keeping the entries' order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<int[]> getIntList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
