// Stand-in for Minecraft 1.20.1's net.minecraft.stats.Stats, written for RAD Companion from its calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    private Stats() {
    }

    /** Custom statistics, keyed by id. */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    /** Deaths (custom stat; the player counts one at each death). */
    public static final ResourceLocation f_12935_ = new ResourceLocation("minecraft", "deaths");
    /** Play time in ticks (custom stat; the player counts one each tick). */
    public static final ResourceLocation f_144255_ = new ResourceLocation("minecraft", "play_time");
}
