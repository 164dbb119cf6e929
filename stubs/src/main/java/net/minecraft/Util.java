// Stand-in for Minecraft 1.20.1's net.minecraft.Util, written for RAD Companion from its calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** How far the clock has been moved on by the start (the frames of the `frames` line take their time at once). */
    private static long skippedNanos;
    /** The time the clock is held at while the start draws a frame, or 0. */
    private static long heldAt;

    /** getMillis: a monotonic clock in milliseconds. */
    public static long m_137550_() {
        return m_137569_() / 1_000_000L;
    }

    /** getNanos: a monotonic clock in nanoseconds. */
    public static long m_137569_() {
        return heldAt != 0L ? heldAt : System.nanoTime() + skippedNanos;
    }

    /** Holds the clock at this time (not before the current one), or with 0 lets it run on from there. */
    public static void hold(long nanos) {
        if (nanos == 0L) {
            if (heldAt != 0L) skippedNanos = Math.max(skippedNanos, heldAt - System.nanoTime());
            heldAt = 0L;
        } else {
            heldAt = Math.max(nanos, m_137569_());
        }
    }
}
