/*
 * Maintains each player's raid progress HUD and end-of-run summaries by reading raid counters from
 * player data and turning them into RaidSnapshot objects sent to the client. getPrimaryRaidData
 * picks which tag holds the counters, and readSnapshot combines it with the root tag, the
 * optionally reflected dungeon state and the stored history. queueExitSummary and
 * tickPendingExitSummary must run in that order: the first freezes biome, stage and difficulty,
 * and the second builds, stores and sends the summary two ticks later. Several static per-UUID
 * maps hold HUD membership, pending exits and event timers; tickHudSync, onPlayerLogout and
 * clearState are the only places that drop entries.
 */
package com.belrozo.radcompanion.module.raid.data;

import com.belrozo.radcompanion.core.compat.KubeJsCompat;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.network.RaidSyncS2CPacket;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder; the private constructor stops instances, so all state lives in the static
 * maps below and is shared by every player on the server.
 */
public final class RaidManager {
    private RaidManager() {}

    /**
     * Colour used for room events missing from KNOWN_ROOM_EVENTS and for list events whose colour
     * string fails to parse.
     */
    private static final int DEFAULT_EVENT_COLOR = 0xD3AF37;
    /**
     * Cap on stored run-history entries, applied both when writing in recordRunHistory and when
     * reading in readRunHistory.
     */
    private static final int MAX_HISTORY_ENTRIES = 3;
    private static final String TAG_RUN_HISTORY      = "radRaidRunHistory";
    private static final String TAG_LAST_SUMMARY_SAVED = "radLastRaidSummary";

    /**
     * UUIDs that were shown the HUD on an earlier tickHudSync; membership lets the manager send
     * one final UPDATE when a player leaves the raid.
     */
    private static final Set<UUID> ACTIVE_HUD_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Exit summaries waiting to fire, keyed by player; each value carries a tick countdown plus
     * the biome, stage and difficulty captured at queue time.
     */
    private static final Map<UUID, PendingExit> PENDING_EXITS = new ConcurrentHashMap<>();

    /**
     * Set on the first readLrddState call so the reflective lookup runs once; after a failed
     * lookup the methods stay null and are never looked up again.
     */
    private static boolean lrddChecked = false;
    @Nullable private static Method lrddGetInstance   = null;
    @Nullable private static Method lrddGetStage      = null;
    @Nullable private static Method lrddGetBiome      = null;
    @Nullable private static Method lrddGetDifficulty = null;

    /**
     * Per-player start of the current room event, kept so the countdown does not restart each time
     * the HUD is rebuilt; reset when the event id changes.
     */
    private static final Map<UUID, TrackedEvent> ROOM_EVENT_TIMERS = new ConcurrentHashMap<>();
    /**
     * Per-player end tick of the kill multiplier, fixed the first time the flag is seen true and
     * dropped once it reads false.
     */
    private static final Map<UUID, Long> MULTIPLIER_END_TICKS = new ConcurrentHashMap<>();

    /**
     * Room event id with the game tick at which its shown countdown reaches zero.
     */
    private static record TrackedEvent(String id, long endTick) {}
    /**
     * Values read through reflection; stage -1 is shown as "Cleared" by formatStage, and biome may
     * be null.
     */
    private static record LrddState(int stage, @Nullable String biome, int difficultyLevel) {}
    /**
     * ticksRemaining counts down once per tickPendingExitSummary call; the summary fires when it
     * is 1 or less.
     */
    private static record PendingExit(int ticksRemaining, String biome, String stage, int difficultyLevel) {}
    /**
     * Display data for a known room event; durationTicks is converted to seconds at 20 ticks per
     * second, so 1200 ticks shows 60 s and 80 ticks shows 4 s.
     */
    private static record RoomEventMeta(String displayName, int colorRgb, int durationTicks) {}

    /**
     * Immutable lookup from the activeRoomEvent id to its label, colour and duration; unknown ids
     * get a prettified label, DEFAULT_EVENT_COLOR and 1200 ticks.
     */
    private static final Map<String, RoomEventMeta> KNOWN_ROOM_EVENTS = Map.ofEntries(
        Map.entry("blood_surge",        new RoomEventMeta("Blood Surge",        0xFF5555, 1200)),
        Map.entry("frozen_dungeon",     new RoomEventMeta("Frozen Dungeon",     0x5555FF, 1200)),
        Map.entry("score_frenzy",       new RoomEventMeta("Score Frenzy",       0xFFAA00, 1200)),
        Map.entry("inferno",            new RoomEventMeta("Inferno",            0xAA0000, 1200)),
        Map.entry("cursed_sight",       new RoomEventMeta("Cursed Sight",       0xAA00AA, 1200)),
        Map.entry("dungeons_gift",      new RoomEventMeta("Dungeon's Gift",     0x55FF55, 1200)),
        Map.entry("haste_surge",        new RoomEventMeta("Haste Surge",        0xFFFF55, 1200)),
        Map.entry("darkness_falls",     new RoomEventMeta("Darkness Falls",     0x777777, 1200)),
        Map.entry("desert_curse",       new RoomEventMeta("Desert Curse",       0xFFCC44, 1200)),
        Map.entry("explosive_enemies",  new RoomEventMeta("Explosive Enemies",  0xFF5555,   80)),
        Map.entry("brittle_mobs",       new RoomEventMeta("Brittle Mobs",       0x55FFFF, 1200)),
        Map.entry("elite_surge",        new RoomEventMeta("Elite Surge",        0xFFAA00, 1200))
    );

    /**
     * Raid data kept by KubeJS for this player, or null when KubeJsCompat provides none;
     * getPrimaryRaidData prefers it over vanilla persistent data.
     */
    @Nullable
    private static CompoundTag getKubeJsNativeData(ServerPlayer player) {
        return KubeJsCompat.persistentData(player);
    }

    /**
     * Reads stage, biome and difficulty from a class loaded by name, so the mod runs with or
     * without it; returns null whenever that class or its instance is not available.
     */
    @Nullable
    private static LrddState readLrddState() {
        // Not synchronized: the lookup assumes calls come from one thread, and the flag is set
        // before the lookup so a failure is not retried.
        if (!lrddChecked) {
            lrddChecked = true;
            try {
                Class<?> cls = Class.forName("com.lrdynamicdungeon.world.DungeonController");
                lrddGetInstance   = cls.getMethod("getInstance");
                lrddGetStage      = cls.getMethod("getCurrentStage");
                lrddGetBiome      = cls.getMethod("getCurrentBiome");
                lrddGetDifficulty = cls.getMethod("getDifficultyLevel");
            } catch (Exception ignored) {
                lrddGetInstance   = null;
                lrddGetStage      = null;
                lrddGetBiome      = null;
                lrddGetDifficulty = null;
            }
        }
        // Without getInstance nothing else can be called, so a null here means the dungeon state
        // is treated as absent.
        if (lrddGetInstance == null) return null;
        try {
            Object dc = lrddGetInstance.invoke(null);
            if (dc == null) return null;
            // Each getter is optional: a missing stage method gives stage 1 and a missing
            // difficulty method gives 0, while the Number cast accepts any boxed numeric return.
            int    stage  = lrddGetStage      != null ? ((Number) lrddGetStage.invoke(dc)).intValue() : 1;
            Object rawBiome = lrddGetBiome != null ? lrddGetBiome.invoke(dc) : null;
            String biome  = rawBiome != null ? rawBiome.toString() : null;
            int    diff   = lrddGetDifficulty != null ? ((Number) lrddGetDifficulty.invoke(dc)).intValue() : 0;
            return new LrddState(stage, biome, diff);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Picks the tag that holds raid counters: the KubeJS tag first, then the nested
     * PlayerPersisted compound, then the root persistent data.
     */
    private static CompoundTag getPrimaryRaidData(ServerPlayer player) {
        CompoundTag kjs = getKubeJsNativeData(player);
        if (kjs != null) return kjs;

        // The nested PlayerPersisted compound is used only when it already holds the in-raid or
        // total-XP key; otherwise the root tag is used, so an unrelated nested tag is ignored.
        CompoundTag root = player.getPersistentData();
        if (root.m_128425_("PlayerPersisted", 10)) {
            CompoundTag persisted = root.m_128469_("PlayerPersisted");
            if (persisted.m_128441_(RaidConfig.KEY_IN_RAID.get())
                    || persisted.m_128441_(RaidConfig.KEY_TOTAL_XP.get())) {
                return persisted;
            }
        }
        return root;
    }

    /**
     * Turns a reflected biome id into a label: "minecraft:deep_dark" drops the namespace and
     * becomes "Deep Dark". Null, blank or the text "null" falls back to the room key in the raid
     * data, then to "Dungeon".
     */
    private static String formatBiome(@Nullable String rawBiome, CompoundTag data) {
        if (rawBiome == null || rawBiome.isBlank() || "null".equalsIgnoreCase(rawBiome)) {
            return readFlexibleLabel(data, RaidConfig.KEY_ROOM.get(), "Dungeon");
        }
        // Only the first colon splits the namespace; without a colon the whole string is
        // prettified.
        int colon = rawBiome.indexOf(':');
        String clean = colon >= 0 ? rawBiome.substring(colon + 1) : rawBiome;
        return prettifyId(clean);
    }

    /**
     * -1 marks a cleared dungeon; 0 or any other negative is raised to 1, so stage 0 shows "Stage
     * 1".
     */
    private static String formatStage(int rawStage) {
        return rawStage == -1 ? "Cleared" : "Stage " + Math.max(1, rawStage);
    }

    /**
     * Captures biome, stage and difficulty now, while the dungeon state still describes the run
     * being left, and defers the summary to tickPendingExitSummary.
     */
    public static void queueExitSummary(ServerPlayer player) {
        CompoundTag data = getPrimaryRaidData(player);

        LrddState lrdd = readLrddState();
        String biome = lrdd != null
            ? formatBiome(lrdd.biome(), data)
            : readFlexibleLabel(data, RaidConfig.KEY_ROOM.get(), "Dungeon");
        String stage = lrdd != null
            ? formatStage(lrdd.stage())
            : readFlexibleLabel(data, RaidConfig.KEY_STAGE.get(), "Stage 1");
        // Without the reflected state, difficulty is always 0; negative reported levels are
        // clamped to 0.
        int diff = lrdd != null ? Math.max(0, lrdd.difficultyLevel()) : 0;

        // A second call before the summary fires replaces the pending entry and restarts the
        // countdown at 2.
        PENDING_EXITS.put(player.m_20148_(), new PendingExit(2, biome, stage, diff));
    }

    /**
     * Called once per tick for each player; with a countdown of 2 the first call only lowers it to
     * 1, and the second call builds, stores and sends the summary.
     */
    public static void tickPendingExitSummary(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        PendingExit pending = PENDING_EXITS.get(uuid);
        if (pending == null) return;

        // Records are immutable, so the countdown is lowered by putting a fresh PendingExit with
        // the same captured labels.
        if (pending.ticksRemaining() > 1) {
            PENDING_EXITS.put(uuid, new PendingExit(
                pending.ticksRemaining() - 1,
                pending.biome(), pending.stage(), pending.difficultyLevel()));
            return;
        }

        // Removed before building so a null summary or an exception below does not fire again on
        // later ticks.
        PENDING_EXITS.remove(uuid);
        RaidSnapshot.RunSummary summary = buildExitSummary(player, pending.biome(), pending.stage(), pending.difficultyLevel());
        // A null summary means no run start time was found, so nothing is saved, recorded or sent
        // for this exit.
        if (summary == null) return;

        saveLastSummary(player, summary);
        recordRunHistory(player, new RaidSnapshot.RunHistoryEntry(
            summary.durationSeconds(), summary.biome(), summary.stage(),
            summary.difficultyLevel(), summary.kills(), summary.bossKills(), summary.minibossKills(),
            summary.chests(), summary.deaths(), summary.rescues(),
            summary.xpEarned(), summary.tokensEarned(), summary.newRank()));

        // The summary is saved before syncing so that readSnapshot, called by syncToPlayer,
        // includes it as lastSummary in the OPEN_SUMMARY packet.
        syncToPlayer(player, RaidSyncS2CPacket.SyncMode.OPEN_SUMMARY);
        fireRunsCounter(player);
    }

    /**
     * Fire the {@code counter} trigger with {@code raids_cleared} whenever the
     * total completed-runs count for this player is non-zero.
     */
    public static void fireRunsCounter(ServerPlayer player) {
        // Any runtime failure in reading data or firing the trigger is swallowed so the exit flow
        // that calls this still finishes; a negative stored count becomes 0 and fires nothing.
        try {
            int runs = Math.max(0, getPrimaryRaidData(player).m_128451_(RaidConfig.KEY_RUNS_COMPLETED.get()));
            if (runs > 0) TriggerBus.fire(player, "counter", "raids_cleared", runs, null, Set.of());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Builds the run summary from a stored lastRaidSummary if it is fresh, otherwise from live
     * counters; returns null only when neither source is usable.
     */
    @Nullable
    private static RaidSnapshot.RunSummary buildExitSummary(ServerPlayer player, String biome, String stage, int diff) {
        CompoundTag data = getPrimaryRaidData(player);

        // Prefer a recent per-run summary already stored in the raid data.
        if (data.m_128425_("lastRaidSummary", 10)) {
            CompoundTag s  = data.m_128469_("lastRaidSummary");
            long ts = readTimestampMs(s, "timestamp");
            // A stored summary counts as fresh when its timestamp is missing or non-positive, or
            // when it is under 15 seconds old; an older one is ignored and the summary is
            // recomputed.
            if (ts <= 0L || (System.currentTimeMillis() - ts) < 15_000L) {
                return new RaidSnapshot.RunSummary(
                    Math.max(0, s.m_128451_("durationSec")),
                    biome, stage, diff,
                    Math.max(0, s.m_128451_("kills")),
                    Math.max(0, s.m_128451_("bossKills")),
                    Math.max(0, s.m_128451_("minibossKills")),
                    Math.max(0, s.m_128451_("chests")),
                    Math.max(0, s.m_128451_("deaths")),
                    Math.max(0, s.m_128451_("rescues")),
                    Math.max(0, s.m_128451_("xpEarned")),
                    Math.max(0, s.m_128451_("totalXp")),
                    Math.max(0, s.m_128451_("oldRank")),
                    Math.max(0, s.m_128451_("newRank")),
                    Math.max(0, s.m_128451_("xpIntoRank")),
                    Math.max(1, s.m_128451_("xpForNextRank")),
                    Math.max(0, s.m_128451_("tokens")),
                    s.m_128459_("rankMult") > 0 ? s.m_128459_("rankMult") : 1.0,
                    s.m_128471_("tokenCapReached"),
                    s.m_128461_("fakeStat1"), s.m_128461_("fakeStat2"));
            }
        }

        // Fallback: compute the summary from the raw raid state.
        long startMs = readTimestampMs(data, "raidStartTime");
        // A missing or non-positive raidStartTime means no run is known, so no summary is built.
        if (startMs <= 0L) return null;

        // Elapsed whole seconds since the start, floored at 0 so a clock behind the stored time
        // does not give a negative duration.
        int durationSec  = (int) Math.max(0L, (System.currentTimeMillis() - startMs) / 1000L);
        int kills        = Math.max(0, data.m_128451_(RaidConfig.KEY_KILLS.get()));
        int chests       = Math.max(0, data.m_128451_(RaidConfig.KEY_CHESTS.get()));
        int bossKills    = Math.max(0, data.m_128451_("raidBossKills"));
        int minibossKills= Math.max(0, data.m_128451_("raidMinibossKills"));
        int deaths       = Math.max(0, data.m_128451_("raidDeaths"));
        int rescues      = Math.max(0, data.m_128451_("raidRescues"));
        int scorePenalty = Math.max(0, data.m_128451_("raidScorePenalty"));
        int killMultBonus= Math.max(0, data.m_128451_("killMultiplierBonus"));
        int totalXp      = Math.max(0, data.m_128451_(RaidConfig.KEY_TOTAL_XP.get()));
        int newRank      = Math.max(0, data.m_128451_(RaidConfig.KEY_RANK.get()));

        // Shown XP for the run is 10 per kill, independent of the stored total XP.
        int xpEarned     = kills * 10;
        int baseXp       = RaidConfig.BASE_XP_PER_RANK.get();
        // XP needed to reach the current rank is baseXp times the triangular number of the rank.
        // With baseXp 100 and rank 3: 100*3*4/2 = 600. Computing in long and clamping to
        // Integer.MAX_VALUE avoids overflow at high ranks.
        int xpFloor      = (int) Math.min(Integer.MAX_VALUE, (long) baseXp * newRank * (newRank + 1) / 2L);
        int xpForNext    = (int) Math.min(Integer.MAX_VALUE, (long) baseXp * (newRank + 1));
        // The rank needs baseXp*(rank+1) XP, 400 in the example above; a total of 750 gives
        // 750-600 = 150 into the rank, bounded to the range 0 to 400.
        int xpIntoRank   = Math.max(0, Math.min(xpForNext, totalXp - xpFloor));
        // Token multiplier grows linearly with rank; with a per-rank bonus of 0.1, rank 5 gives
        // 1.5.
        double rankMult  = 1.0 + (newRank * RaidConfig.TOKEN_BONUS_PER_RANK.get());

        // Weighted score from kills, boss and miniboss kills plus the multiplier bonus, minus
        // penalties, floored at 0 so a large penalty never produces negative tokens.
        int totalScore = Math.max(0,
            kills      * RaidConfig.KILL_SCORE_WEIGHT.get()
            + bossKills    * RaidConfig.BOSS_SCORE_WEIGHT.get()
            + minibossKills* RaidConfig.MINIBOSS_SCORE_WEIGHT.get()
            + killMultBonus
            - scorePenalty);
        // Integer division drops the remainder; a score of 35 with 10 per token gives 3 raw
        // tokens.
        int rawTokens = totalScore / RaidConfig.SCORE_PER_TOKEN.get();
        // Guarantees one token for a run with more than five kills even when the score alone is
        // below one token.
        if (rawTokens < 1 && kills > 5) rawTokens = 1;
        // The multiplier is applied then floored and capped: 3 raw tokens at 1.5 gives 4, limited
        // by MAX_TOKENS_PER_RUN.
        int tokens    = Math.min((int) Math.floor(rawTokens * rankMult), RaidConfig.MAX_TOKENS_PER_RUN.get());
        // If the cap is 0 or less and at least one raw token was earned, the result is still
        // raised to 1.
        if (tokens < 1 && rawTokens >= 1) tokens = 1;

        // With no stored summary the old and new ranks are both the current rank, and the cap flag
        // is true only when raw tokens exceed the per-run maximum before the multiplier.
        return new RaidSnapshot.RunSummary(
            durationSec, biome, stage, diff,
            kills, bossKills, minibossKills, chests, deaths, rescues,
            xpEarned, totalXp, newRank, newRank, xpIntoRank, xpForNext,
            tokens, rankMult, rawTokens > RaidConfig.MAX_TOKENS_PER_RUN.get(), "", "");
    }

    /**
     * Puts the new entry at the front of the run history in the root persistent data and keeps at
     * most MAX_HISTORY_ENTRIES entries, newest first.
     */
    private static void recordRunHistory(ServerPlayer player, RaidSnapshot.RunHistoryEntry entry) {
        // Entries with no earned XP are not stored, which also means a run with zero kills and no
        // stored summary never enters the history.
        if (entry.xpEarned() <= 0) return;
        CompoundTag root = player.getPersistentData();
        // With no existing list a fresh empty one is used, so the first run produces a one-entry
        // history.
        ListTag list = root.m_128425_(TAG_RUN_HISTORY, 9)
            ? root.m_128437_(TAG_RUN_HISTORY, 10) : new ListTag();

        CompoundTag tag = new CompoundTag();
        tag.m_128405_("duration",    entry.durationSeconds());
        tag.m_128359_("biome",    entry.biome());
        tag.m_128359_("stage",    entry.stage());
        tag.m_128405_("diff",        entry.difficultyLevel());
        tag.m_128405_("kills",       entry.kills());
        tag.m_128405_("bossKills",   entry.bossKills());
        tag.m_128405_("minibossKills", entry.minibossKills());
        tag.m_128405_("chests",      entry.chests());
        tag.m_128405_("deaths",      entry.deaths());
        tag.m_128405_("rescues",     entry.rescues());
        tag.m_128405_("xp",          entry.xpEarned());
        tag.m_128405_("tokens",      entry.tokensEarned());
        tag.m_128405_("rank",        entry.rankAfter());

        // The list is rebuilt rather than edited in place: the new entry first, then older entries
        // with positive XP until the cap is reached, so with three stored entries the oldest is
        // dropped.
        ListTag updated = new ListTag();
        updated.add(tag);
        // The loop stops when updated reaches the cap, so at most two older entries are carried
        // over.
        for (int i = 0; i < list.size() && updated.size() < MAX_HISTORY_ENTRIES; i++) {
            CompoundTag existing = list.m_128728_(i);
            if (existing.m_128451_("xp") > 0) updated.add(existing.m_6426_());
        }
        root.m_128365_(TAG_RUN_HISTORY, updated);
    }

    /**
     * Reads history in stored order, newest first, skipping entries with non-positive XP and
     * stopping at the cap; returns an empty list when nothing is stored.
     */
    private static List<RaidSnapshot.RunHistoryEntry> readRunHistory(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        List<RaidSnapshot.RunHistoryEntry> out = new ArrayList<>(MAX_HISTORY_ENTRIES);
        if (!root.m_128425_(TAG_RUN_HISTORY, 9)) return out;
        ListTag list = root.m_128437_(TAG_RUN_HISTORY, 10);
        for (int i = 0; i < list.size() && out.size() < MAX_HISTORY_ENTRIES; i++) {
            CompoundTag t = list.m_128728_(i);
            // Matches the filter in recordRunHistory, so zero-XP entries are never shown.
            if (t.m_128451_("xp") <= 0) continue;
            out.add(new RaidSnapshot.RunHistoryEntry(
                t.m_128451_("duration"), t.m_128461_("biome"), t.m_128461_("stage"),
                t.m_128451_("diff"), t.m_128451_("kills"), t.m_128451_("bossKills"), t.m_128451_("minibossKills"), 
                t.m_128451_("chests"), t.m_128451_("deaths"), t.m_128451_("rescues"),
                t.m_128451_("xp"), t.m_128451_("tokens"), t.m_128451_("rank")));
        }
        return out;
    }

    /**
     * Writes the finished summary under TAG_LAST_SUMMARY_SAVED in the root persistent data,
     * replacing any earlier one; readSavedLastSummary reads the same keys back.
     */
    private static void saveLastSummary(ServerPlayer player, RaidSnapshot.RunSummary s) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("duration",    s.durationSeconds());
        tag.m_128359_("biome",    s.biome());
        tag.m_128359_("stage",    s.stage());
        tag.m_128405_("diff",        s.difficultyLevel());
        tag.m_128405_("kills",       s.kills());
        tag.m_128405_("bossKills",   s.bossKills());
        tag.m_128405_("minibossKills", s.minibossKills());
        tag.m_128405_("chests",      s.chests());
        tag.m_128405_("deaths",      s.deaths());
        tag.m_128405_("rescues",     s.rescues());
        tag.m_128405_("xpEarned",    s.xpEarned());
        tag.m_128405_("totalXp",     s.totalXp());
        tag.m_128405_("oldRank",     s.oldRank());
        tag.m_128405_("newRank",     s.newRank());
        tag.m_128405_("xpIntoRank",  s.xpIntoRank());
        tag.m_128405_("xpForNextRank", s.xpForNextRank());
        tag.m_128405_("tokensEarned",  s.tokensEarned());
        tag.m_128347_("rankMult",   s.rankMultiplier());
        tag.m_128379_("tokenCap",  s.tokenCapReached());
        tag.m_128359_("fakeStat1",  s.fakeStat1());
        tag.m_128359_("fakeStat2",  s.fakeStat2());
        player.getPersistentData().m_128365_(TAG_LAST_SUMMARY_SAVED, tag);
    }

    /**
     * Returns the last saved summary or null when none is stored; xpForNextRank is raised to at
     * least 1 and a non-positive multiplier becomes 1.0.
     */
    @Nullable
    private static RaidSnapshot.RunSummary readSavedLastSummary(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128425_(TAG_LAST_SUMMARY_SAVED, 10)) return null;
        CompoundTag t = root.m_128469_(TAG_LAST_SUMMARY_SAVED);
        return new RaidSnapshot.RunSummary(
            t.m_128451_("duration"), t.m_128461_("biome"), t.m_128461_("stage"),
            t.m_128451_("diff"), t.m_128451_("kills"), t.m_128451_("bossKills"), t.m_128451_("minibossKills"), 
            t.m_128451_("chests"), t.m_128451_("deaths"), t.m_128451_("rescues"),
            t.m_128451_("xpEarned"), t.m_128451_("totalXp"), t.m_128451_("oldRank"), t.m_128451_("newRank"),
            t.m_128451_("xpIntoRank"), Math.max(1, t.m_128451_("xpForNextRank")),
            t.m_128451_("tokensEarned"), t.m_128459_("rankMult") > 0 ? t.m_128459_("rankMult") : 1.0,
            t.m_128471_("tokenCap"), t.m_128461_("fakeStat1"), t.m_128461_("fakeStat2"));
    }

    /**
     * Collects everything the HUD and chat views show into one RaidSnapshot: live run counters,
     * rank progress, token estimate, vaulted coins, lifetime stats, dungeon labels, active events,
     * history and last summary.
     */
    public static RaidSnapshot readSnapshot(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag data = getPrimaryRaidData(player);

        // The in-raid flag may sit in either the chosen raid tag or the root tag, so both are
        // checked.
        boolean inRaid       = data.m_128471_(RaidConfig.KEY_IN_RAID.get())
                               || root.m_128471_(RaidConfig.KEY_IN_RAID.get());
        boolean inDungeonDim = player.m_9236_().m_46472_().m_135782_().toString()
                               .equals(RaidConfig.DUNGEON_DIMENSION.get());

        int runKills      = Math.max(0, data.m_128451_(RaidConfig.KEY_KILLS.get()));
        int runChests     = Math.max(0, data.m_128451_(RaidConfig.KEY_CHESTS.get()));
        int bossKills     = Math.max(0, data.m_128451_("raidBossKills"));
        int minibossKills = Math.max(0, data.m_128451_("raidMinibossKills"));
        int scorePenalty  = Math.max(0, data.m_128451_("raidScorePenalty"));
        int killMultBonus = Math.max(0, data.m_128451_("killMultiplierBonus"));
        int runElapsedSeconds = 0;
        // Elapsed time is only shown while in a raid or in the dungeon dimension; the start time
        // is looked for in the raid tag first, then the root tag.
        if (inRaid || inDungeonDim) {
            long startMs = readTimestampMs(data, "raidStartTime");
            if (startMs <= 0L) startMs = readTimestampMs(root, "raidStartTime");
            if (startMs > 0L) runElapsedSeconds = (int) Math.max(0L, (System.currentTimeMillis() - startMs) / 1000L);
        }
        int totalXp       = Math.max(0, data.m_128451_(RaidConfig.KEY_TOTAL_XP.get()));
        int rank          = Math.max(0, data.m_128451_(RaidConfig.KEY_RANK.get()));

        int baseXp        = RaidConfig.BASE_XP_PER_RANK.get();
        int xpFloor       = (int) Math.min(Integer.MAX_VALUE, (long) baseXp * rank * (rank + 1) / 2L);
        int xpForNextRank = (int) Math.min(Integer.MAX_VALUE, (long) baseXp * (rank + 1));
        int xpIntoRank    = Math.max(0, Math.min(xpForNextRank, totalXp - xpFloor));
        // Same rank curve and multiplier as buildExitSummary, so the HUD estimate and the final
        // summary agree for the same counters.
        double tokenBonus = 1.0 + (rank * RaidConfig.TOKEN_BONUS_PER_RANK.get());

        // Unlike buildExitSummary the sum is stored before clamping; the next line floors it at 0,
        // giving the same result.
        int totalScore = runKills * RaidConfig.KILL_SCORE_WEIGHT.get()
                       + bossKills * RaidConfig.BOSS_SCORE_WEIGHT.get()
                       + minibossKills * RaidConfig.MINIBOSS_SCORE_WEIGHT.get()
                       + killMultBonus
                       - scorePenalty;
        totalScore = Math.max(0, totalScore);
        int rawTokens = totalScore / RaidConfig.SCORE_PER_TOKEN.get();
        if (rawTokens < 1 && runKills > 5) rawTokens = 1;
        // Estimated tokens for the current run follow the same floor, multiplier, cap and
        // minimum-one rules as the exit summary.
        int estimatedTokens = Math.min((int) Math.floor(rawTokens * tokenBonus), RaidConfig.MAX_TOKENS_PER_RUN.get());
        if (estimatedTokens < 1 && rawTokens >= 1) estimatedTokens = 1;

        String coinId = RaidConfig.RAID_COIN_ID.get();
        // Vaulted coins of the configured coin id are read from the root tag.
        long vaultedLong = readVaultedCoins(root, coinId);
        // When the raid data is a separate tag its vault is added too; the long sum is clamped so
        // it fits the int field.
        if (data != root) vaultedLong += readVaultedCoins(data, coinId);
        int vaultedRaidCoins = (int) Math.min(vaultedLong, Integer.MAX_VALUE);

        int runsCompleted = Math.max(0, data.m_128451_(RaidConfig.KEY_RUNS_COMPLETED.get()));
        int lifetimeKills = Math.max(0, data.m_128451_(RaidConfig.KEY_LIFETIME_KILLS.get()));
        int tokensEarned  = Math.max(0, data.m_128451_(RaidConfig.KEY_TOKENS_EARNED.get()));
        int totalDeaths   = Math.max(0, data.m_128451_(RaidConfig.KEY_TOTAL_DEATHS.get()));
        int bestKillRun   = Math.max(0, data.m_128451_(RaidConfig.KEY_BEST_KILL_RUN.get()));

        // The reflected state is read fresh for each snapshot; without it the labels come from the
        // room and stage keys in the raid data.
        LrddState lrdd = readLrddState();
        String biome, stage;
        int difficultyLevel = 0;
        if (lrdd != null) {
            biome           = formatBiome(lrdd.biome(), data);
            stage           = formatStage(lrdd.stage());
            difficultyLevel = Math.max(0, lrdd.difficultyLevel());
        } else {
            biome = readFlexibleLabel(data, RaidConfig.KEY_ROOM.get(),  "Dungeon");
            stage = readFlexibleLabel(data, RaidConfig.KEY_STAGE.get(), "Stage 1");
        }

        // Reading active events also starts or clears the per-player timers in ROOM_EVENT_TIMERS
        // and MULTIPLIER_END_TICKS.
        List<RaidSnapshot.ActiveEvent> activeEvents = readActiveEvents(player, data);
        List<RaidSnapshot.RunHistoryEntry> runHistory = readRunHistory(player);
        RaidSnapshot.RunSummary lastSummary = readSavedLastSummary(player);

        return new RaidSnapshot(
            inRaid, inDungeonDim,
            runKills, runChests, estimatedTokens, vaultedRaidCoins,
            runElapsedSeconds, rank, totalXp, xpIntoRank, xpForNextRank, tokenBonus,
            runsCompleted, lifetimeKills, tokensEarned, totalDeaths, bestKillRun,
            biome, stage, difficultyLevel, activeEvents, runHistory, lastSummary);
    }

    /**
     * Reads a millisecond timestamp stored as any numeric type; floating values are truncated to
     * long, and a missing key gives 0, which callers treat as unknown.
     */
    private static long readTimestampMs(CompoundTag tag, String key) {
        if (!tag.m_128441_(key)) return 0L;
        byte type = tag.m_128435_(key);
        // 6 = double, 5 = float
        if (type == 6 || type == 5) return (long) tag.m_128459_(key);
        return tag.m_128454_(key);
    }

    /**
     * Reads a label that may be stored as text or as a whole number: " Crypt " gives "Crypt", 3
     * gives "3", and blank text, a number of 0 or less, or any other type gives the fallback.
     */
    private static String readFlexibleLabel(CompoundTag data, String key, String fallback) {
        if (!data.m_128441_(key)) return fallback;
        byte type = data.m_128435_(key);
        // 8 = string; 3, 4, 2, 1 = int, long, short, byte
        if (type == 8) {
            String value = data.m_128461_(key).trim();
            return value.isEmpty() ? fallback : value;
        }
        // Numeric labels are read as long so every integer width is accepted before conversion to
        // text.
        if (type == 3 || type == 4 || type == 2 || type == 1) {
            long num = data.m_128454_(key);
            return num > 0L ? String.valueOf(num) : fallback;
        }
        return fallback;
    }

    /**
     * Gathers the HUD event list from three sources in order: the current room event, the kill
     * multiplier flag and a configurable list of named timed events. Entries with no remaining
     * time are left out.
     */
    private static List<RaidSnapshot.ActiveEvent> readActiveEvents(ServerPlayer player, CompoundTag data) {
        List<RaidSnapshot.ActiveEvent> events = new ArrayList<>();
        long gameTime = player.m_9236_().m_46467_();
        UUID uuid     = player.m_20148_();

        String roomEventId = data.m_128461_("activeRoomEvent").trim();
        if (!roomEventId.isEmpty()) {
            RoomEventMeta meta = KNOWN_ROOM_EVENTS.getOrDefault(roomEventId,
                new RoomEventMeta(prettifyId(roomEventId), DEFAULT_EVENT_COLOR, 1200));
            // The room event countdown runs on game ticks from the first time this id is seen for
            // the player, since the data only holds the id.
            TrackedEvent tracked = ROOM_EVENT_TIMERS.get(uuid);
            // A new or different event id restarts the timer; the same id keeps its original end
            // tick, so repeated snapshots count down.
            if (tracked == null || !tracked.id().equals(roomEventId)) {
                tracked = new TrackedEvent(roomEventId, gameTime + meta.durationTicks());
                ROOM_EVENT_TIMERS.put(uuid, tracked);
            }
            // Ticks are turned into seconds and rounded up: 21 ticks left shows 2 s, and 0 or
            // fewer hides the event even though the id is still set.
            int remSec = (int) Math.ceil(Math.max(0L, tracked.endTick() - gameTime) / 20.0);
            if (remSec > 0) events.add(new RaidSnapshot.ActiveEvent(meta.displayName(), remSec, meta.colorRgb()));
        } else {
            ROOM_EVENT_TIMERS.remove(uuid);
        }

        // The kill multiplier has no stored end time, so its timer is fixed at 900 ticks (45 s)
        // from the first snapshot that sees the flag.
        if (data.m_128471_("killMultiplierActive")) {
            // computeIfAbsent keeps the first end tick, so later snapshots do not extend the 45 s
            // window while the flag stays on.
            long endTick = MULTIPLIER_END_TICKS.computeIfAbsent(uuid, k -> gameTime + 900L);
            int remSec = (int) Math.ceil(Math.max(0L, endTick - gameTime) / 20.0);
            if (remSec > 0) events.add(new RaidSnapshot.ActiveEvent("Kill Multiplier x2", remSec, 0xFFAA00));
        } else {
            MULTIPLIER_END_TICKS.remove(uuid);
        }

        // Each list entry needs a non-blank name; its time comes from an absolute endTick when
        // present, else from a seconds count.
        String listKey = RaidConfig.KEY_ACTIVE_EVENTS.get();
        if (data.m_128425_(listKey, 9)) {
            ListTag list = data.m_128437_(listKey, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                String name = entry.m_128461_("name").trim();
                if (name.isEmpty()) continue;
                int remainingSec;
                // endTick is only used when stored as a long (type 4); an int-typed endTick falls
                // through to the seconds field.
                if (entry.m_128425_("endTick", 4)) {
                    long ticksLeft = entry.m_128454_("endTick") - gameTime;
                    remainingSec = (int) Math.ceil(Math.max(0L, ticksLeft) / 20.0);
                } else {
                    remainingSec = Math.max(0, entry.m_128451_("seconds"));
                }
                // Expired or zero-length entries are skipped rather than shown at 0 s.
                if (remainingSec <= 0) continue;
                int color = parseHexColor(entry.m_128461_("color"), DEFAULT_EVENT_COLOR);
                events.add(new RaidSnapshot.ActiveEvent(name, remainingSec, color));
            }
        }

        return events;
    }

    /**
     * Turns an id into title case words: "frozen-dungeon" becomes "Frozen Dungeon". Empty parts
     * from doubled separators are skipped and only the first letter of each part is changed.
     */
    private static String prettifyId(String id) {
        String[] parts = id.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // If the id has only separators, like "__", the original id is returned instead of an
        // empty label.
        return sb.isEmpty() ? id : sb.toString();
    }

    /**
     * Parses an RGB hex string with or without '#': "#FFAA00" gives 0xFFAA00. Eight-digit values
     * above the int range fail to parse and give the fallback; smaller ones are masked to their
     * low 24 bits.
     */
    private static int parseHexColor(String hex, int fallback) {
        if (hex == null || hex.isBlank()) return fallback;
        try { return Integer.parseInt(hex.trim().replace("#", ""), 16) & 0xFFFFFF; }
        catch (NumberFormatException ignored) { return fallback; }
    }

    /**
     * Builds a fresh snapshot on each call, so every packet reflects the data at send time.
     */
    public static void syncToPlayer(ServerPlayer player, RaidSyncS2CPacket.SyncMode mode) {
        RadNetwork.sendTo(player, new RaidSyncS2CPacket(readSnapshot(player), mode));
    }

    /**
     * Sends an UPDATE on every call while the player is in a raid or in the dungeon dimension, and
     * one last UPDATE when they leave so the client can hide the HUD.
     */
    public static void tickHudSync(ServerPlayer player) {
        CompoundTag data = getPrimaryRaidData(player);
        boolean inRaid = data.m_128471_(RaidConfig.KEY_IN_RAID.get())
                     || player.getPersistentData().m_128471_(RaidConfig.KEY_IN_RAID.get());
        boolean inDungeonDim = isDungeonDimension(player);

        UUID id = player.m_20148_();
        // The dimension check here uses the cached id, whereas readSnapshot compares dimension
        // strings.
        if (inRaid || inDungeonDim) {
            ACTIVE_HUD_PLAYERS.add(id);
            syncToPlayer(player, RaidSyncS2CPacket.SyncMode.UPDATE);
        } else if (ACTIVE_HUD_PLAYERS.remove(id)) {
            ROOM_EVENT_TIMERS.remove(id);
            MULTIPLIER_END_TICKS.remove(id);
            syncToPlayer(player, RaidSyncS2CPacket.SyncMode.UPDATE);
        }
    }

    /**
     * Drops all per-player entries so nothing lingers in the static maps after logout; a queued
     * exit summary for this player is discarded.
     */
    public static void onPlayerLogout(ServerPlayer player) {
        UUID id = player.m_20148_();
        ACTIVE_HUD_PLAYERS.remove(id);
        PENDING_EXITS.remove(id);
        ROOM_EVENT_TIMERS.remove(id);
        MULTIPLIER_END_TICKS.remove(id);
    }

    /**
     * Returns the stored coin count for coinId from the holder's cloudVault compound, or 0 when
     * the vault or coin is absent; negative counts read as 0.
     */
    private static long readVaultedCoins(CompoundTag holder, String coinId) {
        if (!holder.m_128425_("cloudVault", 10)) return 0L;
        CompoundTag vault = holder.m_128469_("cloudVault");
        // 99 = any numeric tag type
        return vault.m_128425_(coinId, 99) ? Math.max(0L, vault.m_128454_(coinId)) : 0L;
    }

    // -------------------------------------------------------------------------
    // Public getters
    // -------------------------------------------------------------------------

    /**
     * Cached ResourceLocation for the configured dungeon dimension; re-parsed
     * only when the configured string changes. Null if the string is invalid.
     */
    private static ResourceLocation dungeonDimId;
    private static String dungeonDimRaw = "";

    /**
     * Compares the player's dimension with the configured one, parsing the config string only when
     * it differs from the last parsed text.
     */
    public static boolean isDungeonDimension(ServerPlayer player) {
        String raw = RaidConfig.DUNGEON_DIMENSION.get();
        // dungeonDimRaw starts empty, so the first call parses unless the configured value is
        // empty, in which case the id stays null and the check is false.
        if (!raw.equals(dungeonDimRaw)) {
            dungeonDimRaw = raw;
            dungeonDimId  = ResourceLocation.m_135820_(raw);
        }
        // A null id means the configured string did not parse, and no player is then treated as in
        // the dungeon dimension.
        return dungeonDimId != null && dungeonDimId.equals(player.m_9236_().m_46472_().m_135782_());
    }

    public static boolean hasPendingExits() {
        return !PENDING_EXITS.isEmpty();
    }

    public static boolean isHudActive(UUID playerId) {
        return ACTIVE_HUD_PLAYERS.contains(playerId);
    }

    public static String stats() {
        return "hudPlayers=" + ACTIVE_HUD_PLAYERS.size() + " pendingExits=" + PENDING_EXITS.size()
            + " roomEventTimers=" + ROOM_EVENT_TIMERS.size() + " multipliers=" + MULTIPLIER_END_TICKS.size();
    }

    /**
     * Empties all per-player maps at once; player data tags are not touched.
     */
    public static void clearState() {
        ACTIVE_HUD_PLAYERS.clear();
        PENDING_EXITS.clear();
        ROOM_EVENT_TIMERS.clear();
        MULTIPLIER_END_TICKS.clear();
    }

    /**
     * Carries raid keys from an old player data tag to a new one. The fixed keys overwrite the
     * target, while other keys starting with "raid" are copied only when the target lacks them.
     */
    public static void copyPersistentData(CompoundTag oldData, CompoundTag newData) {
        String[] keys = {
            TAG_RUN_HISTORY, TAG_LAST_SUMMARY_SAVED,
            RaidConfig.KEY_IN_RAID.get(), RaidConfig.KEY_KILLS.get(), RaidConfig.KEY_CHESTS.get(),
            RaidConfig.KEY_TOTAL_XP.get(), RaidConfig.KEY_RANK.get(),
            RaidConfig.KEY_RUNS_COMPLETED.get(), RaidConfig.KEY_LIFETIME_KILLS.get(),
            RaidConfig.KEY_TOKENS_EARNED.get(), RaidConfig.KEY_TOTAL_DEATHS.get(),
            RaidConfig.KEY_BEST_KILL_RUN.get(), RaidConfig.KEY_ROOM.get(), RaidConfig.KEY_STAGE.get(),
            RaidConfig.KEY_ACTIVE_EVENTS.get(),
            "raidBossKills", "raidMinibossKills", "raidScorePenalty", "raidStartTime", "activeRoomEvent",
            "killMultiplierActive", "killMultiplierBonus", "raidDimension",
            "statBestTime", "raidDeaths", "raidRescues"
        };
        // Keys missing from the old tag are skipped, so the new tag keeps its own value for them.
        for (String key : keys) copyKey(oldData, newData, key);
        // This second pass picks up raid-prefixed keys not listed above without replacing anything
        // the first pass or the new tag already set.
        for (String key : oldData.m_128431_()) {
            if (key.startsWith("raid") && !newData.m_128441_(key)) copyKey(oldData, newData, key);
        }
    }

    /**
     * Copies one key when present in the source; a null tag under a present key is skipped.
     */
    private static void copyKey(CompoundTag from, CompoundTag to, String key) {
        if (from.m_128441_(key)) {
            Tag tag = from.m_128423_(key);
            if (tag != null) to.m_128365_(key, tag.m_6426_());
        }
    }

    /**
     * Prints to the player whether KubeJS raid data and the reflected dungeon state were found,
     * with a few raw counters and the stored history size.
     */
    public static void sendDebugInfo(ServerPlayer player) {
        CompoundTag kjs = getKubeJsNativeData(player);
        LrddState lrdd  = readLrddState();
        player.m_213846_(Component.m_237113_("§6[RAID DEBUG] §7KubeJS native tag: "
            + (kjs != null ? "§aFOUND (" + kjs.m_128431_().size() + " keys)" : "§cNOT FOUND")));
        if (kjs != null) {
            player.m_213846_(Component.m_237113_("§7inRaid=§e" + kjs.m_128471_("inRaid")
                + " §7kills=§e" + kjs.m_128451_("raidKills")
                + " §7totalXP=§e" + kjs.m_128451_("raidTotalXP")
                + " §7rank=§e" + kjs.m_128451_("raidRank")));
        }
        player.m_213846_(Component.m_237113_("§7DungeonController: " + (lrdd != null
            ? "§aFOUND §7(stage=§e" + lrdd.stage() + " §7biome=§e" + lrdd.biome()
              + " §7diff=§e" + lrdd.difficultyLevel() + "§7)"
            : "§cNOT FOUND")));
        player.m_213846_(Component.m_237113_("§7Run History stored: §e" + readRunHistory(player).size() + " / " + MAX_HISTORY_ENTRIES));
    }

    /**
     * Prints a profile built from a fresh snapshot: rank, XP progress, token bonus and lifetime
     * stats, plus a line for the current run only while the snapshot reports the HUD as active.
     */
    public static void sendChatStatus(ServerPlayer player) {
        RaidSnapshot s = readSnapshot(player);
        // US grouping gives "12,345" for 12345, and the bonus is shown with two decimals, like
        // "x1.50".
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        String bonusStr = String.format(Locale.US, "x%.2f", s.tokenBonus());
        player.m_213846_(Component.m_237113_("§7--- §6§l[RAIDER PROFILE] §7---"));
        player.m_213846_(Component.m_237113_("§7Name: §f" + player.m_6302_()));
        player.m_213846_(Component.m_237113_("§7Rank: §e" + s.rank()));
        player.m_213846_(Component.m_237113_("§7Total XP: §f" + nf.format(s.totalXp())
            + " §8(" + nf.format(s.xpRemainingToNextRank()) + " XP to Rank " + (s.rank() + 1) + ")"));
        player.m_213846_(Component.m_237113_("§7Progress: §e" + s.rankProgressPercent()
            + "% §8| §e" + nf.format(s.xpIntoRank()) + " §7/ §6" + nf.format(s.xpForNextRank())));
        player.m_213846_(Component.m_237113_("§7Token Bonus: §f" + bonusStr));
        player.m_213846_(Component.m_237113_("§8---"));
        player.m_213846_(Component.m_237113_("§7Runs Completed: §f" + nf.format(s.runsCompleted())));
        player.m_213846_(Component.m_237113_("§7Lifetime Kills: §f" + nf.format(s.lifetimeKills())));
        player.m_213846_(Component.m_237113_("§7Tokens Earned: §f" + nf.format(s.tokensEarned())));
        player.m_213846_(Component.m_237113_("§7Total Deaths: §f" + nf.format(s.totalDeaths())));
        player.m_213846_(Component.m_237113_("§7Best Kill Run: §f" + nf.format(s.bestKillRun()) + " kills"));
        // The active-run line uses the stage, biome and difficulty labels resolved in
        // readSnapshot.
        if (s.isHudActive()) {
            player.m_213846_(Component.m_237113_("§8---"));
            player.m_213846_(Component.m_237113_("§aActive Run: §f" + s.stage() + " §8• §f" + s.biome()
                + " §8• §7Diff §e" + s.difficultyLevel() + " §8(§c" + s.runKills() + " kills§8, §6" + s.runChests() + " chests§8)"));
        }
        player.m_213846_(Component.m_237113_("§7------------------------"));
    }
}
