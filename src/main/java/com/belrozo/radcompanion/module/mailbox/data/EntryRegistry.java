/*
 * Keeps the server's loaded mailbox entries in memory. Two datapack reload listeners each replace
 * one family, and live add and remove calls change a single entry. Every change goes through
 * updateFolder, which swaps in a fresh unmodifiable map for that family and then rebuilds the
 * merged map, the sorted codex list, the trigger-type index and the three trigger flags from
 * scratch. All state lives in volatile static fields that are replaced, never mutated, so readers
 * take lock-free snapshots while writers serialise on the class lock. Callers look entries up by
 * id, by trigger type, or as ordered lists for the codex and the editor.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.RadCompanion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Server-side cache of {@link EntryDefinition} records loaded from two separate data folders.
 * Two loaders ({@link #createMailListener()} and {@link #createCodexListener()})
 * each read JSON files from their own folder:
 * <ul>
 *   <li>{@code data/<ns>/mail/*.json}</li>
 *   <li>{@code data/<ns>/codex/*.json}</li>
 * </ul>
 * If the same entry id exists in both, the codex copy wins in the merged lookup.
 * <p>
 * Builds a map keyed by {@link TriggerDefinition#type() trigger type} for fast lookup,
 * plus flags telling whether any entry uses structure, playtime or entity-observe triggers.
 * {@link #putLive(EntryDefinition)} / {@link #removeLive(String)} update the cache without
 * re-reading data.
 */
public final class EntryRegistry {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Separate caches for mail vs. codex so that each loader's {@code apply} only
     * replaces its own family.
     */
    private static volatile Map<String, EntryDefinition> mailMap = Map.of();
    private static volatile Map<String, EntryDefinition> codexMap = Map.of();

    /**
     * Merged lookup map: mail + codex. Rebuilt whenever either cache updates.
     */
    private static volatile Map<String, EntryDefinition> allMap = Map.of();
    /**
     * Codex entries ordered by era, then sortOrder, then title ignoring case; rebuilt together
     * with allMap.
     */
    private static volatile List<EntryDefinition> sortedCodex = List.of();

    /**
     * Trigger-type → definitions index.
     */
    private static volatile Map<String, List<EntryDefinition>> byTriggerType = Map.of();

    /**
     * Whether any loaded entry uses the corresponding trigger type.
     */
    private static volatile boolean hasStructureTriggers = false;
    private static volatile boolean hasPlaytimeTriggers = false;
    private static volatile boolean hasObserveTriggers = false;

    private EntryRegistry() {
    }

    /**
     * Diagnostic readout: total in each folder plus the trigger index size.
     */
    public static String stats() {
        // Every entry in allMap is indexed exactly once, so the ref count equals the merged entry
        // count; with 3 mail and 2 codex ids, one of them shared, it reads 4, not 5.
        int triggered = 0;
        for (List<EntryDefinition> l : byTriggerType.values()) {
            triggered += l.size();
        }
        return "mail=" + mailMap.size()
                + " codex=" + codexMap.size()
                + " triggerTypes=" + byTriggerType.size()
                + " (" + triggered + " indexed refs)";
    }

    /**
     * Datapack loader for the {@code data/<ns>/mail/*.json} folder.
     */
    public static SimpleJsonResourceReloadListener createMailListener() {
        // Each call creates a new listener instance; the kind passed here decides which cache its
        // loads replace.
        return new FolderLoader("mail", EntryKind.MAIL);
    }

    /**
     * Datapack loader for the {@code data/<ns>/codex/*.json} folder.
     */
    public static SimpleJsonResourceReloadListener createCodexListener() {
        return new FolderLoader("codex", EntryKind.CODEX);
    }

    /**
     * Parse a reference string into a {@link ResourceLocation}; {@code null} for null or blank input.
     */
    public static ResourceLocation parseId(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // The input is trimmed first, so surrounding whitespace never reaches the parser.
        return ResourceLocation.m_135820_(raw.trim());
    }

    public static EntryDefinition get(String id) {
        // Looks in the merged map, so for an id held in both folders this returns the codex copy.
        return allMap.get(id);
    }

    public static Collection<EntryDefinition> all() {
        // Returns a read-only view of the current snapshot; a later update replaces the map rather
        // than changing this view.
        return allMap.values();
    }

    public static Collection<EntryDefinition> allMail() {
        return mailMap.values();
    }

    public static List<EntryDefinition> allCodexSorted() {
        // Precomputed in updateFolder, so this returns the same immutable list until the next
        // change.
        return sortedCodex;
    }

    public static boolean hasStructureTriggers() {
        return hasStructureTriggers;
    }

    public static boolean hasPlaytimeTriggers() {
        return hasPlaytimeTriggers;
    }

    public static boolean hasObserveTriggers() {
        return hasObserveTriggers;
    }

    /**
     * Return the entries whose {@link TriggerDefinition#type()} matches (case-insensitive).
     */
    public static List<EntryDefinition> findByTriggerType(String triggerType) {
        if (triggerType == null) {
            return List.of();
        }
        // Keys in the index are lower-cased, so 'Structure' and 'structure' find the same list;
        // unknown types get an empty list.
        return byTriggerType.getOrDefault(triggerType.toLowerCase(Locale.ROOT), List.of());
    }

    /**
     * Drop every cached entry.
     */
    public static synchronized void clearAll() {
        // Resets to the same empty state as before any load, holding the class lock so it cannot
        // interleave with an update.
        mailMap = Map.of();
        codexMap = Map.of();
        allMap = Map.of();
        sortedCodex = List.of();
        byTriggerType = Map.of();
        hasStructureTriggers = false;
        hasPlaytimeTriggers = false;
        hasObserveTriggers = false;
    }

    /**
     * Register or replace a single entry in the live cache. A subsequent datapack reload
     * overwrites this copy.
     * <p>
     * If an entry with the same id exists under the other kind, it is evicted from that
     * bucket so the id never lives in both.
     */
    public static synchronized void putLive(EntryDefinition def) {
        // Null or blank ids are ignored silently, so nothing is ever cached under an empty key.
        if (def == null || def.id() == null || def.id().isBlank()) {
            return;
        }
        // The other family is rewritten first, so once both updates finish the id lives only in
        // the bucket matching def.kind().
        if (def.kind() == EntryKind.CODEX && mailMap.containsKey(def.id())) {
            // Kind flipped MAIL → CODEX: drop the stale mail copy.
            Map<String, EntryDefinition> m = new LinkedHashMap<>(mailMap);
            m.remove(def.id());
            updateFolder(EntryKind.MAIL, m);
        } else if (def.kind() == EntryKind.MAIL && codexMap.containsKey(def.id())) {
            Map<String, EntryDefinition> c = new LinkedHashMap<>(codexMap);
            c.remove(def.id());
            updateFolder(EntryKind.CODEX, c);
        }
        // A fresh copy is edited and handed to updateFolder, because the cached maps are
        // unmodifiable and readers may still hold the old one.
        Map<String, EntryDefinition> targetMap = new LinkedHashMap<>(def.kind() == EntryKind.CODEX ? codexMap : mailMap);
        targetMap.put(def.id(), def);
        updateFolder(def.kind(), targetMap);
    }

    /**
     * Remove a single entry from whichever live cache holds it. Returns the removed entry
     * (the mail copy if both held it), or {@code null} if none.
     */
    public static synchronized EntryDefinition removeLive(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        EntryDefinition removed = null;
        // Both families are checked rather than stopping at the first hit, so an id loaded from
        // both folders is removed from both.
        if (mailMap.containsKey(id)) {
            Map<String, EntryDefinition> m = new LinkedHashMap<>(mailMap);
            removed = m.remove(id);
            updateFolder(EntryKind.MAIL, m);
        }
        if (codexMap.containsKey(id)) {
            Map<String, EntryDefinition> c = new LinkedHashMap<>(codexMap);
            EntryDefinition r2 = c.remove(id);
            if (removed == null) {
                removed = r2;
            }
            updateFolder(EntryKind.CODEX, c);
        }
        return removed;
    }

    /**
     * Snapshot of every entry: mail sorted case-insensitively by id, followed by codex
     * entries in era / sort order / title order.
     */
    public static List<EntryDefinition> allSortedForEditor() {
        // Uses mailMap and sortedCodex directly rather than allMap, so an id present in both
        // folders is listed twice, once in each half.
        List<EntryDefinition> mailSorted = new ArrayList<>(mailMap.values());
        mailSorted.sort(java.util.Comparator.comparing(EntryDefinition::id,
                String.CASE_INSENSITIVE_ORDER));
        List<EntryDefinition> out = new ArrayList<>(mailSorted.size() + sortedCodex.size());
        out.addAll(mailSorted);
        out.addAll(sortedCodex);
        return List.copyOf(out);
    }

    /**
     * Update the cache for one folder, then recompute {@link #allMap}, {@link #sortedCodex},
     * the trigger-type index, and the trigger flags.
     */
    private static synchronized void updateFolder(EntryKind kind, Map<String, EntryDefinition> loaded) {
        // The incoming map is copied before wrapping, so later changes the caller makes to loaded
        // cannot reach the cache.
        if (kind == EntryKind.MAIL) {
            mailMap = Collections.unmodifiableMap(new LinkedHashMap<>(loaded));
        } else {
            codexMap = Collections.unmodifiableMap(new LinkedHashMap<>(loaded));
        }
        Map<String, EntryDefinition> merged = new LinkedHashMap<>();
        merged.putAll(mailMap);
        // Codex is added second, so on a shared id it overwrites the mail entry; iteration order
        // is mail ids first, then ids found only in codex.
        merged.putAll(codexMap);
        allMap = Collections.unmodifiableMap(merged);

        // Rebuild sorted codex list
        List<EntryDefinition> codexList = new ArrayList<>(codexMap.values());
        // Example: an entry with era 0 and sortOrder 9 comes before one with era 1 and sortOrder
        // 0; equal era and order fall back to title.
        codexList.sort(Comparator.comparingInt(EntryDefinition::era)
                .thenComparingInt(EntryDefinition::sortOrder)
                .thenComparing(EntryDefinition::title, String.CASE_INSENSITIVE_ORDER));
        sortedCodex = List.copyOf(codexList);

        // Rebuild trigger-type index so lookups by type avoid scanning every entry.
        Map<String, List<EntryDefinition>> index = new HashMap<>();
        for (EntryDefinition def : allMap.values()) {
            // A missing trigger or trigger type is filed under 'manual'.
            String type = def.trigger() != null && def.trigger().type() != null
                    ? def.trigger().type().toLowerCase(Locale.ROOT) : "manual";
            index.computeIfAbsent(type, k -> new ArrayList<>()).add(def);
        }
        // Each bucket is frozen with List.copyOf so findByTriggerType callers cannot modify the
        // shared lists.
        index.replaceAll((k, v) -> List.copyOf(v));
        byTriggerType = Map.copyOf(index);

        // The flags are computed into locals and assigned after the loop, so each field only ever
        // receives the result of a full scan; each stays false when no entry uses that type.
        boolean structFound = false;
        boolean playtimeFound = false;
        boolean observeFound = false;
        for (EntryDefinition def : allMap.values()) {
            if (def.trigger().isType("structure")) {
                structFound = true;
            }
            if (def.trigger().isType("playtime")) {
                playtimeFound = true;
            }
            if (def.trigger().isType("entity_observe")) {
                observeFound = true;
            }
        }
        hasStructureTriggers = structFound;
        hasPlaytimeTriggers = playtimeFound;
        hasObserveTriggers = observeFound;
    }

    /**
     * Loads one datapack folder into one family of the cache.
     */
    private static final class FolderLoader extends SimpleJsonResourceReloadListener {
        /**
         * Records the family this loader feeds; updateFolder stores results under it whatever kind
         * each file declares.
         */
        private final EntryKind defaultKind;

        FolderLoader(String folder, EntryKind defaultKind) {
            super(GSON, folder);
            this.defaultKind = defaultKind;
        }

        protected void apply(Map<ResourceLocation, JsonElement> objects,
                             ResourceManager manager,
                             ProfilerFiller profiler) {
            // A LinkedHashMap keeps load order; when two files share an id, the later one replaces
            // the earlier entry's value.
            Map<String, EntryDefinition> loaded = new LinkedHashMap<>();
            for (var entry : objects.entrySet()) {
                ResourceLocation fileId = entry.getKey();
                // Files whose top-level JSON is not an object are skipped without a log line.
                if (!entry.getValue().isJsonObject()) continue;
                try {
                    EntryDefinition def = parseEntry(fileId, entry.getValue().getAsJsonObject(), defaultKind);
                    loaded.put(def.id(), def);
                } catch (RuntimeException e) {
                    RadCompanion.LOGGER.error("[RAD Mailbox] Failed to parse {} entry '{}'", defaultKind, fileId, e);
                }
            }
            // Replaces this whole family, including entries added through putLive; the other
            // family is left as it is.
            updateFolder(defaultKind, loaded);
            RadCompanion.LOGGER.info("[RAD Mailbox] Loaded {} {} entries", loaded.size(), defaultKind.name().toLowerCase(Locale.ROOT));
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager,
                               ProfilerFiller filler) {
            // The reload hook delegates to apply, which holds the actual loading logic.
            apply(objects, manager, filler);
        }
    }

    private static EntryDefinition parseEntry(ResourceLocation fileId, JsonObject json, EntryKind defaultKind) {
        // The id defaults to the file's location string, so data/mypack/mail/welcome.json yields
        // 'mypack:welcome'; it is not passed through EntryIds here.
        String id = GsonHelper.m_13851_(json, "id", fileId.toString());
        // The JSON kind may override the folder's default; an unrecognised value falls back to the
        // folder's kind.
        EntryKind kind = EntryKind.parse(
                GsonHelper.m_13851_(json, "kind", defaultKind.name()), defaultKind);
        String sender = GsonHelper.m_13851_(json, "sender", "Unknown");
        String voice = GsonHelper.m_13851_(json, "voice", "caretaker").toLowerCase(Locale.ROOT);
        String title = GsonHelper.m_13851_(json, "title", id);
        // The default icon follows the parsed kind, so a codex-kind file in the mail folder still
        // gets the book icon.
        String icon = GsonHelper.m_13851_(json, "icon", kind == EntryKind.CODEX ? "minecraft:writable_book" : "minecraft:paper");
        String category = GsonHelper.m_13851_(json, "category", "general");
        int era = GsonHelper.m_13824_(json, "era", 0);
        int sortOrder = GsonHelper.m_13824_(json, "sortOrder", 0);
        String discoveredAt = GsonHelper.m_13851_(json, "discoveredAt", "");
        String archiveWing = GsonHelper.m_13851_(json, "archiveWing", "");
        String relicIcon = GsonHelper.m_13851_(json, "relicIcon", "");
        String relicLabel = GsonHelper.m_13851_(json, "relicLabel", "");

        List<String> body = new ArrayList<>();
        // The body accepts an array of strings or a single string, and any other form leaves it
        // empty. An object element inside the array makes getAsString throw, so the loader skips
        // the whole file.
        if (json.has("body") && json.get("body").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("body");
            for (JsonElement el : arr) {
                body.add(el.getAsString());
            }
        } else if (json.has("body") && json.get("body").isJsonPrimitive()) {
            body.add(json.get("body").getAsString());
        }

        TriggerDefinition trigger = TriggerDefinition.MANUAL;
        if (json.has("trigger") && json.get("trigger").isJsonObject()) {
            JsonObject t = json.getAsJsonObject("trigger");
            String type = GsonHelper.m_13851_(t, "type", "manual");
            String target = GsonHelper.m_13851_(t, "target", "");
            // `threshold` is read first, falling back to `count`.
            int threshold = GsonHelper.m_13824_(t, "threshold",
                    GsonHelper.m_13824_(t, "count", 1));
            String requires = GsonHelper.m_13851_(t, "requires", "");
            // Thresholds below 1 are raised to 1: 'count' 0 becomes 1, while 'threshold' 5 with
            // 'count' 2 stays 5. The type keeps its original case, and the index lower-cases it.
            trigger = new TriggerDefinition(type, target, Math.max(1, threshold), requires);
        }

        List<MailReward> rewards = new ArrayList<>();
        if (json.has("rewards") && json.get("rewards").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("rewards");
            for (JsonElement el : arr) {
                // Non-object reward elements are skipped silently.
                if (!el.isJsonObject()) continue;
                JsonObject r = el.getAsJsonObject();
                String rType = GsonHelper.m_13851_(r, "type", "item").toLowerCase(Locale.ROOT);
                /*
                 * Reward-type-specific target key, each falling back to generic "target":
                 *   item         → "item"
                 *   vault_coin   → "coin", then "item"
                 *   command      → "command"
                 *   unlock_entry → "entry"
                 *   anything else uses "target" only.
                 */
                String target = switch (rType) {
                    case "item" -> GsonHelper.m_13851_(r, "item",
                            GsonHelper.m_13851_(r, "target", ""));
                    // A vault_coin reward with no coin key but an item key of x:coin ends up with
                    // target x:coin.
                    case "vault_coin" -> GsonHelper.m_13851_(r, "coin",
                            GsonHelper.m_13851_(r, "item",
                                    GsonHelper.m_13851_(r, "target", "")));
                    case "command" -> GsonHelper.m_13851_(r, "command",
                            GsonHelper.m_13851_(r, "target", ""));
                    case "unlock_entry" -> GsonHelper.m_13851_(r, "entry",
                            GsonHelper.m_13851_(r, "target", ""));
                    default -> GsonHelper.m_13851_(r, "target", "");
                };
                int amount = GsonHelper.m_13824_(r, "amount",
                        GsonHelper.m_13824_(r, "count", 1));
                String nbt = GsonHelper.m_13851_(r, "nbt", "");
                // The amount uses the same fallback chain as the trigger threshold and the same
                // floor of 1.
                rewards.add(new MailReward(rType, target, Math.max(1, amount), nbt));
            }
        }

        return new EntryDefinition(
                id, kind, sender, voice, title, icon, category, era, sortOrder, discoveredAt,
                archiveWing, relicIcon, relicLabel, List.copyOf(body), trigger, List.copyOf(rewards));
    }
}
