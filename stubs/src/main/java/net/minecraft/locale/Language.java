// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language, written for RAD Companion: the client's
// language, English (en_us), read from the client resources. Not the real class.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The translations of every assets/<namespace>/lang/en_us.json; a key that none holds stays a key. */
public final class Language {
    private static volatile Map<String, String> entries = Map.of();

    private Language() {
    }

    /** Stand-in helper: reads every namespace's en_us.json from the client resources (the start calls this). */
    public static void load(ResourceManager assets) {
        Map<String, String> read = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : assets.m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json")).entrySet()) {
            try (Reader in = file.getValue().openAsReader()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    read.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[stand-in] could not read " + file.getKey() + ": " + e.getMessage());
            }
        }
        entries = Map.copyOf(read);
    }

    /** Stand-in helper: the text of the key, or null when no language file has it. */
    public static String get(String key) {
        return entries.get(key);
    }
}
