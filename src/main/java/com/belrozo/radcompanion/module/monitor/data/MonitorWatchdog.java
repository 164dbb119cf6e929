/*
 * Times each server tick between onTickStart and onTickEnd using shared static state. It keeps the
 * last eight ticks that reached the configured log threshold in a synchronized deque. On severe
 * ticks it writes a markdown report through writeSpikeDump. onTickEnd must follow onTickStart on
 * the same tick, because the start stamp is consumed and an unmatched end does nothing.
 * writeSpikeDump can also be called directly, which bypasses the cooldown kept in lastDumpEpochMs;
 * it scans every level's entities to list per-dimension totals and the densest chunks.
 */
package com.belrozo.radcompanion.module.monitor.data;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.module.monitor.config.MonitorConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;

/**
 * Server-side slow-tick watchdog. Keeps a bounded ring of recent slow ticks
 * and, when a single tick exceeds the configured auto-dump threshold, writes a
 * markdown hotspot report under {@code logs/rad_companion/spikes/}.
 */
public final class MonitorWatchdog {

    /**
     * Capacity of the slow-tick deque; when it is full the oldest entry is dropped before a new
     * one is added, so at most eight are ever held.
     */
    private static final int MAX_LOG_ENTRIES = 8;
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Seconds-resolution stamp used only in report file names.
     */
    private static final DateTimeFormatter FILE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Written on the tick path and read through getRecentSlowTicks, so every access goes through
     * synchronized(SLOW_TICKS).
     */
    private static final Deque<MonitorSnapshot.SlowTickEntry> SLOW_TICKS = new ArrayDeque<>(MAX_LOG_ENTRIES);

    /** Monotonic start timestamp of the in-flight tick, or 0 when not timing. */
    private static long tickStartNanos = 0L;

    /** Last auto-dump wall-clock time (ms) for cooldown enforcement. */
    private static long lastDumpEpochMs = 0L;

    private MonitorWatchdog() {}

    /** Marks the start of a server tick. */
    public static void onTickStart() {
        tickStartNanos = System.nanoTime();
    }

    /**
     * Marks the end of a server tick. Pushes any hitch over the logging threshold
     * into the ring buffer, and — when auto spike-dump is enabled and the tick
     * exceeded the dump threshold — writes a report (rate-limited by
     * the configured cooldown).
     */
    public static void onTickEnd(MinecraftServer server) {
        // A zero stamp means no matching onTickStart or an end already handled; without this guard
        // the duration would be measured from the arbitrary origin of nanoTime.
        if (tickStartNanos == 0L) return;
        double durationMs = (System.nanoTime() - tickStartNanos) / 1_000_000.0;
        // Consumed here so each start stamp yields at most one measurement.
        tickStartNanos = 0L;

        double logThreshold = MonitorConfig.WATCHDOG_LOG_MS.get();
        // Below the log threshold nothing is recorded and no dump is considered, so a dump also
        // needs the tick to reach this threshold.
        if (durationMs < logThreshold) return;

        // Estimated TPS clamped to 20: an 80 ms tick gives 1000/80 = 12.5, while a 30 ms tick is
        // raised to 50 ms and gives 20.0.
        double tps = Math.min(20.0, 1000.0 / Math.max(50.0, durationMs));
        String nowLabel = LocalDateTime.now().format(TIME_FMT);

        synchronized (SLOW_TICKS) {
            if (SLOW_TICKS.size() >= MAX_LOG_ENTRIES) SLOW_TICKS.removeFirst();
            SLOW_TICKS.addLast(new MonitorSnapshot.SlowTickEntry(nowLabel, durationMs, tps));
        }

        // Auto spike dump for severe single-tick hitches.
        if (MonitorConfig.AUTO_SPIKE_DUMP.get()
                && durationMs >= MonitorConfig.SPIKE_DUMP_THRESHOLD_MS.get()) {
            long nowMs = System.currentTimeMillis();
            // Config seconds converted to milliseconds, e.g. 30 becomes 30000; the 1000L literal
            // makes the product a long.
            long cooldownMs = MonitorConfig.SPIKE_DUMP_COOLDOWN_SEC.get() * 1000L;
            // lastDumpEpochMs starts at 0, so the first qualifying spike after startup or
            // clearState always dumps.
            if (nowMs - lastDumpEpochMs >= cooldownMs) {
                // Stamped before writing, so a write that fails still starts the cooldown.
                lastDumpEpochMs = nowMs;
                writeSpikeDump(server, durationMs, "Auto-Watchdog");
            }
        }
    }

    /** Returns a snapshot copy of recent slow-tick log entries. */
    public static List<MonitorSnapshot.SlowTickEntry> getRecentSlowTicks() {
        synchronized (SLOW_TICKS) {
            // Copy taken under the lock; callers may keep or change it without touching the deque.
            return new ArrayList<>(SLOW_TICKS);
        }
    }

    /** Clears all watchdog state. */
    public static void clearState() {
        tickStartNanos = 0L;
        // Resetting the cooldown stamp lets the next qualifying spike dump at once.
        lastDumpEpochMs = 0L;
        clearLog();
    }

    /** Clears the slow-tick ring buffer only. */
    public static void clearLog() {
        synchronized (SLOW_TICKS) {
            SLOW_TICKS.clear();
        }
    }

    /**
     * Writes a markdown hotspot report to
     * {@code logs/rad_companion/spikes/spike-<timestamp>.md}. Used by the
     * auto-trigger and the admin dump action. Returns the file name, or
     * {@code null} on failure.
     */
    public static String writeSpikeDump(MinecraftServer server, double triggerTickMs, String triggerReason) {
        try {
            // Reports go to logs/rad_companion/spikes under the path from server.m_6237_();
            // createDirectories makes any missing parents and does nothing if the directory
            // already exists.
            Path dir = server.m_6237_().toPath()
                    .resolve("logs").resolve("rad_companion").resolve("spikes");
            Files.createDirectories(dir);

            String fileName = "spike-" + LocalDateTime.now().format(FILE_FMT) + ".md";
            Path out = dir.resolve(fileName);

            StringBuilder sb = new StringBuilder();
            sb.append("# RAD Companion Server Spike Dump\n");
            // A second LocalDateTime.now() call, so this full timestamp can differ slightly from
            // the one in the file name.
            sb.append("- **Timestamp:** ").append(LocalDateTime.now()).append("\n");
            sb.append("- **Trigger:** ").append(triggerReason).append(
                    String.format(Locale.ROOT, " (%.1f ms tick)\n", triggerTickMs));
            sb.append("- **Online Players:** ").append(server.m_7416_()).append("\n");

            // Used heap is total minus free, cut to whole megabytes by integer division.
            long usedMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
            long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            sb.append(String.format(Locale.ROOT, "- **Server Heap:** %d / %d MB\n\n", usedMb, maxMb));

            sb.append("## Loaded Dimensions\n");
            // Collected across all dimensions so the ranking below is global rather than per
            // level.
            List<MonitorSnapshot.HotChunkEntry> hotChunks = new ArrayList<>();

            for (ServerLevel level : server.m_129785_()) {
                int entities = 0;
                // chunkKey -> [total, hostiles, items]
                Map<Long, int[]> chunkCounts = new HashMap<>();
                for (Entity e : level.m_8583_()) {
                    entities++;
                    long chunkKey = ChunkPos.m_151388_(e.m_20183_());
                    // computeIfAbsent creates a zeroed int[3] the first time a chunk key is seen;
                    // index 0 counts every entity, 1 counts Enemy instances and 2 counts
                    // ItemEntity instances.
                    int[] counts = chunkCounts.computeIfAbsent(chunkKey, k -> new int[3]);
                    counts[0]++;
                    if (e instanceof Enemy) counts[1]++;
                    if (e instanceof ItemEntity) counts[2]++;
                }

                String dimId = level.m_46472_().m_135782_().toString();
                sb.append(String.format(Locale.ROOT,
                        "- `%s`: %d players, %d entities, %d chunks (%d forced)\n",
                        dimId, level.m_6907_().size(), entities,
                        level.m_7726_().m_8482_(), level.m_8902_().size()));

                for (Map.Entry<Long, int[]> chunkEntry : chunkCounts.entrySet()) {
                    // Only chunks with at least 15 entities qualify; a chunk with 14 never appears
                    // in the report.
                    if (chunkEntry.getValue()[0] >= 15) {
                        hotChunks.add(new MonitorSnapshot.HotChunkEntry(dimId,
                                ChunkPos.m_45592_(chunkEntry.getKey()),
                                ChunkPos.m_45602_(chunkEntry.getKey()),
                                chunkEntry.getValue()[0], chunkEntry.getValue()[1], chunkEntry.getValue()[2]));
                    }
                }
            }

            // Descending by total entity count; rows come from HashMap iteration, so the order
            // among equal counts is not defined.
            hotChunks.sort(Comparator.comparingInt(MonitorSnapshot.HotChunkEntry::entityCount).reversed());

            sb.append("\n## Top Global Hot Chunks\n");
            // At most ten rows; with no qualifying chunk the heading is written with nothing under
            // it.
            int limit = Math.min(10, hotChunks.size());
            for (int i = 0; i < limit; i++) {
                MonitorSnapshot.HotChunkEntry hc = hotChunks.get(i);
                sb.append(String.format(Locale.ROOT,
                        "- `%s` chunk [%d, %d] (block %d, %d): %d entities (%d hostiles, %d items)\n",
                        hc.dimensionId(), hc.chunkX(), hc.chunkZ(),
                        hc.chunkX() * 16 + 8, hc.chunkZ() * 16 + 8,
                        hc.entityCount(), hc.hostileCount(), hc.itemCount()));
            }

            // With default options Files.writeString creates the file or truncates an existing
            // one.
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
            RadCompanion.LOGGER.info("[RAD Monitor] Wrote spike dump to logs/rad_companion/spikes/{}", fileName);
            return fileName;
        } catch (IOException e) {
            RadCompanion.LOGGER.error("[RAD Monitor] Failed to write spike dump", e);
            // Null tells callers such as the admin dump action that the write failed; the error
            // itself is only logged here.
            return null;
        }
    }
}
