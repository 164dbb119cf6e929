// Stand-in for Minecraft 1.20.1's tag loading (data/<ns>/tags/<registry>/<path>.json), written for RAD Companion.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in only: the tag table, tag -> ids of its entries. The start loads it from the data packs
 * ({@link #load(ResourceManager)}) when the server starts and at each reload; ItemStack/EntityType/
 * DamageSource "is(tag)" ask {@link #contains}. A few vanilla tags the mod names come built in.
 */
public final class TagTable {
    private TagTable() {
    }

    /** Tag folders whose names differ from their registry's. */
    private static final Map<String, String> FOLDERS = Map.of(
            "items", "item",
            "blocks", "block",
            "entity_types", "entity_type",
            "fluids", "fluid",
            "game_events", "game_event");

    private static final Map<TagKey<?>, Set<ResourceLocation>> BUILT_IN = new LinkedHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> TAGS = new LinkedHashMap<>();

    static {
        BUILT_IN.put(DamageTypeTags.f_268738_, Set.of(
                new ResourceLocation("minecraft", "out_of_world"), new ResourceLocation("minecraft", "generic_kill")));
        reset();
    }

    /** Whether the entry id is in the tag. */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        Set<ResourceLocation> ids = TAGS.get(tag);
        return ids != null && id != null && ids.contains(id);
    }

    /** The ids in the tag (empty for an unknown tag). */
    public static Set<ResourceLocation> get(TagKey<?> tag) {
        Set<ResourceLocation> ids = TAGS.get(tag);
        return ids == null ? Collections.emptySet() : Collections.unmodifiableSet(ids);
    }

    /** Replaces what a tag holds. */
    public static void set(TagKey<?> tag, Collection<ResourceLocation> ids) {
        TAGS.put(tag, new LinkedHashSet<>(ids));
    }

    /** Back to the built-in tags only. */
    public static void reset() {
        TAGS.clear();
        for (Map.Entry<TagKey<?>, Set<ResourceLocation>> e : BUILT_IN.entrySet()) {
            TAGS.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
    }

    /**
     * Reloads the table from every data/<ns>/tags/<registry>/<path>.json the manager sees. A file's
     * "values" are ids, "#ns:tag" references, or {"id": ..., "required": false}; "replace": true drops
     * the built-in entries of that tag. A file that cannot be read is skipped with a message.
     */
    public static void load(ResourceManager manager) {
        reset();
        Map<TagKey<?>, JsonArray> files = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_("tags", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            TagKey<?> tag = tagOfFile(e.getKey());
            if (tag == null) {
                continue;
            }
            try (Reader reader = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    TAGS.remove(tag);
                }
                files.put(tag, json.has("values") ? json.getAsJsonArray("values") : new JsonArray());
            } catch (Exception ex) {
                System.out.println("[tags] Couldn't read tag file " + e.getKey() + ": " + ex.getMessage());
            }
        }
        Map<TagKey<?>, Set<ResourceLocation>> resolved = new HashMap<>();
        for (TagKey<?> tag : files.keySet()) {
            resolve(tag, files, resolved, new HashSet<>());
        }
        for (Map.Entry<TagKey<?>, Set<ResourceLocation>> e : resolved.entrySet()) {
            TAGS.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(e.getValue());
        }
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Map<TagKey<?>, JsonArray> files,
                                                 Map<TagKey<?>, Set<ResourceLocation>> resolved, Set<TagKey<?>> visiting) {
        Set<ResourceLocation> done = resolved.get(tag);
        if (done != null) {
            return done;
        }
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            System.out.println("[tags] Tag " + tag.location() + " refers to itself");
            return out;
        }
        JsonArray values = files.get(tag);
        if (values == null) {
            out.addAll(get(tag));
        } else {
            for (JsonElement v : values) {
                String ref = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                if (ref.startsWith("#")) {
                    ResourceLocation other = ResourceLocation.m_135820_(ref.substring(1));
                    if (other != null) {
                        out.addAll(resolve(sameRegistry(tag, other), files, resolved, visiting));
                    }
                } else {
                    ResourceLocation id = ResourceLocation.m_135820_(ref);
                    if (id != null) {
                        out.add(id);
                    }
                }
            }
        }
        visiting.remove(tag);
        resolved.put(tag, out);
        return out;
    }

    private static <T> TagKey<T> sameRegistry(TagKey<T> tag, ResourceLocation location) {
        return TagKey.m_203882_(tag.registry(), location);
    }

    /** ns:tags/<folder>/<path>.json -> the tag ns:<path> of the folder's registry. */
    private static TagKey<?> tagOfFile(ResourceLocation file) {
        String rest = file.m_135815_().substring("tags/".length(), file.m_135815_().length() - ".json".length());
        String folder = null;
        for (String f : FOLDERS.keySet()) {
            if (rest.startsWith(f + "/")) {
                folder = f;
            }
        }
        if (folder == null) {
            int slash = rest.startsWith("worldgen/") ? rest.indexOf('/', "worldgen/".length()) : rest.indexOf('/');
            if (slash < 0) {
                return null;
            }
            folder = rest.substring(0, slash);
        }
        String registry = FOLDERS.getOrDefault(folder, folder);
        ResourceLocation tagId = ResourceLocation.m_135820_(file.m_135827_() + ":" + rest.substring(folder.length() + 1));
        if (tagId == null) {
            return null;
        }
        ResourceKey<Registry<Object>> key = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", registry));
        return TagKey.m_203882_(key, tagId);
    }
}
