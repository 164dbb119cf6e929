/*
 * Takes a one-shot reading of heap, garbage-collector and CPU figures from the standard management
 * beans and packs it into an immutable record. read() does all the work in a single pass and keeps
 * no state, so it can be called as often as the overlay refreshes. The collector and CPU lookups
 * sit in separate helpers that fall back to 0 when the extended com.sun.management beans are
 * absent or fail.
 */
package com.belrozo.radcompanion.module.monitor.client;

import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Reads JVM-level metrics that ship with every Java runtime. Provides:
 *
 * <ul>
 *   <li>Heap used (MB) and heap max (MB)</li>
 *   <li>Heap usage percentage (0..100)</li>
 *   <li>Cumulative GC counts split into young (minor) and full (full-GC/old-gen)
 *       collections, plus the duration of the most recent collection of each
 *       kind so short pauses (the ones that actually stutter the game) are not
 *       averaged away.</li>
 *   <li>Process CPU load</li>
 * </ul>
 *
 * <p>GC behaviour varies by collector, so the young/full split is a best guess
 * from the collector names.
 */
@OnlyIn(Dist.CLIENT)
public final class JvmMetrics {

    /**
     * Snapshot of the JVM state at one point in time. Pure data, client-local.
     *
     * @param cpuLoad process CPU utilisation in {@code [0, 1]} (system-wide load when
     *                the process value is not available yet), or 0 when the JVM's
     *                extended operating-system bean is unavailable
     * @param youngGcCount cumulative minor collections since JVM start
     * @param youngGcLastMs duration of the most recent minor collection, 0 if none yet
     * @param fullGcCount cumulative full / old-gen collections since JVM start
     * @param fullGcLastMs duration of the most recent full collection — the
     *                     pause that actually hitches the frame
     */
    public record JvmSnapshot(long usedMb, long maxMb, int heapPercent, long youngGcCount,
                              long youngGcLastMs, long fullGcCount, long fullGcLastMs, double cpuLoad) { }

    private JvmMetrics() {
    }

    /** Reads all JVM metrics in one pass and returns a snapshot. */
    public static JvmSnapshot read() {
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heap = memBean.getHeapMemoryUsage();

        // Integer division floors the value, so 1.9 MiB used reads as 1.
        long usedMb = heap.getUsed() / (1024L * 1024L);
        // getMax() is -1 when the maximum is undefined; fall back to the Runtime limit.
        long maxBytes = heap.getMax() > 0 ? heap.getMax() : Runtime.getRuntime().maxMemory();
        // The floor of 1 keeps the percentage division below from ever dividing by zero.
        long maxMb = Math.max(1L, maxBytes / (1024L * 1024L));
        // Example: 1536 MB used of 4096 gives 37.5, which rounds to 38. Used above max is capped
        // at 100.
        int heapPct = (int) Math.min(100L, Math.round((usedMb * 100.0) / maxMb));

        // Split collections into minor (young-gen) and major (full / old-gen) by collector
        // name, and remember the last duration of each so a 20 ms minor pause and a
        // 400 ms full pause are reported as the distinct events they are.
        long youngGcCount = 0L;
        long youngGcLastMs = 0L;
        long fullGcCount = 0L;
        long fullGcLastMs = 0L;
        List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        for (GarbageCollectorMXBean bean : gcBeans) {
            String low = bean.getName().toLowerCase(Locale.ROOT);
            // Old-gen / tenured / "major" collectors: the pause that stutters the frame.
            boolean isFull = low.contains("old") || low.contains("mark")
                    || low.contains("tenured") || low.contains("full");
            // A collector reports -1 when its count is undefined, and clamping to 0 keeps that
            // from reducing the total.
            long count = Math.max(0L, bean.getCollectionCount());
            long lastDuration = readLastGcDurationMs(bean);
            if (isFull) {
                fullGcCount += count;
                // When several collectors share a bucket, the larger of their last durations is
                // kept, which is not necessarily the most recent one.
                fullGcLastMs = Math.max(fullGcLastMs, lastDuration);
            } else {
                youngGcCount += count;
                youngGcLastMs = Math.max(youngGcLastMs, lastDuration);
            }
        }

        return new JvmSnapshot(usedMb, maxMb, heapPct, youngGcCount, youngGcLastMs,
                fullGcCount, fullGcLastMs, readProcessCpuLoad());
    }

    /**
     * Process CPU utilisation via the JDK's extended OS bean. The extended bean
     * is not part of the public {@link java.lang.management.OperatingSystemMXBean}
     * interface and may be absent on some JVMs, so this lives behind a try/catch.
     * Anything but the com.sun subclass returns 0.
     */
    private static double readProcessCpuLoad() {
        try {
            OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
            if (!(os instanceof com.sun.management.OperatingSystemMXBean sunOs)) return 0.0;
            double load = sunOs.getProcessCpuLoad();
            // A negative value means "not available" — fall back to total CPU load.
            if (load < 0) load = sunOs.getCpuLoad();
            return Math.max(0.0, Math.min(1.0, load));
        } catch (Throwable t) {
            return 0.0;
        }
    }

    /**
     * The most recent collection's duration in ms, from the collector's last
     * {@link GcInfo}. Returns 0 when the collector hasn't run yet, or when the
     * JVM doesn't surface a {@code com.sun.management} subclass.
     */
    private static long readLastGcDurationMs(GarbageCollectorMXBean bean) {
        try {
            if (!(bean instanceof com.sun.management.GarbageCollectorMXBean sunBean)) return 0L;
            // Null means this collector hasn't run yet. GcInfo reports its duration in
            // milliseconds.
            GcInfo info = sunBean.getLastGcInfo();
            return info != null ? info.getDuration() : 0L;
        } catch (Throwable t) {
            return 0L;
        }
    }
}
