// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.JsonOps, written for RAD Companion from its calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON (Gson) as a data format for the codecs. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createInt(int value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createLong(long value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createFloat(float value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createDouble(double value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createIntList(int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject o = new JsonObject();
        entries.forEach(o::add);
        return o;
    }

    /**
     * Only a JSON number succeeds here; DFU's JsonOps also reads a JSON boolean, as 1 or 0.
     */
    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()) {
            return DataResult.success(input.getAsNumber());
        }
        return DataResult.error("Not a number: " + input);
    }

    /**
     * Only a JSON boolean succeeds here; DFU's JsonOps also reads a JSON number, true when it is
     * not zero.
     */
    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()) {
            return DataResult.success(input.getAsBoolean());
        }
        return DataResult.error("Not a boolean: " + input);
    }

    /**
     * Only a JSON string succeeds here; DFU's JsonOps also gives the text of a JSON number.
     */
    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()) {
            return DataResult.success(input.getAsString());
        }
        return DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input != null && input.isJsonArray()) {
            List<JsonElement> out = new ArrayList<>();
            input.getAsJsonArray().forEach(out::add);
            return DataResult.success(out);
        }
        return DataResult.error("Not a json array: " + input);
    }

    @Override
    public DataResult<int[]> getIntList(JsonElement input) {
        return getList(input).flatMap(items -> {
            int[] out = new int[items.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(items.get(i));
                if (!n.isSuccess()) return DataResult.error(n.errorMessage().orElse(""));
                out[i] = n.result().get().intValue();
            }
            return DataResult.success(out);
        });
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input != null && input.isJsonObject()) {
            Map<String, JsonElement> out = new LinkedHashMap<>();
            input.getAsJsonObject().entrySet().forEach(e -> out.put(e.getKey(), e.getValue()));
            return DataResult.success(out);
        }
        return DataResult.error("Not a JSON object: " + input);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
