/*
 * Client-only GUI particle effect. On each frame it advances its own clock, spawns ambient motes
 * around a panel rectangle at a steady rate, and then moves, culls and draws every live particle
 * as a small filled square. Bursts from spawnBurst share the same list and are handled in the same
 * per-frame pass. All state lives in the instance, so each screen keeps its own particles and
 * clock, and nothing moves unless render is called.
 */
package com.belrozo.radcompanion.core.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Self-contained GUI particle helper. A screen owns one instance and calls {@link #render}
 * once per frame from its own {@code render()}. Time steps come from this instance's own
 * {@code Util} millisecond clock delta, so motion is frame-rate independent.
 *
 * <p>Particles are plain translucent filled rectangles with an alpha lifecycle
 * (ease-in → hold → ease-out); all motion is velocity integrated here.
 */
@OnlyIn(Dist.CLIENT)
public final class GuiBorderParticles {

    /** A warm gold palette. */
    public static final int[] GOLD_PALETTE = { 0xD3AF37, 0xFFE885, 0xFFF6CC, 0xE59E24 };

    /** One mote. Plain rect, time-based alpha, optional gravity + drag (burst flecks). */
    private static final class Particle {
        float x, y;
        /**
         * Velocity is in pixels per second, and positive y points down the screen, which is why
         * the top edge uses a negative vy to drift up.
         */
        float vx, vy;
        /**
         * Seconds lived, compared with maxAge both for culling and for the alpha envelope.
         */
        float age;
        float maxAge;
        int size;
        int rgb;
        boolean gravity;

        Particle(float x, float y, float vx, float vy, float maxAge, int size, int rgb, boolean gravity) {
            this.x = x; this.y = y;
            this.vx = vx; this.vy = vy;
            this.maxAge = maxAge; this.size = size; this.rgb = rgb;
            this.gravity = gravity;
        }

        /** @return false once the particle should be culled. */
        boolean update(float dt) {
            // Age is checked before the move, so a particle past its lifetime is removed without a
            // final step.
            age += dt;
            if (age >= maxAge) return false;
            x += vx * dt;
            y += vy * dt;
            if (gravity) {
                vy += 120f * dt;    // px/s^2
                vx *= (1f - 1.5f * dt); // mild drag
            }
            return true;
        }

        /** Alpha envelope: quick ease-in over the first 15% of life, straight hold, ease-out over the last 45%. */
        int argb() {
            float t = age / maxAge;
            // The envelope is piecewise and continuous at both joins: t=0.075 gives fade 0.5, any
            // t from 0.15 to 0.55 gives 1, and t=0.7 gives 0.3/0.45≈0.667.
            float fade = t < 0.15f ? (t / 0.15f) : (t > 0.55f ? (1f - t) / 0.45f : 1f);
            // Fade never exceeds 1, so alpha peaks at 230 and never reaches full opacity; t=0.7
            // gives 153.
            int a = Mth.m_14045_((int) (fade * 230), 0, 255);
            return (a << 24) | (rgb & 0xFFFFFF);
        }
    }

    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final int[] palette;
    private final float spawnRatePerSec;
    private final int maxParticles;

    /**
     * Seeded at construction, so the first frame's step is the time since construction, subject to
     * the clamp.
     */
    private long lastFrameMs;
    /**
     * Carries fractional spawns between frames, since one frame's share of the rate is usually
     * below one mote.
     */
    private float spawnAccum = 0f;

    public GuiBorderParticles() {
        this(GOLD_PALETTE, 22f, 140);
    }

    /**
     * The palette must be non-empty, because nextInt(palette.length) picks mote colors.
     * maxParticles limits only border motes; bursts always add all of their flecks.
     */
    public GuiBorderParticles(int[] palette, float spawnRatePerSec, int maxParticles) {
        this.palette = palette;
        this.spawnRatePerSec = spawnRatePerSec;
        this.maxParticles = maxParticles;
        this.lastFrameMs = Util.m_137550_();
    }

    /**
     * One-shot burst fanning out from (x, y). Cheap, self-dying; the owning screen just calls it.
     */
    public void spawnBurst(float x, float y, int baseRgb, int count) {
        for (int i = 0; i < count; i++) {
            // random direction with an upward kick, gravity pulls it back down
            float angle = random.nextFloat() * 6.2831855F;
            // Speed runs from 25 to 95 px/s. The -18 on vy tilts the fan upward, and gravity then
            // pulls the flecks down over a life of 0.35 to 0.65 s.
            float speed = 25f + random.nextFloat() * 70f;
            // Indices 0, 3, 6 and so on use the pale color, so a burst of 8 has three pale flecks.
            int rgb = (i % 3 == 0) ? 0xFFF6CC : baseRgb; // sprinkle pale-gold among the theme color
            particles.add(new Particle(
                    x, y,
                    Mth.m_14089_(angle) * speed,
                    Mth.m_14031_(angle) * speed - 18f,   // initial upward kick
                    0.35f + random.nextFloat() * 0.3f,
                    2,
                    rgb,
                    true));
        }
    }

    /** Background ambience: motes spawned just outside a random edge of the panel, drifting away from it. */
    private void spawnBorderMote(int left, int top, int width, int height) {
        // pick a random side: top, bottom, left or right edge
        int side = random.nextInt(4);
        float x, y, vx, vy;
        switch (side) {
            case 0 -> { // top edge: drift up
                x = left + random.nextFloat() * width;
                y = top - 3;
                vx = (random.nextFloat() - 0.5f) * 10f;
                vy = -(8f + random.nextFloat() * 14f);
            }
            case 1 -> { // bottom edge: drift down
                x = left + random.nextFloat() * width;
                y = top + height + 3;
                vx = (random.nextFloat() - 0.5f) * 10f;
                vy = 6f + random.nextFloat() * 10f;
            }
            case 2 -> { // left edge: drift outward-left
                x = left - 3;
                y = top + random.nextFloat() * height;
                vx = -(6f + random.nextFloat() * 12f);
                vy = -(5f + random.nextFloat() * 10f);
            }
            default -> { // right edge
                x = left + width + 3;
                y = top + random.nextFloat() * height;
                vx = (6f + random.nextFloat() * 12f);
                vy = -(5f + random.nextFloat() * 10f);
            }
        }
        int rgb = palette[random.nextInt(palette.length)];
        // About 30% of motes are 2 px squares and the rest are 1 px; each lives 0.9 to 2.0 s.
        int size = random.nextFloat() < 0.3f ? 2 : 1;
        particles.add(new Particle(x, y, vx, vy, 0.9f + random.nextFloat() * 1.1f, size, rgb, false));
    }

    /**
     * Advance + draw. Call once per frame from the owning screen's {@code render()} with
     * the panel rect; particles spawn along the rect's edges and drift outward.
     */
    public void render(GuiGraphics g, int left, int top, int width, int height) {
        long now = Util.m_137550_();
        // A 2-second stall yields dt 0.05 rather than 2.
        float dt = Math.min(0.05f, (now - lastFrameMs) / 1000f); // clamp so a stall can't teleport motes
        lastFrameMs = now;

        // continuous border ambience at a fractional per-second rate
        spawnAccum += dt * spawnRatePerSec;
        // At 22 per second and 60 fps, each frame adds about 0.37, so a mote appears roughly every
        // third frame. The clamp limits a frame's gain to 1.1, so at that rate one call spawns at
        // most two motes.
        while (spawnAccum >= 1f) {
            spawnAccum -= 1f;
            // Units are used up even when the list is full, so no backlog of spawns builds while
            // the list is at the cap.
            if (particles.size() < maxParticles) spawnBorderMote(left, top, width, height);
        }

        // lift the particles above the screen contents
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);

        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            // Removal goes through the iterator because the list changes while it is walked; a
            // particle that dies is not drawn on that frame.
            if (!p.update(dt)) { it.remove(); continue; }
            int px = Math.round(p.x);
            int py = Math.round(p.y);
            g.m_280509_(px, py, px + p.size, py + p.size, p.argb());
        }

        g.m_280168_().m_85849_();
    }
}
