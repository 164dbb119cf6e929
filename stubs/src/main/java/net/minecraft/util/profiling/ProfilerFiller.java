// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.ProfilerFiller, written for RAD Companion from its calls.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in records nothing. */
public interface ProfilerFiller {
    /** Stand-in helper: a profiler that does nothing. */
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
