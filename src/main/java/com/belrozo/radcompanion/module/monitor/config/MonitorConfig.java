/*
 * Defines one Forge config spec in three sections. The telemetry section sets sync cadence and
 * scan radius, the thresholds section sets highlight limits for MSPT, GC pauses and hostile
 * counts, and the watchdog section controls slow-tick logging and automatic spike dumps. A single
 * builder in the static initializer creates every value handle and then the finished spec, which
 * is exposed for registration while other code reads the individual handles.
 */
package com.belrozo.radcompanion.module.monitor.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Monitor telemetry tuning — server sync cadence, alert thresholds and watchdog settings.
 */
public final class MonitorConfig {

    /**
     * Assigned last in the static block, after every value has been defined on the builder, so the
     * built spec covers all of them.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Tick-based values assume 20 ticks per second, as their comments say, so the defaults of 20
     * and 100 mean one and five seconds.
     */
    public static final ForgeConfigSpec.IntValue SYNC_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue GLOBAL_SCAN_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue HOTSPOT_RADIUS;

    public static final ForgeConfigSpec.DoubleValue MSPT_WARN_MS;
    public static final ForgeConfigSpec.DoubleValue MSPT_CRIT_MS;
    public static final ForgeConfigSpec.IntValue GC_WARN_MS;
    public static final ForgeConfigSpec.IntValue HOSTILE_WARN_COUNT;

    public static final ForgeConfigSpec.BooleanValue AUTO_SPIKE_DUMP;
    public static final ForgeConfigSpec.DoubleValue WATCHDOG_LOG_MS;
    public static final ForgeConfigSpec.DoubleValue SPIKE_DUMP_THRESHOLD_MS;
    public static final ForgeConfigSpec.IntValue SPIKE_DUMP_COOLDOWN_SEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a named section and the matching pop closes it, so keys land under paths
        // such as telemetry.syncIntervalTicks; a missing pop would nest the next section inside
        // this one.
        b.push("telemetry");
        SYNC_INTERVAL_TICKS = b
                .comment("How often (in ticks) the server pushes telemetry while MonitorScreen is open. 20 = 1 second.")
                .defineInRange("syncIntervalTicks", 20, 10, 200);
        GLOBAL_SCAN_INTERVAL_TICKS = b
                .comment("How often (in ticks) the expensive server-wide scan (all dimensions, all entities, all players) is refreshed.",
                        "It is computed once and shared by every open Monitor screen. 100 = 5 seconds.")
                .defineInRange("globalScanIntervalTicks", 100, 20, 1200);
        HOTSPOT_RADIUS = b
                .comment("Block radius around the player for local Entity and BlockEntity attribution scans.")
                .defineInRange("hotspotRadius", 64, 16, 128);
        b.pop();

        b.push("thresholds");
        MSPT_WARN_MS = b
                .comment("MSPT threshold (ms) for amber warning highlight.")
                .defineInRange("msptWarnMs", 35.0, 5.0, 100.0);
        MSPT_CRIT_MS = b
                .comment("MSPT threshold (ms) for red critical highlight.")
                .defineInRange("msptCritMs", 45.0, 10.0, 200.0);
        GC_WARN_MS = b
                .comment("Full GC pause duration (ms) for warning highlight.")
                .defineInRange("gcWarnMs", 100, 10, 5000);
        HOSTILE_WARN_COUNT = b
                .comment("Nearby hostile mob count within scan radius for warning highlight.")
                .defineInRange("hostileWarnCount", 150, 20, 2000);
        b.pop();

        b.push("watchdog");
        AUTO_SPIKE_DUMP = b
                .comment("Automatically write Markdown black-box dumps to logs/rad_companion/spikes/ on severe tick stalls.")
                .define("autoSpikeDump", true);
        WATCHDOG_LOG_MS = b
                .comment("Single-tick duration (ms) recorded into the in-game Admin slow-tick watchdog log.")
                .defineInRange("watchdogLogMs", 100.0, 50.0, 2000.0);
        // Logging and disk dumps use separate thresholds: with the defaults, a 120 ms tick is
        // logged (above 100) but not dumped (below 150).
        SPIKE_DUMP_THRESHOLD_MS = b
                .comment("Single-tick duration (ms) that triggers an automatic disk dump.")
                .defineInRange("spikeDumpThresholdMs", 150.0, 75.0, 5000.0);
        // Measured in seconds, unlike the tick-based intervals above; the default of 60 allows at
        // most one automatic dump per minute.
        SPIKE_DUMP_COOLDOWN_SEC = b
                .comment("Minimum seconds between automatic disk dumps.")
                .defineInRange("spikeDumpCooldownSec", 60, 10, 3600);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Holds only static handles and is never instantiated.
     */
    private MonitorConfig() {}
}
