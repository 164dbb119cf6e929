/*
 * Stateless helpers for mob code: a predicate that picks which entities count as player targets,
 * and a dash clamp that shortens a planned move so it stops before blocks. Nothing is cached
 * between calls, so both can run on any tick without setup.
 */
package com.belrozo.radcompanion.module.mobs.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Shared target filters and geometry helpers for mobs. */
public final class MobUtil {

    private MobUtil() {
    }

    /** Living, non-spectator, non-creative players only. */
    public static boolean isPlayerTarget(Entity e) {
        // The pattern binding matches only a ServerPlayer, so a null or non-player entity returns
        // false before any of the three player checks run.
        return e instanceof ServerPlayer p && p.m_6084_() && !p.m_5833_() && !p.m_7500_();
    }

    /**
     * Clips a dash from {@code from} along {@code dir} against blocks (cast from one block above
     * {@code from}) and returns the furthest safe position up to {@code length}, keeping the mob
     * ~0.8m off any wall so it can't clip inside terrain.
     */
    public static Vec3 clipDash(ServerLevel level, Vec3 from, Vec3 dir, double length) {
        Vec3 eye = from.m_82520_(0.0, 1.0, 0.0);
        HitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(dir.m_82490_(length)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        double reach;
        if (hit.m_6662_() == HitResult.Type.MISS) {
            reach = length;
        } else {
            // Example: a 6-block dash that hits a wall 4.0 from the raised start gives reach 3.2.
            // A wall closer than 0.8 gives 0, which leaves the mob at from.
            reach = Math.max(0.0, hit.m_82450_().m_82554_(eye) - 0.8);
        }
        // The result is offset from from, not from the raised ray start, so the mob keeps its
        // original height.
        return from.m_82549_(dir.m_82490_(reach));
    }
}
