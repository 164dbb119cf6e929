/*
 * Measures the time between rendered frames and keeps the last 120 deltas in a static ring buffer
 * for the overlay. recordFrame is the only writer: it turns the nanosecond gap into a clamped
 * millisecond sample and, once 20 samples exist, updates the drop and spike counters against the
 * mean taken before the new sample. The getters derive the mean, the 1% low and an oldest-first
 * history from the same buffer. resetCounters keeps the buffer, while reset also forgets the
 * previous timestamp, so the next recordFrame only starts timing again.
 */
package com.belrozo.radcompanion.module.monitor.client;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Tracks displayed frame times with a fixed-size ring buffer and derives the
 * two paced numbers a developer actually reads: the mean frame time and the
 * 1% low. Min/max-only frame stats (F3) hide micro-stutter; a 1% low exposes
 * it. The tracker is fed once per rendered frame and is cheap enough to run
 * unconditionally, but the overlay only consumes it while it is drawing.
 *
 * <p>Timestamps come from {@link Util}'s nanosecond clock. The spike/drop
 * detectors are deliberately conservative (fixed thresholds plus a warmup
 * window) so small fluctuations never count.
 *
 * <p>This whole class lives on the client dist and is stripped on a
 * DedicatedServer install; it must never be referenced from common code.
 */
@OnlyIn(Dist.CLIENT)
public final class FrameTimeTracker {

    /** Ring-buffer capacity: ~2 seconds at 60 FPS, ~4s at 30 FPS. */
    private static final int CAPACITY = 120;

    /** Frame deltas in milliseconds. Unused slots hold 0. */
    private static final double[] DELTAS_MS = new double[CAPACITY];

    /** Next slot to overwrite. */
    private static int cursor = 0;

    /** Number of valid entries in {@link #DELTAS_MS}; equals {@code CAPACITY} once we've seen enough frames. */
    private static int filled = 0;

    /** Timestamp of the previous frame in nanoseconds. Zero before the first frame. */
    private static long lastFrameNanos = 0L;

    /** Cumulative dropped-frame count since the last reset. */
    private static int frameDrops = 0;

    /**
     * Frames in which the displayed frame time was more than 2.5x the mean AND
     * exceeded 33.3 ms — a hitch the player could feel. Small fluctuations on a
     * stable 60 FPS stream never trip it.
     */
    private static int frameSpikes = 0;

    private FrameTimeTracker() {
    }

    /**
     * Records the elapsed time since the previous frame and updates the 1% low
     * + dropped/spike counters. Called once per rendered frame from
     * {@link MonitorClientEvents#onRenderTick}; cheap enough to keep running
     * even when the overlay is closed so the first open shows real data
     * instead of waiting for the buffer to fill.
     */
    public static void recordFrame() {
        // The first call after startup or reset() only stores this timestamp, because there is no
        // earlier frame to measure against.
        long now = Util.m_137569_();
        if (lastFrameNanos != 0L) {
            double deltaMs = (now - lastFrameNanos) / 1_000_000.0;
            // Compute the established mean BEFORE we mix the new sample in, else
            // we'd be raising the bar to meet the very frame we just measured.
            double mean = getMeanFrameTimeMs();
            // Warmup window: the first frames are not counted as drops or
            // spikes, but their deltas are still recorded.
            boolean warmedUp = filled >= 20;

            // Sane upper bound rejects pathological values: paused window,
            // world reload mid-frame, alt-tab back long after focus loss.
            if (deltaMs < 1000.0) {
                // Warmup counts stored samples, so after reset() the counters stay still for 20
                // recorded frames, while resetCounters() keeps the buffer and needs no new warmup.
                if (warmedUp) {
                    // Hard floor: 50 ms = exactly 20 FPS.
                    if (deltaMs >= 50.0) frameDrops++;

                    // Spike floor: must be both absolutely large AND much
                    // larger than the buffered mean.
                    if (mean > 1.0 && deltaMs > Math.max(33.3, mean * 2.5)) {
                        // Example: with a mean of 16.7 ms the bar is max(33.3, 41.75) = 41.75, so
                        // a 45 ms frame is a spike. With a mean of 10 ms the bar falls back to
                        // 33.3.
                        frameSpikes++;
                    }
                }

                // Clamp the stored delta to a [0.1, 250] ms window so the 1% low
                // and graph don't suffocate on a single hitch.
                DELTAS_MS[cursor] = Math.min(250.0, Math.max(0.1, deltaMs));
                // A delta of 1000 ms or more skips this whole block and is never stored, but
                // lastFrameNanos is still updated below, so the next frame is timed from now.
                cursor = (cursor + 1) % CAPACITY;
                // While filling, cursor equals filled, so slots 0 to filled-1 are exactly the
                // valid samples that the mean and the 1% low read.
                if (filled < CAPACITY) filled++;
            }
        }
        // Updated on every call, including rejected deltas, so one long pause never spills into
        // the next measurement.
        lastFrameNanos = now;
    }

    /** Average frame time across the ring buffer, in milliseconds. Returns 0 if no frames have been sampled. */
    public static double getMeanFrameTimeMs() {
        if (filled == 0) return 0.0;
        double sum = 0.0;
        // Summing by index is order-independent, so the ring's wrap position doesn't matter here.
        for (int i = 0; i < filled; i++) sum += DELTAS_MS[i];
        return sum / filled;
    }

    /**
     * The 1% low — the 99th-percentile frame time in the buffer, in milliseconds
     * (lower = smoother). Returns 0 if no frames have been sampled.
     */
    public static double getOnePercentLowMs() {
        if (filled == 0) return 0.0;
        // Cheap O(n log n) sort on a copy of the visible window — 120 elements tops.
        double[] copy = Arrays.copyOf(DELTAS_MS, filled);
        Arrays.sort(copy);
        // Example: with 120 samples, floor(118.8) = 118 picks the second-largest value. With 50
        // samples, floor(49.5) = 49 picks the largest.
        int idx = Math.min(copy.length - 1, (int) Math.floor(copy.length * 0.99));
        return copy[idx];
    }

    /**
     * Ordered (oldest → newest) view of the buffered frame times. The mini graph
     * uses this so a stable session draws as a flat line — while a spike pokes
     * upward without smearing the whole bar.
     */
    public static double[] getHistoryOrdered() {
        double[] out = new double[filled];
        // Once the buffer is full, cursor points at the oldest sample. Example: with cursor 5,
        // out[0] is slot 5 and out[119] is slot 4.
        int start = (filled < CAPACITY) ? 0 : cursor;
        for (int i = 0; i < filled; i++) {
            out[i] = DELTAS_MS[(start + i) % CAPACITY];
        }
        return out;
    }

    /** Cumulative dropped-frame count since the last reset. */
    public static int getFrameDrops() {
        return frameDrops;
    }

    /** Cumulative spike-frame count since the last reset. */
    public static int getFrameSpikes() {
        return frameSpikes;
    }

    /** Resets only the dropped + spike counters. */
    public static void resetCounters() {
        // The ring buffer and timestamp are kept, so the mean and the 1% low continue without a
        // gap.
        frameDrops = 0;
        frameSpikes = 0;
    }

    /** Hard reset — wipes the ring buffer + counters. */
    public static void reset() {
        Arrays.fill(DELTAS_MS, 0.0);
        cursor = 0;
        filled = 0;
        // Clearing the timestamp makes the next recordFrame store nothing, so the time spent reset
        // isn't recorded as one huge frame.
        lastFrameNanos = 0L;
        frameDrops = 0;
        frameSpikes = 0;
    }
}
