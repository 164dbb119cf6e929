/*
 * Carries the values MonitorSampler gathers: server tick stats, nearby counts, per-dimension rows,
 * ranked hotspot and mod lists, enabled module ids, and an AdminTelemetry block. The nested
 * records are the row types of those lists. empty() gives the neutral snapshot the sampler returns
 * when it has no server.
 */
package com.belrozo.radcompanion.module.monitor.data;

import java.util.List;

/**
 * Immutable point-in-time metrics snapshot.
 *
 * <p>Every field is always populated for any viewer. The {@code admin}
 * telemetry block is only meaningful when {@link #hasAdminData} is {@code true},
 * i.e. the viewer is a configured admin; {@link MonitorSampler} leaves it empty
 * otherwise.
 */
public record MonitorSnapshot(
        double meanMspt,
        double p95Mspt,
        double tps,
        int serverTickSpikes,
        int totalLoadedChunks,
        int nearbyEntitiesTotal,
        int nearbyHostiles,
        int nearbyBlockEntitiesTotal,
        List<DimensionMetric> dimensions,
        List<HotspotEntry> topEntities,
        List<HotspotEntry> topBlockEntities,
        List<ModLoadEntry> modLoads,
        List<String> activeModules,
        boolean hasAdminData,
        AdminTelemetry admin
) {

    /**
     * One row per level; the sampler orders the list by entityCount, highest first.
     */
    public record DimensionMetric(
            String dimensionId,
            int entityCount,
            int hostileCount,
            int playerCount,
            int loadedChunks,
            int forcedChunks
    ) {}

    /**
     * id is a registry key string or a fallback id; count is how many were found near the player.
     */
    public record HotspotEntry(String id, int count) {}

    /**
     * The sampler ranks these by entities plus twice blockEntities.
     */
    public record ModLoadEntry(String modId, int entities, int blockEntities) {}

    /**
     * Only chunks holding at least five entities appear; hostileCount and itemCount are subsets of
     * entityCount.
     */
    public record HotChunkEntry(
            String dimensionId,
            int chunkX,
            int chunkZ,
            int entityCount,
            int hostileCount,
            int itemCount
    ) {}

    /**
     * vaultedCoins sums both vault tags, with negatives as 0, and is clamped to Integer.MAX_VALUE;
     * raidRank is never negative.
     */
    public record PlayerLoadEntry(
            String playerName,
            String dimensionId,
            int pingMs,
            int localEntities,
            boolean inRaid,
            int raidRank,
            String activeRaidEvent,
            int vaultedCoins
    ) {}

    /**
     * Rows come from MonitorWatchdog.getRecentSlowTicks when admin telemetry is built.
     */
    public record SlowTickEntry(String timeLabel, double durationMs, double tpsAtTime) {}

    /**
     * Admin-only global telemetry. Only meaningful when the viewer is an admin.
     */
    public record AdminTelemetry(
            int totalHostiles,
            int totalItems,
            int totalProjectiles,
            int totalVillagers,
            int totalFallingBlocks,
            int totalForcedChunks,
            int sanctumPlayers,
            int sanctumChunks,
            int activeRaiders,
            List<HotChunkEntry> hotChunks,
            List<PlayerLoadEntry> players,
            List<SlowTickEntry> slowTicks
    ) {
        /**
         * All counts are zero and all lists empty; used for non-admin viewers and inside empty().
         */
        public static AdminTelemetry empty() {
            return new AdminTelemetry(0, 0, 0, 0, 0, 0, 0, 0, 0,
                    List.of(), List.of(), List.of());
        }
    }

    public static MonitorSnapshot empty() {
        // Reports 20 TPS with zero tick times, so a missing server reads as idle rather than as 0
        // TPS; hasAdminData is false.
        return new MonitorSnapshot(0, 0, 20, 0, 0, 0, 0, 0,
                List.of(), List.of(), List.of(), List.of(), List.of(), false,
                AdminTelemetry.empty());
    }
}
