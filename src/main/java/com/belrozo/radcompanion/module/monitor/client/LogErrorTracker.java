/*
 * Counts ERROR-level log events by source so the overlay can show which mod is failing.
 * installOnce snapshots the loaded mod ids and attaches a Log4j appender to the root logger. From
 * then on, every qualifying event flows through attribute(), which adds to either the vanilla
 * counter or a per-mod counter. The counters are atomic and kept in a concurrent map because
 * appenders can be called from any logging thread. reset() zeroes the counts but leaves the
 * appender and the mod list in place.
 */
package com.belrozo.radcompanion.module.monitor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Attributes log {@code ERROR}-level events to a bucket: mod id (best guess from
 * the logger name) or vanilla. MUST run on the client dist.
 *
 * <p>Counts are cumulative until {@link #reset}. Call {@link #installOnce}
 * idempotently each tick — the second-or-later calls no-op via {@link AtomicBoolean}.
 */
@OnlyIn(Dist.CLIENT)
public final class LogErrorTracker {

    /**
     * The flag is set before the attach is tried, so a skipped or failed attach is never retried
     * by later calls.
     */
    private static final AtomicBoolean INSTALLED = new AtomicBoolean(false);

    /** Cumulative count of ERROR events from vanilla ({@code net.minecraft*} / {@code minecraft}) loggers. */
    private static final AtomicInteger VANILLA_ERRORS = new AtomicInteger();

    /** Cumulative count of ERROR events attributed to known mod ids. Key = lowercased mod id. */
    private static final Map<String, AtomicInteger> MOD_ERRORS = new ConcurrentHashMap<>();

    /** Known mod ids, lowercased, eagerly collected on first install. Read-only thereafter. */
    private static volatile List<String> knownModTokens = List.of();

    private LogErrorTracker() {
    }

    /** Attaches the appender on first call. Every later call is a no-op. */
    public static void installOnce() {
        // compareAndSet lets exactly one caller through, even if several threads race on the first
        // call.
        if (!INSTALLED.compareAndSet(false, true)) return;

        // Capture mod ids up front so we don't hit ModList on the hot path.
        List<String> tokens = new ArrayList<>();
        for (IModInfo info : ModList.get().getMods()) {
            String id = info.getModId().toLowerCase(Locale.ROOT);
            // Skip the two pseudo-mods (vanilla + forge); their errors are
            // bucketed by logger package prefix instead.
            if (id.equals("minecraft") || id.equals("forge")) continue;
            tokens.add(id);
        }
        // The list is assigned in one step through a volatile field, so the appender thread sees
        // either the empty list or the complete one.
        knownModTokens = tokens;

        // Attach a custom Log4j2 appender that forwards only ERRORs. Wrapped in a
        // try-catch because the Log4j core implementation may not be available.
        try {
            Logger root = LogManager.getRootLogger();
            if (root instanceof org.apache.logging.log4j.core.Logger coreRoot) {
                AbstractAppender appender = new AbstractAppender(
                        "RadMonitorErrorCounter", null, null, true, Property.EMPTY_ARRAY) {
                    @Override
                    public void append(LogEvent event) {
                        if (event == null) return;
                        // isMoreSpecificThan(ERROR) lets both ERROR and FATAL through and drops
                        // WARN and below.
                        if (!event.getLevel().isMoreSpecificThan(Level.ERROR)) return;
                        attribute(event.getLoggerName());
                    }
                };
                appender.start();
                coreRoot.addAppender(appender);
            }
        } catch (Throwable t) {
            // No log4j core available — silently no-op; the counters stay at 0.
        }
    }

    private static void attribute(String loggerName) {
        if (loggerName == null || loggerName.isEmpty()) return;
        String lower = loggerName.toLowerCase(Locale.ROOT);
        // Loggers under net.minecraft* (which includes net.minecraftforge.*) and the
        // plain "minecraft" logger count as vanilla, before any mod token check.
        if (lower.startsWith("net.minecraft") || lower.equals("minecraft")) {
            VANILLA_ERRORS.incrementAndGet();
            return;
        }
        // Per-mod attribution — first mod id found in the logger name, with or
        // without underscores. Loggers typically reference their mod id in the package path.
        for (String token : knownModTokens) {
            // Mods are checked in ModList order and the first match wins. Example: token "my_mod"
            // also matches a logger such as "some.pkg.mymod.Core" through its underscore-free
            // form.
            if (lower.contains(token) || lower.contains(token.replace("_", ""))) {
                // The count is stored under the token with its underscores, which is the same key
                // that getModErrors looks up after lowercasing.
                MOD_ERRORS.computeIfAbsent(token, k -> new AtomicInteger()).incrementAndGet();
                return;
            }
        }
        // Unattributed errors are not counted.
    }

    /** Cumulative ERROR events from vanilla loggers. */
    public static int getVanillaErrors() {
        return VANILLA_ERRORS.get();
    }

    /** Cumulative ERROR events attributed to {@code modId}. Returns 0 when unknown. */
    public static int getModErrors(String modId) {
        // Lowercasing here mirrors the lowercased keys, so "My_Mod" and "my_mod" read the same
        // counter.
        AtomicInteger counter = MOD_ERRORS.get(modId.toLowerCase(Locale.ROOT));
        return counter != null ? counter.get() : 0;
    }

    /** Clears every cumulative counter. */
    public static void reset() {
        VANILLA_ERRORS.set(0);
        // Known tokens and the attached appender are untouched, so counting resumes from zero on
        // the next error.
        MOD_ERRORS.clear();
    }
}
