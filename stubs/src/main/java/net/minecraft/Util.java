// Stand-in for Minecraft 1.20.1's net.minecraft.Util, written for RAD Companion from its calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** How far the clock has been moved on by the start (frames drawn by the `frames` line take their time at once). */
    private static long skippedNanos;

    /** getMillis: a monotonic clock in milliseconds. */
    public static long m_137550_() {
        return m_137569_() / 1_000_000L;
    }

    /** getNanos: a monotonic clock in nanoseconds. */
    public static long m_137569_() {
        return System.nanoTime() + skippedNanos;
    }

    /** Moves the clock on by this many nanoseconds. */
    public static void skip(long nanos) {
        skippedNanos += Math.max(0L, nanos);
    }
}
