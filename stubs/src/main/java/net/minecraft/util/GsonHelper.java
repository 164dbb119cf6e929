// Stand-in for Minecraft 1.20.1's net.minecraft.util.GsonHelper, written for RAD Companion from its calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static String describe(JsonElement e) {
        // Shows the whole element and a single "null"; Minecraft's getType cuts the text to ten
        // characters and says whether the key was missing or held a JSON null.
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array (" + e + ")";
        if (e.isJsonObject()) return "an object (" + e + ")";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return "a number (" + e + ")";
        if (p.isBoolean()) return "a boolean (" + e + ")";
        return e.toString();
    }

    private static JsonElement required(JsonObject json, String key, String what) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find " + what);
        return json.get(key);
    }

    private static String string(JsonElement e, String key) {
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + key + " to be a string, was " + describe(e));
    }

    private static Number number(JsonElement e, String key, String what) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsNumber();
        throw new JsonSyntaxException("Expected " + key + " to be a " + what + ", was " + describe(e));
    }

    /** getAsString(json, key): required. */
    public static String m_13906_(JsonObject json, String key) {
        return string(required(json, key, "a string"), key);
    }

    /** getAsString(json, key, default) */
    public static String m_13851_(JsonObject json, String key, String def) {
        return json.has(key) ? string(json.get(key), key) : def;
    }

    /** getAsInt(json, key, default) */
    public static int m_13824_(JsonObject json, String key, int def) {
        return json.has(key) ? number(json.get(key), key, "Int").intValue() : def;
    }

    /** getAsFloat(json, key, default) */
    public static float m_13820_(JsonObject json, String key, float def) {
        return json.has(key) ? number(json.get(key), key, "Float").floatValue() : def;
    }

    /** getAsBoolean(json, key, default) */
    public static boolean m_13855_(JsonObject json, String key, boolean def) {
        if (!json.has(key)) return def;
        JsonElement e = json.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + describe(e));
    }

    /** convertToJsonObject(element, name) */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + describe(e));
    }

    /** getAsJsonObject(json, key): required. */
    public static JsonObject m_13930_(JsonObject json, String key) {
        return m_13918_(required(json, key, "a JsonObject"), key);
    }

    /** getAsJsonArray(json, key): required. */
    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = required(json, key, "a JsonArray");
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + describe(e));
    }
}
