// Stand-in for Minecraft 1.20.1's net.minecraft.Util, written for RAD Companion from its calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** getMillis: a monotonic clock in milliseconds. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getNanos: a monotonic clock in nanoseconds. */
    public static long m_137569_() {
        return System.nanoTime();
    }
}
