/*
 * Keeps each player's milestone progress as an NBT compound under ROOT_TAG in the player's
 * persistent data and serves parsed copies of it. master looks up a per-UUID cache entry and
 * reuses its parsed PlayerMilestoneData while the stored compound is the same object; otherwise it
 * parses again. load hands callers a copy of that entry. save rebuilds the whole compound, stores
 * it, and re-primes the cache with the new reference. The expected cycle is load, mutate the copy,
 * then save. copyOnClone carries the compound between player objects, and depositVaultCoin is a
 * guarded call into VaultApi.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.module.vault.VaultApi;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player milestone progress, stored under one CompoundTag ({@value #ROOT_TAG}) on the
 * player's persistent NBT.
 *
 * <p>Reads are cached against the underlying {@code radMilestones} tag reference (see
 * {@link #master(ServerPlayer)}). The cache holds a shared {@link PlayerMilestoneData}
 * instance that must be treated as <b>read-only</b>; mutators go through {@link #load}
 * which returns a defensive copy and {@link #save} which writes both the tag and refreshes
 * the cache.
 */
public final class MilestoneStorage {

    public static final String ROOT_TAG = "radMilestones";

    private static final String KEY_UNLOCKED = "unlockedMilestones";
    private static final String KEY_TIMESTAMPS = "unlockedTimestamps";
    private static final String KEY_CLAIMED_RANKS = "claimedRanks";
    private static final String KEY_MASTERED_CATS = "masteredCategories";
    private static final String KEY_LAST_RANK = "lastKnownRank";
    private static final String KEY_ACTIVE_COSMETIC = "activeCosmetic";
    private static final String KEY_COSMETIC_ENABLED = "cosmeticEnabled";
    private static final String KEY_COSMETIC_SUBTLE = "cosmeticSubtle";

    /**
     * Mutable progress state for one player. Returned by {@link #load} as a defensive copy
     * the caller may freely mutate; {@link #save} persists it.
     */
    public static final class PlayerMilestoneData {
        public final Set<String> unlockedMilestones;
        /** Milestone id → timestamp when unlocked. Only positive timestamps are kept. */
        public final Map<String, Long> unlockedTimestamps;
        public final Set<String> claimedRanks;
        public final Set<String> masteredCategories;
        /**
         * Defaults to "wanderer" both when parsing a missing key and when saving a null value.
         */
        public String lastKnownRank;
        public String activeCosmetic;
        public boolean cosmeticEnabled;
        public boolean cosmeticSubtle;

        /**
         * Keeps the given collections as-is without copying; only copyOf creates independent sets
         * and a new map.
         */
        public PlayerMilestoneData(Set<String> unlockedMilestones,
                                   Map<String, Long> unlockedTimestamps,
                                   Set<String> claimedRanks,
                                   Set<String> masteredCategories,
                                   String lastKnownRank,
                                   String activeCosmetic,
                                   boolean cosmeticEnabled,
                                   boolean cosmeticSubtle) {
            this.unlockedMilestones = unlockedMilestones;
            this.unlockedTimestamps = unlockedTimestamps;
            this.claimedRanks = claimedRanks;
            this.masteredCategories = masteredCategories;
            this.lastKnownRank = lastKnownRank;
            this.activeCosmetic = activeCosmetic;
            this.cosmeticEnabled = cosmeticEnabled;
            this.cosmeticSubtle = cosmeticSubtle;
        }
    }

    private MilestoneStorage() {}

    private static final class Cached {
        /**
         * The identity key: the compound object that was parsed, or null when the player had no
         * ROOT_TAG compound at the time.
         */
        final CompoundTag rootRef;
        final PlayerMilestoneData master;

        Cached(CompoundTag rootRef, PlayerMilestoneData master) {
            this.rootRef = rootRef;
            this.master = master;
        }
    }

    /**
     * Per-player read cache of the parsed milestone master. The held {@link CompoundTag}
     * reference is the staleness signal — {@link #save} replaces it, so any change of the
     * stored tag forces a re-parse.
     */
    private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();

    /** Number of cached players. */
    public static int cacheSize() {
        return CACHE.size();
    }

    /** Drop one player's cached state. */
    public static void evict(UUID playerId) {
        // The next master call for this player re-parses from the stored tag; the NBT itself is
        // untouched.
        CACHE.remove(playerId);
    }

    public static void clearCache() {
        CACHE.clear();
    }

    private static PlayerMilestoneData copyOf(PlayerMilestoneData src) {
        // Copies the four collections into new LinkedHashSet and LinkedHashMap instances so that
        // mutating either side cannot reach the other. The strings are immutable and the booleans
        // are primitives, so they are shared directly.
        return new PlayerMilestoneData(
                new LinkedHashSet<>(src.unlockedMilestones),
                new LinkedHashMap<>(src.unlockedTimestamps),
                new LinkedHashSet<>(src.claimedRanks),
                new LinkedHashSet<>(src.masteredCategories),
                src.lastKnownRank,
                src.activeCosmetic,
                src.cosmeticEnabled,
                src.cosmeticSubtle);
    }

    /**
     * Read accessor — returns the cached master instance directly, re-parsing only when the
     * stored tag reference changed. The caller MUST treat the result as read-only; mutating
     * it would corrupt the cache.
     */
    private static PlayerMilestoneData master(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        Tag raw = persistent.m_128423_(ROOT_TAG);
        // A tag of any other type under ROOT_TAG is treated like a missing one and yields null.
        CompoundTag rootRef = (raw instanceof CompoundTag c) ? c : null;

        Cached cached = CACHE.get(player.m_20148_());
        // Uses reference equality, not content equality: an entry is reused only while the very
        // same compound object is stored. A player with no compound matches a cached null rootRef,
        // so repeated reads of defaults skip re-parsing.
        if (cached != null && cached.rootRef == rootRef) {
            return cached.master;
        }
        // A missing tag parses as an empty compound, giving empty sets, "wanderer", "none" and
        // both toggles true.
        PlayerMilestoneData parsed = parse(rootRef != null ? rootRef : new CompoundTag());
        CACHE.put(player.m_20148_(), new Cached(rootRef, parsed));
        return parsed;
    }

    /**
     * Has the player already unlocked {@code milestoneId}? Reads through {@link #master} so
     * it benefits from {@link #CACHE}.
     */
    public static boolean hasUnlocked(ServerPlayer player, String milestoneId) {
        return master(player).unlockedMilestones.contains(milestoneId);
    }

    /**
     * Defensive copy. Callers that only need membership probes should prefer
     * {@link #hasUnlocked} to skip the per-set allocations.
     */
    public static PlayerMilestoneData load(ServerPlayer player) {
        // Copying on every load is what keeps callers from mutating the cached master.
        return copyOf(master(player));
    }

    private static PlayerMilestoneData parse(CompoundTag root) {
        Set<String> unlocked = readStringSet(root, KEY_UNLOCKED);
        Set<String> claimed = readStringSet(root, KEY_CLAIMED_RANKS);
        Set<String> mastered = readStringSet(root, KEY_MASTERED_CATS);
        Map<String, Long> timestamps = new LinkedHashMap<>();
        // 10 = compound tag type
        if (root.m_128425_(KEY_TIMESTAMPS, 10)) {
            CompoundTag tsTag = root.m_128469_(KEY_TIMESTAMPS);
            for (String key : tsTag.m_128431_()) {
                long ts = tsTag.m_128454_(key);
                // Non-positive values are dropped here, as in save, so a zero never stands for an
                // unlock time.
                if (ts > 0L) timestamps.put(key, ts);
            }
        }
        // 8 = string tag type
        String lastRank = root.m_128425_(KEY_LAST_RANK, 8) ? root.m_128461_(KEY_LAST_RANK) : "wanderer";
        String activeCosmetic = root.m_128425_(KEY_ACTIVE_COSMETIC, 8) ? root.m_128461_(KEY_ACTIVE_COSMETIC) : "none";
        // The flag is true unless m_128441_ reports the key and the stored value is false, so data
        // without these keys keeps both cosmetic toggles on.
        boolean enabled = !root.m_128441_(KEY_COSMETIC_ENABLED) || root.m_128471_(KEY_COSMETIC_ENABLED);
        boolean subtle = !root.m_128441_(KEY_COSMETIC_SUBTLE) || root.m_128471_(KEY_COSMETIC_SUBTLE);
        return new PlayerMilestoneData(unlocked, timestamps, claimed, mastered, lastRank, activeCosmetic, enabled, subtle);
    }

    public static void save(ServerPlayer player, PlayerMilestoneData data) {
        // A brand-new compound replaces the old one whole, so any key not written below is
        // dropped. The new object reference is also what makes older cache entries for this player
        // stale.
        CompoundTag root = new CompoundTag();
        root.m_128365_(KEY_UNLOCKED, writeStringSet(data.unlockedMilestones));
        root.m_128365_(KEY_CLAIMED_RANKS, writeStringSet(data.claimedRanks));
        root.m_128365_(KEY_MASTERED_CATS, writeStringSet(data.masteredCategories));
        CompoundTag tsTag = new CompoundTag();
        for (Map.Entry<String, Long> e : data.unlockedTimestamps.entrySet()) {
            // Skips null keys, null values and non-positive times, matching parse and the snapshot
            // decoder.
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0L) continue;
            tsTag.m_128356_(e.getKey(), e.getValue());
        }
        root.m_128365_(KEY_TIMESTAMPS, tsTag);
        root.m_128359_(KEY_LAST_RANK, data.lastKnownRank != null ? data.lastKnownRank : "wanderer");
        root.m_128359_(KEY_ACTIVE_COSMETIC, data.activeCosmetic != null ? data.activeCosmetic : "none");
        root.m_128379_(KEY_COSMETIC_ENABLED, data.cosmeticEnabled);
        root.m_128379_(KEY_COSMETIC_SUBTLE, data.cosmeticSubtle);
        player.getPersistentData().m_128365_(ROOT_TAG, root);
        // Refresh the cache with the just-written tag reference + an owned defensive copy as
        // the master, so the next read is a no-parse identity hit.
        CACHE.put(player.m_20148_(), new Cached(root, copyOf(data)));
    }

    public static void copyOnClone(Player original, Player clone) {
        CompoundTag oldData = original.getPersistentData();
        // Copies only when the original holds a compound under ROOT_TAG; otherwise the clone's
        // data is left alone. The cache is not touched here; the next master call compares the
        // stored reference and re-parses if it differs.
        if (oldData.m_128425_(ROOT_TAG, 10)) {
            clone.getPersistentData().m_128365_(ROOT_TAG, oldData.m_128469_(ROOT_TAG).m_6426_());
        }
    }

    /**
     * Optional soft-link into the Vault module — deposit a milestone reward coin. Returns
     * {@code false} if Vault isn't enabled, nothing was deposited, or the deposit failed.
     */
    public static boolean depositVaultCoin(ServerPlayer player, String coinId, int amount) {
        // Returns false without touching VaultApi when the vault module is disabled in
        // ModulesConfig.
        if (!ModulesConfig.isEnabled("vault")) return false;
        try {
            // Success means a positive returned amount. Any Throwable from the call, Errors
            // included, becomes false.
            return VaultApi.deposit(player, coinId, amount) > 0L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Set<String> readStringSet(CompoundTag root, String key) {
        Set<String> out = new LinkedHashSet<>();
        // Type 8 limits the read to string entries. Blank strings are skipped, and duplicates
        // collapse into the set in first-seen order.
        ListTag list = root.m_128437_(key, 8);
        for (int i = 0; i < list.size(); i++) {
            String s = list.m_128778_(i);
            if (!s.isBlank()) out.add(s);
        }
        return out;
    }

    private static ListTag writeStringSet(Set<String> set) {
        ListTag list = new ListTag();
        // Writes in the set's iteration order, which readStringSet restores on the next parse.
        for (String id : set) list.add(StringTag.m_129297_(id));
        return list;
    }
}
