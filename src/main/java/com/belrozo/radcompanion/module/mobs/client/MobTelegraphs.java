/*
 * Keeps a client-side list of telegraph marks, each pairing a received packet with the game tick
 * it ends on. add appends marks from the packet handler. onClientTick drops expired marks every
 * tick and redraws the survivors every third tick; logging out or losing the level empties the
 * list. draw turns one packet into red dust, either as a ring for a range or as two parallel rails
 * for a path. All entry points share the same static list and are expected to run on the client
 * thread.
 */
package com.belrozo.radcompanion.module.mobs.client;

import com.belrozo.radcompanion.module.mobs.network.MobTelegraphS2CPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Draws, on the client, the warning marks the server sent via {@link MobTelegraphS2CPacket} —
 * red dust telegraphing where an attack will fall, for its duration. Server-driven so every
 * player sees the same marks at the right times.
 *
 * <p>Visual only. Marks expire at their end tick; the count is capped so a burst of attacks
 * can't flood the client.</p>
 */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class MobTelegraphs {

    private static final DustParticleOptions RED =
            new DustParticleOptions(
                    new Vector3f(0.95f, 0.15f, 0.10f), 1.2f);
    /**
     * Once 64 marks are held, new ones are dropped rather than replacing older ones.
     */
    private static final int MAX_MARKS = 64;

    private record Mark(MobTelegraphS2CPacket p, long until) {}
    private static final List<Mark> MARKS = new ArrayList<>();

    private MobTelegraphs() {}

    /** Called from the packet handler on the client thread. */
    public static void add(MobTelegraphS2CPacket p) {
        ClientLevel level =
                Minecraft.m_91087_().f_91073_;
        if (level == null || MARKS.size() >= MAX_MARKS) return;
        // With game time 1000 and ticks 20, until is 1020. The tick check removes a mark only when
        // the time exceeds that, so the mark is still drawn at 1020, which is a drawing tick.
        long until = level.m_46467_() + p.ticks();
        MARKS.add(new Mark(p, until));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase does work, so each client tick is handled once.
        if (e.phase != TickEvent.Phase.END || MARKS.isEmpty()) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // A missing level means nothing can be drawn, so all marks are discarded instead of
        // waiting to expire.
        if (level == null) {
            MARKS.clear();
            return;
        }

        long now = level.m_46467_();
        // Particles are only spawned every third tick.
        boolean drawNow = (now % 3) == 0;
        Iterator<Mark> it = MARKS.iterator();
        while (it.hasNext()) {
            Mark m = it.next();
            // Removing through the iterator keeps the loop valid, and expiry is checked every
            // tick, including ticks when nothing is drawn.
            if (now > m.until()) { it.remove(); continue; }
            if (drawNow) draw(level, m.p());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        MARKS.clear();
    }

    /** Paint a circle (range) or a two-rail line (charge path) of red dust at the packet's position. */
    private static void draw(ClientLevel level, MobTelegraphS2CPacket p) {
        double y = p.ay() + 0.15; // just above the floor
        if (!p.line()) {
            // Each ring gets at least ten points: r 2 gives 18, while r 0.5 gives 4, which is
            // raised to 10.
            int count = Math.max(10, (int) (p.r() * 9f));
            for (int i = 0; i < count; i++) {
                double a = i * Math.PI * 2.0 / count;
                level.m_7106_(RED, p.ax() + Math.cos(a) * p.r(), y,
                        p.az() + Math.sin(a) * p.r(), 0, 0, 0);
            }
            // A couple of random dots near the centre so the impact spot reads.
            for (int i = 0; i < 2; i++) {
                // Each offset is (value * 2 - 1) * r * 0.4, so a value of 0.75 with r 2 lands 0.4
                // from the centre on that axis.
                double ox = (level.f_46441_.m_188500_() * 2 - 1) * p.r() * 0.4;
                double oz = (level.f_46441_.m_188500_() * 2 - 1) * p.r() * 0.4;
                level.m_7106_(RED, p.ax() + ox, y, p.az() + oz, 0, 0, 0);
            }
            return;
        }
        // Charge line: rail marks down each side of the path so the player sees the full incoming path.
        Vec3 start = new Vec3(p.ax(), p.ay(), p.az());
        // The y difference is dropped, so the path is a flat horizontal direction; height comes
        // only from the ay-based y.
        Vec3 dir = new Vec3(
                p.bx() - p.ax(), 0, p.bz() - p.az());
        double len = dir.m_82553_();
        // The perpendicular (-z, 0, x) is normalised and scaled to r, setting each rail's distance
        // from the centre line. A path shorter than 0.001 uses Vec3.f_82478_ instead of
        // normalising a near-zero vector.
        Vec3 perp = len < 0.001
                ? Vec3.f_82478_
                : new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82541_().m_82490_(p.r());
        // Points are spaced 0.5 apart: a length of 3 gives t = 0, 0.5 … 3, which is seven points
        // per rail, and scaling dir by t / len places each point t blocks from the start. With a
        // length of 0 the loop runs once, and max(0.01, len) prevents division by zero.
        for (double t = 0; t <= len; t += 0.5) {
            Vec3 at = start.m_82549_(dir.m_82490_(t / Math.max(0.01, len)));
            level.m_7106_(RED, at.f_82479_ + perp.f_82479_, y, at.f_82481_ + perp.f_82481_, 0, 0, 0);
            level.m_7106_(RED, at.f_82479_ - perp.f_82479_, y, at.f_82481_ - perp.f_82481_, 0, 0, 0);
        }
    }
}
