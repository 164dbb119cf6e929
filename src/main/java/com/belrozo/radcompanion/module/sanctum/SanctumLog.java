/*
 * Sends all of the module's log output through one SLF4J logger, with a "[Sanctum]" prefix on
 * every message. Debug lines are logged at info level, and only while debug is on. Debug is on
 * when the volatile runtime override is set to true; when no override is set, the config flag
 * decides.
 */
package com.belrozo.radcompanion.module.sanctum;

import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Single logging funnel for the whole module. Debug output is gated behind
 * the debug config flag or a runtime override.
 */
public final class SanctumLog {

    private static final Logger LOG = LogUtils.getLogger();

    /** Runtime debug override; null = follow the config flag. */
    private static volatile Boolean runtimeOverride = null;

    private SanctumLog() {}

    /**
     * Effective debug state: the runtime override when set, else the config
     * flag. Tolerates an unloaded config, where {@code get()} throws.
     */
    public static boolean debugOn() {
        // The volatile field is read once into a local, so a concurrent toggle cannot change the
        // value between the null check and the return.
        Boolean o = runtimeOverride;
        if (o != null) return o;
        try {
            return SanctumConfig.DEBUG.get();
        } catch (IllegalStateException notLoadedYet) {
            return false; // config not loaded yet: stay quiet, never fail the caller
        }
    }

    /** Flip/seed the runtime override from the current state. Returns the new state. */
    public static boolean toggleDebug() {
        // The first call seeds the override from the current state: with the config flag true, the
        // override becomes false. No method here resets the override to null, so later config
        // changes are ignored.
        boolean now = !debugOn();
        runtimeOverride = now;
        return now;
    }

    public static void debug(String message, Object... args) {
        // args fill SLF4J "{}" placeholders; when debug is off, no formatting happens.
        if (debugOn()) LOG.info("[Sanctum] " + message, args);
    }

    public static void warn(String message, Object... args) {
        LOG.warn("[Sanctum] " + message, args);
    }

    public static void error(String message, Throwable error) {
        // The message is plain concatenation with no placeholders; the Throwable is passed so its
        // stack trace is logged.
        LOG.error("[Sanctum] " + message, error);
    }
}
