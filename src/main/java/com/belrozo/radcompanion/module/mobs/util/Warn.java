/*
 * Builds telegraph packets for circle and lane attacks and sends them to players within RANGE of
 * the start point. Each packet sent is counted in a static tally that clear() resets and sent()
 * reads. The config flag is read on every call, so toggling it takes effect on the next attack.
 */
package com.belrozo.radcompanion.module.mobs.util;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.network.MobTelegraphS2CPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Server → client attack telegraphs: ground circles and dash lanes sent to nearby players so
 * they can see an attack coming. Only sent while warnings are enabled in the mobs config.
 */
public final class Warn {

    private static final double RANGE = 48;
    /**
     * Counts only packets that were actually sent, because calls made with warnings disabled
     * return before the increment.
     */
    private static long sent;

    private Warn() {
    }

    /** Ground circular AoE. */
    public static void circle(ServerLevel level, double x, double y, double z, double radius, int fuseTicks) {
        if (!MobsConfig.WARNINGS.get()) return;
        // A circle is flagged false, puts zeros in the two end-coordinate slots and carries the
        // radius in the float slot.
        RadNetwork.sendNear(level, x, y, z, RANGE,
                new MobTelegraphS2CPacket(false, x, y, z, 0, 0, (float) radius, fuseTicks));
        sent++;
    }

    /** Dash lane. */
    public static void line(ServerLevel level, Vec3 from, Vec3 to, int fuseTicks) {
        if (!MobsConfig.WARNINGS.get()) return;
        // Range is measured from the lane's start. Only the end's x and z are sent, not its y, and
        // the float slot carries a fixed 0.7 instead of a radius.
        RadNetwork.sendNear(level, from.f_82479_, from.f_82480_, from.f_82481_, RANGE,
                new MobTelegraphS2CPacket(true, from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_,
                        to.f_82481_, 0.7f, fuseTicks));
        sent++;
    }

    public static void clear() {
        sent = 0;
    }

    public static long sent() {
        return sent;
    }
}
