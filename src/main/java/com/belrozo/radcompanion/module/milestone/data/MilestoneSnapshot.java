/*
 * Carries milestone and rank definitions plus one player's progress as a single record, and splits
 * it into two wire halves. encodeDefs and decodeDefs move only the three definition lists.
 * encodeProgress and decodeProgress move only the runtime fields. Each decoder fills the other
 * half with empties, so a full view comes from calling withDefsOf on a progress snapshot, passing
 * a definitions snapshot. The query methods then compare totalPoints against the rank list and
 * check the sets to answer rank, reward and mastery questions, always walking lists in their
 * stored order.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Immutable, client-side view of the milestone road.
 *
 * <p>Definitions ({@link MilestoneDefinition}, {@link RankDefinition},
 * {@link CategoryMasteryDefinition}) and the player's runtime progress are encoded separately:
 * {@link #encodeDefs(FriendlyByteBuf)} writes the definition lists, {@link #encodeProgress}
 * writes the fields that change at runtime (player unlocks, timestamps, claimed ranks,
 * mastered categories, points, cosmetic, toggles). {@link #withDefsOf} joins the two halves.</p>
 */
public record MilestoneSnapshot(
        List<MilestoneDefinition> milestones,
        List<RankDefinition> ranks,
        List<CategoryMasteryDefinition> masteries,
        Set<String> unlockedMilestones,
        /** Unlock timestamp keyed by milestone id. Absent entries = no timestamp recorded. */
        Map<String, Long> unlockedTimestamps,
        Set<String> claimedRanks,
        Set<String> masteredCategories,
        int totalPoints,
        String activeCosmetic,
        boolean cosmeticEnabled,
        boolean cosmeticSubtle
) {

    /**
     * Empty view with no definitions, zero points, and cosmetic "none" with both toggles true.
     * Masteries are set to CategoryMasteryDefinition.defaults() rather than an empty list, so
     * masteryFor has real entries to scan.
     */
    public static final MilestoneSnapshot EMPTY = new MilestoneSnapshot(
            List.of(), List.of(), CategoryMasteryDefinition.defaults(),
            Set.of(), Map.of(), Set.of(), Set.of(), 0,
            "none", true, true);

    // ---- Encode -----------------------------------------------------------------------

    /** Encode static definitions only. */
    public void encodeDefs(FriendlyByteBuf buf) {
        // Each list is prefixed with its size so decodeDefs knows how many entries to read. The
        // three lists must stay in milestone, rank, mastery order to match the decoder.
        buf.m_130130_(milestones.size());
        for (MilestoneDefinition m : milestones) m.encode(buf);
        buf.m_130130_(ranks.size());
        for (RankDefinition r : ranks) r.encode(buf);
        buf.m_130130_(masteries.size());
        for (CategoryMasteryDefinition cm : masteries) cm.encode(buf);
    }

    /** Encode the player-runtime fields only. */
    public void encodeProgress(FriendlyByteBuf buf) {
        // Field order and string bounds here (128, 128, 64, 32, 64) must mirror decodeProgress
        // exactly, because the reader has nothing else to resync on.
        buf.m_130130_(unlockedMilestones.size());
        for (String id : unlockedMilestones) BoundedBuf.writeUtf(buf, id, 128);
        buf.m_130130_(unlockedTimestamps.size());
        for (Map.Entry<String, Long> e : unlockedTimestamps.entrySet()) {
            BoundedBuf.writeUtf(buf, e.getKey(), 128);
            // A null timestamp goes out as 0. decodeProgress drops non-positive values, so such an
            // entry still counts toward the written size but vanishes on the receiving side.
            buf.writeLong(e.getValue() != null ? e.getValue() : 0L);
        }
        buf.m_130130_(claimedRanks.size());
        for (String id : claimedRanks) BoundedBuf.writeUtf(buf, id, 64);
        buf.m_130130_(masteredCategories.size());
        for (String id : masteredCategories) BoundedBuf.writeUtf(buf, id, 32);
        buf.m_130130_(totalPoints);
        // A null cosmetic is sent as "none", the same default used by the decoders and by storage,
        // so the receiver never reads null here.
        BoundedBuf.writeUtf(buf, activeCosmetic != null ? activeCosmetic : "none", 64);
        buf.writeBoolean(cosmeticEnabled);
        buf.writeBoolean(cosmeticSubtle);
    }

    // ---- Decode -----------------------------------------------------------------------

    /** Decode the static-definitions half. Player-runtime fields come back empty / zero. */
    public static MilestoneSnapshot decodeDefs(FriendlyByteBuf buf) {
        int mCount = buf.m_130242_();
        // The initial capacity is capped at 4096 (256 and 64 for the other lists), so a large
        // count does not size the list up front. The loop still reads exactly mCount entries, and
        // the list grows as needed.
        List<MilestoneDefinition> ms = new ArrayList<>(Math.min(mCount, 4096));
        for (int i = 0; i < mCount; i++) ms.add(MilestoneDefinition.decode(buf));
        int rCount = buf.m_130242_();
        List<RankDefinition> rs = new ArrayList<>(Math.min(rCount, 256));
        for (int i = 0; i < rCount; i++) rs.add(RankDefinition.decode(buf));
        int cmCount = buf.m_130242_();
        List<CategoryMasteryDefinition> cms = new ArrayList<>(Math.min(cmCount, 64));
        for (int i = 0; i < cmCount; i++) cms.add(CategoryMasteryDefinition.decode(buf));
        // Runtime fields take the same defaults as EMPTY, while masteries come from the stream
        // rather than from defaults().
        return new MilestoneSnapshot(ms, rs, cms,
                Set.of(), Map.of(), Set.of(), Set.of(), 0, "none", true, true);
    }

    /** Decode the player-runtime half. Static definitions come back empty. */
    public static MilestoneSnapshot decodeProgress(FriendlyByteBuf buf) {
        int uCount = buf.m_130242_();
        // LinkedHashSet keeps the order the ids were sent in and silently collapses duplicate ids.
        Set<String> unlocked = new LinkedHashSet<>();
        for (int i = 0; i < uCount; i++) unlocked.add(buf.m_130136_(128));
        int tsCount = buf.m_130242_();
        Map<String, Long> timestamps = new LinkedHashMap<>();
        for (int i = 0; i < tsCount; i++) {
            String k = buf.m_130136_(128);
            long v = buf.readLong();
            // Zero or negative times are still read, which keeps the stream aligned, but they are
            // not stored, so unlockedAt later reports 0 for those ids.
            if (v > 0L) timestamps.put(k, v);
        }
        int cCount = buf.m_130242_();
        Set<String> claimed = new LinkedHashSet<>();
        for (int i = 0; i < cCount; i++) claimed.add(buf.m_130136_(64));
        int mcCount = buf.m_130242_();
        Set<String> mastered = new LinkedHashSet<>();
        for (int i = 0; i < mcCount; i++) mastered.add(buf.m_130136_(32));
        int pts = buf.m_130242_();
        String cos = buf.m_130136_(64);
        boolean cosEn = buf.readBoolean();
        boolean cosSub = buf.readBoolean();
        // Masteries come back as an empty list here, not defaults(). masteryFor on this snapshot
        // alone falls through to the default entry until withDefsOf supplies definitions.
        return new MilestoneSnapshot(List.of(), List.of(), List.of(),
                unlocked, timestamps, claimed, mastered, pts, cos, cosEn, cosSub);
    }

    /**
     * A fresh snapshot whose player-runtime fields come from {@code this} and whose static
     * definitions come from {@code defs}. Keeps this snapshot's masteries when {@code defs}
     * carries none.
     */
    public MilestoneSnapshot withDefsOf(MilestoneSnapshot defs) {
        // Example: this is a decodeProgress result with empty masteries, and defs came from
        // decodeDefs with three masteries, so those three are used. If defs also had none, this
        // snapshot's own list, here empty, is kept.
        return new MilestoneSnapshot(defs.milestones, defs.ranks, defs.masteries.isEmpty() ? this.masteries : defs.masteries,
                unlockedMilestones, unlockedTimestamps, claimedRanks, masteredCategories,
                totalPoints, activeCosmetic, cosmeticEnabled, cosmeticSubtle);
    }

    /** Timestamp the player unlocked the given milestone, or {@code 0} if none is recorded. */
    public long unlockedAt(String milestoneId) {
        // Zero doubles as "not recorded" because neither the decoder nor storage ever keeps a
        // non-positive time.
        return unlockedTimestamps.getOrDefault(milestoneId, 0L);
    }

    /** Returns the mastery definition for a category, or the first default if absent. */
    public CategoryMasteryDefinition masteryFor(MilestoneCategory cat) {
        // Linear scan in list order; if several entries share a category, the first one wins.
        for (CategoryMasteryDefinition cm : masteries) {
            if (cm.category() == cat) return cm;
        }
        // The fallback is the first default regardless of its category, so the result alone does
        // not show that cat had no definition.
        return CategoryMasteryDefinition.defaults().get(0);
    }

    public boolean isCategoryMastered(MilestoneCategory cat) {
        // Compares against the category's serializedName, since masteredCategories holds those
        // strings. A null category reports false.
        return cat != null && masteredCategories.contains(cat.serializedName());
    }

    /** Returns the number of reached ranks with a claimable reward that is not yet claimed. */
    public int unclaimedRankRewardCount() {
        int count = 0;
        for (RankDefinition r : ranks) {
            // A rank counts when it is reached, carries coin or XP, and its id is absent from
            // claimedRanks. Example: totalPoints 150 and ranks at 0, 100 and 200, where only the
            // 100 and 200 ranks reward and none is claimed. Only the 100 rank counts, giving 1.
            if (totalPoints >= r.minPoints() && r.hasClaimableReward() && !claimedRanks.contains(r.id())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the last rank whose threshold the player's total points reach, the first rank
     * if none is reached, or {@code null} if there are no ranks.
     */
    public RankDefinition currentRank() {
        if (ranks.isEmpty()) return null;
        // Starts at the first rank so a player below every threshold still gets one. Example: with
        // thresholds 100 and 200, 50 points gives the 100 rank, 150 gives the 100 rank, and 250
        // gives the 200 rank. Later entries override earlier ones, so the result is the highest
        // rank only when the list is sorted by ascending minPoints.
        RankDefinition best = ranks.get(0);
        for (RankDefinition r : ranks) {
            if (totalPoints >= r.minPoints()) best = r;
        }
        return best;
    }

    /** Returns the first rank above the player's total points, or {@code null} if there is none. */
    public RankDefinition nextRank() {
        for (RankDefinition r : ranks) {
            // With thresholds 0, 100 and 200, 150 points returns the 200 rank. At exactly 200 or
            // more the comparison is strict, so the method returns null.
            if (r.minPoints() > totalPoints) return r;
        }
        return null;
    }
}
