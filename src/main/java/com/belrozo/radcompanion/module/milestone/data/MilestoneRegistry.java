/*
 * Holds the milestone, rank and category-mastery definitions in static collections shared by every
 * caller. Three reload listeners each rebuild one collection from parsed JSON, and the live*
 * methods let running code add, remove or replace entries directly. Milestones are kept in display
 * order and mirrored into an immutable by-trigger index that is rebuilt after every change to the
 * milestone map. Ranks are always kept sorted by minPoints and never left empty, so the rank
 * lookups can walk them in order. Masteries always start from the built-in defaults before
 * overrides are applied.
 */
package com.belrozo.radcompanion.module.milestone.data;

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
import java.util.EnumMap;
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
 * Singleton-like registry of milestone definitions, loaded from datapack JSON files.
 * <p>
 * Datapack layout:
 * <pre>
 *   data/
 *     <namespace>/milestones/
 *       *.json          ← per-milestone definitions
 *     <namespace>/milestone_ranks/
 *       *.json          ← rank tier definitions
 *     <namespace>/milestone_mastery/
 *       *.json          ← per-category mastery definitions
 * </pre>
 */
public final class MilestoneRegistry {

    /**
     * One shared Gson instance is handed to all three listeners; it carries no custom adapters, so
     * parsing is done by hand in the parse* methods.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /** All loaded milestones, keyed by their string ID. Insertion order is preserved in sorted order after load. */
    private static final Map<String, MilestoneDefinition> MILESTONES = new LinkedHashMap<>();

    /** Rank tier definitions, sorted by {@link RankDefinition#minPoints()} ascending. */
    private static final List<RankDefinition> RANKS = new ArrayList<>();

    /**
     * Per-category Mastery bonuses (one per {@link MilestoneCategory}).
     * Loaded from <namespace>/milestone_mastery/*.json if present, otherwise from defaults.
     */
    private static final Map<MilestoneCategory, CategoryMasteryDefinition> MASTERIES = new EnumMap<>(MilestoneCategory.class);

    /**
     * Index of milestones by trigger type. Rebuilt whenever {@link #MILESTONES}
     * changes so lookups do not re-partition the whole set on every call.
     */
    private static volatile Map<String, List<MilestoneDefinition>> BY_TRIGGER = Map.of();

    static {
        // This runs after the RANKS and MASTERIES initialisers above it, so both collections exist
        // and hold the defaults before any reload or lookup.
        loadDefaultRanks();
        loadDefaultMasteries();
    }

    /**
     * No instances are created; all state and behaviour are static.
     */
    private MilestoneRegistry() {}

    // ─── Reload listeners ────────────────────────────────────────────────────

    /** Creates a reload listener for {@code milestones/} directory JSON files. */
    public static SimpleJsonResourceReloadListener createMilestoneListener() {
        // The string is the datapack folder this listener reads; the base class supplies one
        // JsonElement per file, keyed by file location.
        return new SimpleJsonResourceReloadListener(GSON, "milestones") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> objects,
                                 ResourceManager rm, ProfilerFiller profiler) {
                // Milestones are gathered into a temporary map first, so a reload never shows
                // readers a half-filled MILESTONES. If two files give the same id, the later entry
                // replaces the earlier one.
                Map<String, MilestoneDefinition> loaded = new LinkedHashMap<>();
                for (Map.Entry<ResourceLocation, JsonElement> e : objects.entrySet()) {
                    // Files whose root is not a JSON object are skipped without logging.
                    if (!e.getValue().isJsonObject()) continue;
                    try {
                        MilestoneDefinition def = parseMilestone(e.getKey(), e.getValue().getAsJsonObject());
                        loaded.put(def.id(), def);
                    } catch (Exception ex) {
                        // A bad file is logged and skipped, so one broken definition does not stop
                        // the rest from loading.
                        RadCompanion.LOGGER.error("[RAD Milestone] Failed to parse milestone {}: {}",
                            e.getKey(), ex.getMessage());
                    }
                }
                // Sort: categories by enum order, sortOrder within category, then name
                List<MilestoneDefinition> sorted = new ArrayList<>(loaded.values());
                // Example: two BOSS milestones with sortOrder 100 are ordered by name, and both
                // come before any category with a higher enum ordinal. putLive uses the same
                // comparator, so runtime inserts land in the same order.
                sorted.sort(Comparator
                    .comparingInt((MilestoneDefinition m) -> m.category().ordinal())
                    .thenComparingInt(MilestoneDefinition::sortOrder)
                    .thenComparing(MilestoneDefinition::name));
                // The map is cleared and refilled in sorted order because a LinkedHashMap iterates
                // in insertion order; that order is what allMilestones and milestoneList return.
                MILESTONES.clear();
                for (MilestoneDefinition m : sorted) {
                    MILESTONES.put(m.id(), m);
                }
                // The trigger index has to be refreshed after every change to MILESTONES, or
                // byTrigger would keep returning definitions from the previous load.
                rebuildIndex();
                RadCompanion.LOGGER.info("[RAD Milestone] Loaded {} milestones.", MILESTONES.size());
            }
        };
    }

    /** Creates a reload listener for the {@code milestone_ranks/} directory JSON files. */
    public static SimpleJsonResourceReloadListener createRankListener() {
        return new SimpleJsonResourceReloadListener(GSON, "milestone_ranks") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> objects,
                                 ResourceManager rm, ProfilerFiller profiler) {
                List<RankDefinition> loaded = new ArrayList<>();
                for (Map.Entry<ResourceLocation, JsonElement> e : objects.entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    try {
                        // Each file may hold either a "ranks" array of several tiers or a single
                        // tier at the root. A root object with no "ranks" array and no "name"
                        // field adds nothing.
                        JsonObject root = e.getValue().getAsJsonObject();
                        // Support both array at "ranks" key and bare object per file
                        if (root.has("ranks") && root.get("ranks").isJsonArray()) {
                            JsonArray arr = root.getAsJsonArray("ranks");
                            for (JsonElement el : arr) {
                                if (el.isJsonObject()) loaded.add(parseRank(el.getAsJsonObject()));
                            }
                        } else if (root.has("name")) {
                            loaded.add(parseRank(root));
                        }
                    } catch (Exception ex) {
                        // A parse failure drops the whole file, including any ranks in its array
                        // that came before the bad one.
                        RadCompanion.LOGGER.error("[RAD Milestone] Failed to parse ranks {}: {}",
                            e.getKey(), ex.getMessage());
                    }
                }
                RANKS.clear();
                // If no file produced a rank, the built-in tiers are restored, so RANKS is never
                // empty after a reload and rankForPoints can always read index 0.
                if (loaded.isEmpty()) {
                    loadDefaultRanks();
                } else {
                    // Sorting ascending by minPoints is what rankForPoints and nextRankForPoints
                    // rely on when they scan in order.
                    loaded.sort(Comparator.comparingInt(RankDefinition::minPoints));
                    RANKS.addAll(loaded);
                }
                RadCompanion.LOGGER.info("[RAD Milestone] Loaded {} ranks.", RANKS.size());
            }
        };
    }

    /** Creates a reload listener for the {@code milestone_mastery/} directory JSON files. */
    public static SimpleJsonResourceReloadListener createMasteryListener() {
        return new SimpleJsonResourceReloadListener(GSON, "milestone_mastery") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> objects,
                                 ResourceManager rm, ProfilerFiller profiler) {
                // Start from a full set of defaults so categories with no datapack
                // overrides always carry a sensible definition — then let JSON
                // replace any per-category entries it provides.
                loadDefaultMasteries();
                // Only counts entries that came from JSON; the defaults loaded above are not
                // included.
                int count = 0;
                for (Map.Entry<ResourceLocation, JsonElement> e : objects.entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    try {
                        JsonObject root = e.getValue().getAsJsonObject();
                        // Same two layouts as ranks: a "masteries" array, or one definition at the
                        // root when a "category" field is present. Two entries for the same
                        // category resolve to whichever comes last.
                        if (root.has("masteries") && root.get("masteries").isJsonArray()) {
                            for (JsonElement el : root.getAsJsonArray("masteries")) {
                                if (el.isJsonObject()) {
                                    CategoryMasteryDefinition def = parseMastery(el.getAsJsonObject());
                                    MASTERIES.put(def.category(), def);
                                    count++;
                                }
                            }
                        } else if (root.has("category")) {
                            // A root-level definition overrides only its own category; every other
                            // category keeps its default or an earlier override.
                            CategoryMasteryDefinition def = parseMastery(root);
                            MASTERIES.put(def.category(), def);
                            count++;
                        }
                    } catch (Exception ex) {
                        RadCompanion.LOGGER.error("[RAD Milestone] Failed to parse mastery {}: {}",
                            e.getKey(), ex.getMessage());
                    }
                }
                // When no JSON entries were applied, the message reports how many defaults are in
                // the map instead of zero.
                RadCompanion.LOGGER.info("[RAD Milestone] Loaded {} category mastery definitions.",
                    count > 0 ? count : MASTERIES.size());
            }
        };
    }

    // ─── Parsing ─────────────────────────────────────────────────────────────

    private static MilestoneDefinition parseMilestone(ResourceLocation fileId, JsonObject obj) {
        String rawId    = GsonHelper.m_13851_(obj, "id", fileId.toString());
        String canonId  = MilestoneIds.canonical(rawId);
        // When canonical returns null, the file location string becomes the id, so a definition
        // always ends up with some key.
        String id       = canonId != null ? canonId : fileId.toString();
        String name     = GsonHelper.m_13851_(obj, "name", id);
        MilestoneCategory category = MilestoneCategory.fromString(
            GsonHelper.m_13851_(obj, "category", "misc"));
        // Negative points are clamped to 0. The other integer fields below are clamped the same
        // way, except threshold and sortOrder.
        int points      = Math.max(0, GsonHelper.m_13824_(obj, "points", 10));
        String icon     = GsonHelper.m_13851_(obj, "icon", "minecraft:nether_star");
        String description = GsonHelper.m_13851_(obj, "description", "");

        // Trigger block
        String triggerType = "manual"; String triggerTarget = ""; int triggerThreshold = 0;
        // Without a "trigger" object the milestone keeps type "manual", an empty target and
        // threshold 0, so the index files it under "manual".
        if (obj.has("trigger") && obj.get("trigger").isJsonObject()) {
            JsonObject t = obj.getAsJsonObject("trigger");
            // Trigger types are trimmed and lower-cased with Locale.ROOT, so "Kill " and "kill"
            // land in the same byTrigger bucket.
            triggerType      = GsonHelper.m_13851_(t, "type", "manual").trim().toLowerCase(Locale.ROOT);
            triggerTarget    = GsonHelper.m_13851_(t, "target", "").trim();
            triggerThreshold = GsonHelper.m_13824_(t, "threshold", 0);
        }

        String blessing     = GsonHelper.m_13851_(obj, "blessingMessage", "");
        String grantStage   = GsonHelper.m_13851_(obj, "grantGameStage", "").trim();
        String rewardCoinId = GsonHelper.m_13851_(obj, "rewardCoinId", "").trim();
        int rewardCoinAmount = Math.max(0, GsonHelper.m_13824_(obj, "rewardCoinAmount", 0));
        // Entries that leave out sortOrder get 100, so those with a lower value sort ahead of them
        // within their category.
        int sortOrder       = GsonHelper.m_13824_(obj, "sortOrder", 100);

        return new MilestoneDefinition(id, name, category, points, icon, description,
            triggerType, triggerTarget, triggerThreshold,
            blessing, grantStage, rewardCoinId, rewardCoinAmount, sortOrder);
    }

    private static RankDefinition parseRank(JsonObject obj) {
        // A rank's display name falls back to its id, and the id falls back to "rank", so several
        // unnamed tiers can share that id.
        String id       = GsonHelper.m_13851_(obj, "id", "rank");
        String name     = GsonHelper.m_13851_(obj, "name", id);
        int minPoints   = Math.max(0, GsonHelper.m_13824_(obj, "minPoints", 0));
        // A bad colour string falls back to the given int instead of failing the whole rank.
        int colorRgb    = parseColorHex(GsonHelper.m_13851_(obj, "color", "#AAAAAA"), 0xAAAAAA);
        String icon     = GsonHelper.m_13851_(obj, "icon", "minecraft:iron_sword");
        // "luckBonus" is read straight from the JSON element and is not clamped, so negative
        // values are kept. A value that is not a number throws, and the listener then drops the
        // file.
        double luck     = obj.has("luckBonus") ? obj.get("luckBonus").getAsDouble() : 0.0;
        String cosmetic = GsonHelper.m_13851_(obj, "cosmeticUnlock", "");
        String coinId   = GsonHelper.m_13851_(obj, "rewardCoinId", "kubejs:gold_coin");
        int coinAmt     = Math.max(0, GsonHelper.m_13824_(obj, "rewardCoinAmount", 0));
        int xpAmt       = Math.max(0, GsonHelper.m_13824_(obj, "rewardXpPoints", 0));
        String perkSummary = GsonHelper.m_13851_(obj, "perkSummary", "");
        return new RankDefinition(id, name, minPoints, colorRgb, icon, luck, cosmetic,
            coinId, coinAmt, xpAmt, perkSummary);
    }

    private static CategoryMasteryDefinition parseMastery(JsonObject obj) {
        MilestoneCategory cat  = MilestoneCategory.fromString(
            GsonHelper.m_13851_(obj, "category", "misc"));
        // The default title is built from the category's display label, so each category gets its
        // own fallback title.
        String title   = GsonHelper.m_13851_(obj, "title",
            cat.displayLabel() + " Master");
        String subtitle = GsonHelper.m_13851_(obj, "subtitle", "");
        String icon    = GsonHelper.m_13851_(obj, "icon", "minecraft:nether_star");
        int accent     = parseColorHex(GsonHelper.m_13851_(obj, "accentColor", "#E5C158"), 0xE5C158);
        String coinId  = GsonHelper.m_13851_(obj, "bonusCoinId", "kubejs:gold_coin");
        // Bonus coins and XP are clamped at 0 like the milestone rewards.
        int coinAmt    = Math.max(0, GsonHelper.m_13824_(obj, "bonusCoinAmount", 5));
        int xp         = Math.max(0, GsonHelper.m_13824_(obj, "bonusXp", 250));
        String cos     = GsonHelper.m_13851_(obj, "cosmeticUnlock", "");
        return new CategoryMasteryDefinition(cat, title, subtitle, icon, accent, coinId, coinAmt, xp, cos);
    }

    private static int parseColorHex(String raw, int fallback) {
        if (raw == null) return fallback;
        try {
            // The "#" is removed and the rest is parsed as hex, then masked to the low 24 bits.
            // For example, "1FF8800" gives 0x1FF8800 & 0xFFFFFF = 0xFF8800.
            return Integer.parseInt(raw.trim().replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            // This includes values too large for an int, such as an eight-digit hex string
            // starting above 7F, and any non-hex text.
            return fallback;
        }
    }

    /**
     * Built-in tiers, already listed in ascending minPoints order, so no sort is needed. They are
     * used at class load and whenever a reload or live replacement supplies no ranks.
     */
    private static void loadDefaultRanks() {
        RANKS.clear();
        RANKS.add(new RankDefinition("wanderer",  "Wanderer",  0,   0xAAAAAA, "minecraft:leather_boots",     0.00, "",                    "kubejs:copper_coin", 0, 0, "Starting Rank"));
        RANKS.add(new RankDefinition("novice",    "Novice",    35,  0x00AA00, "minecraft:stone_sword",      0.00, "dust_motes",          "kubejs:copper_coin", 4, 80, "Unlocks Soft Motes Aura"));
        RANKS.add(new RankDefinition("adventurer","Adventurer",110, 0x55FFFF, "minecraft:compass",           0.25, "",                    "kubejs:iron_coin",   3,140, "+0.25 Luck"));
        RANKS.add(new RankDefinition("veteran",   "Veteran",   220, 0x55FF55, "minecraft:iron_sword",       0.50, "emerald_glint",       "kubejs:iron_coin",   5,200, "+0.50 Luck • Verdant Glint"));
        RANKS.add(new RankDefinition("champion",  "Champion",  360, 0xFFAA00, "minecraft:shield",           0.75, "amber_embers",        "kubejs:gold_coin",   2,280, "+0.75 Luck • Warm Embers"));
        RANKS.add(new RankDefinition("sentinel",  "Sentinel",  520, 0x55FFFF, "minecraft:diamond_helmet",   1.00, "cyan_sparks",         "kubejs:gold_coin",   4,360, "+1.00 Luck • Cyan Sparks"));
        RANKS.add(new RankDefinition("mythic",    "Mythic",    690, 0xAA00AA, "minecraft:amethyst_shard",   1.25, "amethyst_drift",      "kubejs:gold_coin",   6,480, "+1.25 Luck • Mythic Drift"));
        RANKS.add(new RankDefinition("legend",    "Legend",    850, 0xFF55FF, "minecraft:nether_star",      1.50, "celestial_halo",      "kubejs:diamond_coin",1,650, "+1.50 Luck • Legend Aura"));
    }

    /** Loads the default set of category mastery definitions (one per enum value). */
    private static void loadDefaultMasteries() {
        // Clearing first drops any JSON or live overrides, so every reload or replace starts from
        // exactly one default per category.
        MASTERIES.clear();
        for (CategoryMasteryDefinition def : CategoryMasteryDefinition.defaults()) {
            MASTERIES.put(def.category(), def);
        }
    }

    // ─── Public API ───────────────────────────────────────────────────────────

    /** All loaded milestones in sorted display order. */
    public static Collection<MilestoneDefinition> allMilestones() {
        // This is a read-only view of the live map, not a copy; it reflects later reloads and live
        // edits.
        return Collections.unmodifiableCollection(MILESTONES.values());
    }

    /**
     * Copy of all milestones in sorted display order.
     */
    public static List<MilestoneDefinition> milestoneList() {
        // A snapshot that does not change when later reloads or live edits happen.
        return List.copyOf(MILESTONES.values());
    }

    /** Returns the definition for a milestone ID, or {@code null} if unknown. */
    public static MilestoneDefinition getMilestone(String id) {
        if (id == null) return null;
        MilestoneDefinition direct = MILESTONES.get(id);
        if (direct != null) return direct;
        // Retry with canonical mapping in case a legacy id was passed.
        String canon = MilestoneIds.canonical(id);
        // The canonical id is tried only after a direct miss, so an exact key always wins over the
        // mapped one.
        return canon != null ? MILESTONES.get(canon) : null;
    }

    /**
     * Adds a milestone at runtime. Re-sorts and rebuilds the type index so
     * subsequent inserts keep the canonical display order.
     */
    public static void putLive(MilestoneDefinition def) {
        // The id is stored exactly as given and not canonicalised. An existing entry with the same
        // id is replaced.
        MILESTONES.put(def.id(), def);
        // Re-sort + rebuild index to keep display order matching the JSON
        // load order and to refresh the byTrigger cache.
        List<MilestoneDefinition> sorted = new ArrayList<>(MILESTONES.values());
        // This re-sort matches the reload comparator, so a live insert sits where it would have
        // after a full load.
        sorted.sort(java.util.Comparator
            .comparingInt((MilestoneDefinition m) -> m.category().ordinal())
            .thenComparingInt(MilestoneDefinition::sortOrder)
            .thenComparing(MilestoneDefinition::name));
        // Clearing and re-inserting is the only way to reorder a LinkedHashMap.
        MILESTONES.clear();
        for (MilestoneDefinition m : sorted) {
            MILESTONES.put(m.id(), m);
        }
        rebuildIndex();
    }

    /** Recompute the BY_TRIGGER index. */
    private static void rebuildIndex() {
        // Built in a local map and published in one assignment to the volatile field, so readers
        // see either the old index or the complete new one.
        Map<String, List<MilestoneDefinition>> index = new HashMap<>();
        for (MilestoneDefinition m : MILESTONES.values()) {
            index.computeIfAbsent(m.triggerType(), k -> new ArrayList<>()).add(m);
        }
        // Each bucket becomes an immutable copy, so callers of byTrigger cannot change the shared
        // lists.
        index.replaceAll((k, v) -> List.copyOf(v));
        BY_TRIGGER = Map.copyOf(index);
    }

    /**
     * All milestones whose {@code trigger.type} matches {@code type},
     * indexed for O(1) lookup.
     */
    public static List<MilestoneDefinition> byTrigger(String type) {
        // An unknown type, such as one no milestone uses, returns an empty immutable list rather
        // than null.
        return BY_TRIGGER.getOrDefault(type, List.of());
    }

    /**
     * Removes a milestone at runtime. Returns the removed definition (or
     * {@code null} if no entry matched). Index is rebuilt to match. The
     * argument is canonicalised — passing a legacy id will resolve to the
     * modern key.
     */
    public static MilestoneDefinition removeLive(String id) {
        // The lookup uses only the canonical key and never tries the raw id first, unlike
        // getMilestone.
        String canon = MilestoneIds.canonical(id);
        if (canon == null) return null;
        MilestoneDefinition removed = MILESTONES.remove(canon);
        // The index is rebuilt even when nothing was removed.
        rebuildIndex();
        return removed;
    }

    /**
     * Replaces the entire rank list at runtime, falling back to the defaults
     * when the list is null or empty. Sorted ascending by min points to match
     * the load contract.
     */
    public static void replaceAllRanksLive(List<RankDefinition> incoming) {
        // The list is cleared before the null check, but both paths refill it, so RANKS never
        // stays empty.
        RANKS.clear();
        if (incoming == null || incoming.isEmpty()) {
            loadDefaultRanks();
            return;
        }
        // The incoming list is copied before sorting, so the caller's list is not reordered.
        List<RankDefinition> sorted = new ArrayList<>(incoming);
        sorted.sort(java.util.Comparator.comparingInt(RankDefinition::minPoints));
        RANKS.addAll(sorted);
    }

    /** All rank definitions, sorted ascending by minPoints. */
    public static List<RankDefinition> allRanks() {
        // A read-only view backed by RANKS, so it changes when ranks are reloaded or replaced.
        return Collections.unmodifiableList(RANKS);
    }

    /**
     * Replaces per-category mastery definitions at runtime. Starts from
     * defaults so any category the incoming list omits still has a fallback
     * definition.
     */
    public static void replaceAllMasteriesLive(List<CategoryMasteryDefinition> incoming) {
        loadDefaultMasteries();
        if (incoming == null) return;
        for (CategoryMasteryDefinition def : incoming) {
            // Null entries and entries with no category are skipped, so they cannot clear or break
            // a category's default.
            if (def != null && def.category() != null) {
                MASTERIES.put(def.category(), def);
            }
        }
    }

    /** All category mastery definitions in enum order. */
    public static List<CategoryMasteryDefinition> allMasteries() {
        // Walking the enum values gives a stable order no matter how the EnumMap was filled;
        // categories with no entry are left out.
        List<CategoryMasteryDefinition> out = new ArrayList<>(MilestoneCategory.values().length);
        for (MilestoneCategory cat : MilestoneCategory.values()) {
            CategoryMasteryDefinition def = MASTERIES.get(cat);
            if (def != null) out.add(def);
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * Looks up the mastery definition for a given category. Falls back to
     * the {@link MilestoneCategory#MISC} definition if the category is null
     * or has no entry.
     */
    public static CategoryMasteryDefinition getMastery(MilestoneCategory cat) {
        // Both branches fall back to the MISC entry, which exists as long as the defaults contain
        // one.
        if (cat == null) return MASTERIES.get(MilestoneCategory.MISC);
        return MASTERIES.getOrDefault(cat, MASTERIES.get(MilestoneCategory.MISC));
    }

    /**
     * Returns the rank tier appropriate for the given total milestone points.
     * Falls back to the lowest tier if the points are below every threshold.
     */
    public static RankDefinition rankForPoints(int points) {
        // RANKS is never empty (see the listener and replaceAllRanksLive), so index 0 is always
        // present. Points below every threshold, including negatives, return this lowest tier.
        RankDefinition best = RANKS.get(0);
        for (RankDefinition r : RANKS) {
            // Since the list is ascending, the last tier passed wins. With the default tiers, 150
            // points passes 0, 35 and 110 but not 220, so the result is "adventurer".
            if (points >= r.minPoints()) best = r;
        }
        return best;
    }

    /**
     * Next rank tier the player has not yet reached, or {@code null} if they
     * are already at the highest rank.
     */
    public static RankDefinition nextRankForPoints(int points) {
        for (RankDefinition r : RANKS) {
            // The first tier above the points is the next one. With the default tiers, 150 returns
            // "veteran", and 850 or more returns null.
            if (r.minPoints() > points) return r;
        }
        return null;
    }

    /** Returns a rank definition by ID, or {@code null} if not found. */
    public static RankDefinition getRankById(String id) {
        if (id == null) return null;
        for (RankDefinition r : RANKS) {
            // Matching ignores case. If several tiers share an id, the one with the lowest
            // minPoints is returned.
            if (r.id().equalsIgnoreCase(id)) return r;
        }
        return null;
    }

    /**
     * A short summary of the current sizes of all three collections, built fresh from their state
     * at the time of the call.
     */
    public static String stats() {
        return MILESTONES.size() + " milestones, "
            + RANKS.size() + " ranks, "
            + MASTERIES.size() + " masteries";
    }
}
