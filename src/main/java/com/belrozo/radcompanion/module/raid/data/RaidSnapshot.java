/*
 * Holds one immutable view of a player's raid state, with nested records for active events,
 * history rows and an optional end-of-run summary. It also adds derived helpers so display code
 * need not repeat the arithmetic. The progress helpers guard against a zero or negative
 * xpForNextRank and clamp to 0–100. formatTimer turns a seconds count into a minutes:seconds
 * label.
 */
package com.belrozo.radcompanion.module.raid.data;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Immutable snapshot of raid state sent to the client each sync.
 * Contains current player run info, rank/XP info, aggregate stats,
 * biome/stage/difficulty, active events, run history, and
 * the last completed run summary (if any).
 */
public record RaidSnapshot(
        boolean inRaid,
        boolean inDungeonDim,
        int runKills,
        int runChests,
        int estimatedTokens,
        int vaultedRaidCoins,
        int runElapsedSeconds,
        int rank,
        int totalXp,
        int xpIntoRank,
        int xpForNextRank,
        double tokenBonus,
        int runsCompleted,
        int lifetimeKills,
        int tokensEarned,
        int totalDeaths,
        int bestKillRun,
        String biome,
        String stage,
        int difficultyLevel,
        List<ActiveEvent> activeEvents,
        List<RunHistoryEntry> runHistory,
        @Nullable RunSummary lastSummary
) {

    /** A currently-active zone event. */
    public record ActiveEvent(String name, int remainingSeconds, int colorRgb) {}

    /** A completed run entry in the history panel. */
    public record RunHistoryEntry(
            int durationSeconds,
            String biome,
            String stage,
            int difficultyLevel,
            int kills,
            int bossKills,
            int minibossKills,
            int chests,
            int deaths,
            int rescues,
            int xpEarned,
            int tokensEarned,
            int rankAfter
    ) {}

    /** Detailed end-of-run summary. */
    public record RunSummary(
            int durationSeconds,
            String biome,
            String stage,
            int difficultyLevel,
            int kills,
            int bossKills,
            int minibossKills,
            int chests,
            int deaths,
            int rescues,
            int xpEarned,
            int totalXp,
            int oldRank,
            int newRank,
            int xpIntoRank,
            int xpForNextRank,
            int tokensEarned,
            double rankMultiplier,
            boolean tokenCapReached,
            String fakeStat1,
            String fakeStat2
    ) {
        /**
         * Strictly greater, so an unchanged or lower rank reports false.
         */
        public boolean rankedUp() {
            return newRank > oldRank;
        }

        /**
         * Same rule as the top-level helper, applied to the summary's own XP fields. For example,
         * 375 into a 1500-XP rank gives 375 * 100.0 / 1500 = 25.0, floored to 25. Multiplying by
         * 100.0 keeps the math in double, so large XP values cannot overflow int before dividing.
         */
        public int rankProgressPercent() {
            if (xpForNextRank <= 0) return 0;
            return Math.min(100, Math.max(0, (int) Math.floor(xpIntoRank * 100.0 / xpForNextRank)));
        }
    }

    /**
     * True if either flag is set, so being in the dungeon dimension without an active run still
     * counts as HUD-active.
     */
    public boolean isHudActive() {
        return inRaid || inDungeonDim;
    }

    /**
     * Clamped at zero, so when xpIntoRank exceeds xpForNextRank the result is 0, not negative.
     */
    public int xpRemainingToNextRank() {
        return Math.max(0, xpForNextRank - xpIntoRank);
    }

    /**
     * Returns 0 instead of dividing when the next-rank requirement is zero or negative. Results
     * past 100%, such as 1800 of 1500, are capped at 100.
     */
    public int rankProgressPercent() {
        if (xpForNextRank <= 0) return 0;
        return Math.min(100, Math.max(0, (int) Math.floor(xpIntoRank * 100.0 / xpForNextRank)));
    }

    /**
     * Negative input is treated as 0, and minutes never roll into hours. For example, 3725 s gives
     * 62:05 and 6000 s gives 100:00, because %02d only pads and never truncates.
     */
    public static String formatTimer(int totalSeconds) {
        int clamped = Math.max(0, totalSeconds);
        int mins = clamped / 60;
        int secs = clamped % 60;
        return String.format("%02d:%02d", mins, secs);
    }
}
