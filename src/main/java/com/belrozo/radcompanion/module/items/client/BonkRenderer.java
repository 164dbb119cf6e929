/*
 * Plays the bonk animation on the client. start turns each incoming packet into a Bonk stamped
 * with the level's game time and a random side, and keeps it in ACTIVE. Once per frame, onRender
 * works out each entry's elapsed ticks and finds the target entity. It fires the impact sound and
 * particles once, then draws the stick, text and stars in camera-relative space. Entries that ran
 * out or lost their target are removed, and everything is cleared on logout or when no level is
 * loaded.
 */
package com.belrozo.radcompanion.module.items.client;

import com.belrozo.radcompanion.module.items.config.ItemsConfig;
import com.belrozo.radcompanion.module.items.network.BonkS2CPacket;
import com.belrozo.radcompanion.module.items.registry.ItemsRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the bonk reaction: a list of active {@link Bonk}s drawn as
 * entity-anchored world elements at {@code AFTER_PARTICLES}.
 *
 * <p>Animation timeline (ticks since the hit packet arrived):</p>
 * <ul>
 *   <li>0–4: windup — the stick grows in off one side of the target and
 *       wobbles</li>
 *   <li>4–8: swing toward the target, accelerating into the hit</li>
 *   <li>8: impact sound with pitch jitter, a {@code CRIT} shower, and the bold
 *       bonk text pops in, tilted toward the hit side</li>
 *   <li>8–(8+stun): orbiting stars while the target is stunned</li>
 *   <li>8–16: rebound, then the stick shrinks away; the text drifts up and
 *       fades out by tick 34</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BonkRenderer {

    /**
     * Timeline marks in ticks, kept as floats because they are compared against game time plus
     * partial tick.
     */
    private static final float WINDUP = 4;
    private static final float IMPACT = 8;
    private static final float STICK_GONE = 16;
    private static final float TEXT_END = 34;
    /**
     * Passed as the packed light value so text and stars ignore the world lighting around them.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * One running animation; everything is fixed when the packet arrives except impacted.
     */
    private static final class Bonk {
        final int entityId;
        final ItemStack stack;
        final Component text;
        final int stunTicks;
        final long start;
        /**
         * Either 1 or -1; mirrors the grip position, windup angle and text tilt to one side of the
         * target.
         */
        final float side;
        /**
         * Ensures the impact sound and particles fire once, although every frame after IMPACT
         * passes the time check.
         */
        boolean impacted;

        Bonk(BonkS2CPacket packet, long start, float side) {
            this.entityId = packet.targetId();
            this.stack = packet.stack();
            this.text = Component.m_237115_(packet.textKey()).m_130940_(ChatFormatting.BOLD);
            this.stunTicks = packet.stunTicks();
            this.start = start;
            this.side = side;
        }
    }

    private static final List<Bonk> ACTIVE = new ArrayList<>();

    private BonkRenderer() {}

    public static void start(BonkS2CPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        ACTIVE.removeIf(b -> b.entityId == packet.targetId()); // a fresh hit on the same target replaces the old animation
        // After same-target entries are removed, a list already holding 32 drops index 0, the
        // earliest added, so it never exceeds 32.
        if (ACTIVE.size() >= 32) ACTIVE.remove(0); // flood bound; drop the oldest
        // Start is the level's game time in ticks, and onRender measures elapsed time against it.
        ACTIVE.add(new Bonk(packet, level.m_46467_(), level.f_46441_.m_188499_() ? 1 : -1));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids and game time belong to the world being left, so stale entries could attach
        // to the wrong entity.
        ACTIVE.clear();
    }

    @SubscribeEvent
    @SuppressWarnings("resource")
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; filtering to one stage draws each bonk
        // exactly once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            ACTIVE.clear();
            return;
        }
        float pt = event.getPartialTick();
        Camera cam = event.getCamera();
        Vec3 c = cam.m_90583_();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            Bonk b = it.next();
            // Elapsed ticks including the partial tick, e.g. start 100, game time 105, partial 0.5
            // gives 5.5, which is mid-swing.
            float t = level.m_46467_() - b.start + pt;
            Entity e = level.m_6815_(b.entityId);
            // Lasts until the later of the text ending and the stun ending, e.g. stun 40 gives
            // max(34, 48) = 48.
            float end = Math.max(TEXT_END, IMPACT + b.stunTicks);
            // A negative t means game time is now behind the stamp, as when the level changed.
            if (e == null || t > end || t < 0) {
                // Target gone or animation run out — never strand a
                // half-scene in the air.
                it.remove();
                continue;
            }
            // Interpolates between last tick's and this tick's position to follow the entity's
            // smooth movement; y is lifted by the entity's height to its top.
            double x = Mth.m_14139_(pt, e.f_19854_, e.m_20185_());
            double y = Mth.m_14139_(pt, e.f_19855_, e.m_20186_()) + e.m_20206_();
            double z = Mth.m_14139_(pt, e.f_19856_, e.m_20189_());
            // Scales with entity width, clamped to 0.9–2.4; e.g. width 0.6 gives 0.96, and a very
            // wide entity stops at 2.4.
            float size = Mth.m_14036_(e.m_20205_() * 1.6f, 0.9f, 2.4f);

            if (!b.impacted && t >= IMPACT) {
                b.impacted = true;
                level.m_7785_(x, y, z, ItemsRegistry.BONK.get(), SoundSource.PLAYERS,
                        1.0f, 0.9f + level.f_46441_.m_188501_() * 0.25f, false);
                for (int i = 0; i < 10; i++) {
                    // Ten particles, each with random horizontal speed in ±0.3 and upward speed
                    // 0–0.4.
                    level.m_7106_(ParticleTypes.f_123797_, x, y + 0.1,
                            z, (level.f_46441_.m_188500_() - 0.5) * 0.6,
                            level.f_46441_.m_188500_() * 0.4,
                            (level.f_46441_.m_188500_() - 0.5) * 0.6);
                }
            }

            // Light is sampled half a block above the anchor, so the stick is lit like the space
            // over the head.
            int light = LevelRenderer.m_109541_(level, BlockPos.m_274561_(x, y + 0.5, z));
            ps.m_85836_();
            // Positions are subtracted from the camera position because this stage draws in
            // camera-relative coordinates.
            ps.m_85837_(x - c.f_82479_, y - c.f_82480_, z - c.f_82481_);

            if (t < STICK_GONE) {
                drawStick(mc, ps, buffers, cam, b, t, size, light);
            }
            if (t >= IMPACT) {
                drawText(mc, ps, buffers, cam, b, t - IMPACT, size);
            }
            if (b.stunTicks > 0 && t >= IMPACT && t < IMPACT + b.stunTicks) {
                drawStars(mc, ps, buffers, cam, t, size);
            }
            ps.m_85849_();
        }
        // Flushes the geometry buffered by all bonks in one go, after the loop.
        buffers.m_109911_();
    }

    /**
     * The stick: whatever item stack the reaction named, held off one side,
     * wobbling, then swung across the target with an eased snap. The swing
     * angle is solved from the grip position and the configured scale, so
     * the head lands on the target whatever the size setting.
     */
    private static void drawStick(Minecraft mc, PoseStack ps, MultiBufferSource buffers,
                                  Camera cam, Bonk b, float t, float size, int light) {
        float s = b.side;
        float big = stickScale();
        // Grip point, e.g. side 1, size 1, scale 1.8 gives (1.53, 0.54).
        float hx = s * 0.85f * size * big, hy = 0.30f * size * big; // grip off the side, above the head
        float tx = 0, ty = 0.05f;        // the target point
        // With that grip, the target offset is (-1.53, -0.49), so reach ≈ 1.61.
        float reach = (float) Math.sqrt((tx - hx) * (tx - hx) + (ty - hy) * (ty - hy));
        // Swing angle = direction from grip to target; the handle leaves the
        // grip at that angle, so the head lands on the target at full extension.
        float impact = (float) Math.toDegrees(Math.atan2(ty - hy, tx - hx));
        // For side 1, atan2 gives about -162°, which becomes 198°, so the swing runs 65 → 198. For
        // side -1 it is about -18°, and the swing runs 115 → -18, the mirror image.
        if (s > 0 && impact < 0) impact += 360; // keep every sweep short and one-directional
        float windup = s > 0 ? 65 : 115;

        float angle, scale;
        if (t < WINDUP) {
            float k = t / WINDUP;
            scale = easeOut(k);
            // Wobble of up to 5° around the windup angle, flipped by side.
            angle = windup - s * Mth.m_14031_(t * 2.2f) * 5; // wobble
        } else if (t < IMPACT) {
            float k = (t - WINDUP) / (IMPACT - WINDUP);
            scale = 1;
            // Cubic easing: at k = 0.5 the stick has covered only 12.5% of the arc.
            angle = Mth.m_14179_(k * k * k, windup, impact); // accelerating swing
        } else if (t < IMPACT + 3) {
            float k = (t - IMPACT) / 3; // rebound
            scale = 1;
            // The sine peaks at k = 0.5, pulling the stick 18% back toward the windup angle, then
            // returns it to the impact angle at k = 1.
            angle = Mth.m_14179_(0.18f * Mth.m_14031_(k * (float) Math.PI), impact, windup);
        } else {
            // Shrinks over the last 5 ticks, 11 to 16, while holding the impact angle.
            float k = (t - IMPACT - 3) / (STICK_GONE - IMPACT - 3);
            scale = 1 - easeOut(k);
            angle = impact;
        }
        // Skips the draw once the stick has shrunk to nothing.
        if (scale <= 0.01f) return;
        float k = (reach / 1.25f) * scale; // renderer scale normalised to the reach
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(180 - cam.m_90590_())); // face the camera around the vertical axis
        ps.m_252880_(hx, hy, 0);
        ps.m_252781_(Axis.f_252403_.m_252977_(angle - 45));
        ps.m_85841_(k, k, k);
        ps.m_252880_(0.45f, 0.45f, 0);                                  // grip offset (swing pivots by the handle end)
        // Draws whatever stack the packet carried, lit by the light sampled above the target.
        mc.m_91291_().m_269128_(b.stack, ItemDisplayContext.NONE,
                light, OverlayTexture.f_118083_, ps, buffers, mc.f_91073_, 0);
        ps.m_85849_();
    }

    /** The reaction text: camera-facing, bold, outlined; pops in, settles, drifts up and fades out late. */
    private static void drawText(Minecraft mc, PoseStack ps, MultiBufferSource buffers,
                                 Camera cam, Bonk b, float t, float size) {
        // Here t is measured from impact, so the text lives 26 ticks.
        float span = TEXT_END - IMPACT;
        if (t > span) return;
        // Overshoot to 1.35x, settle back to size, then fade over the last 6 ticks.
        float pop = t < 3 ? easeOut(t / 3) * 1.35f : t < 5 ? Mth.m_14179_((t - 3) / 2, 1.35f, 1f) : 1f;
        // Fading starts at t = 20; t = 23 gives 0.5, and t = 26 gives 0.
        float fade = t > span - 6 ? 1 - (t - (span - 6)) / 6 : 1f;
        // The 0.05 floor keeps the scale from reaching zero at the very end of the fade.
        float s = 0.035f * size * pop * Math.max(fade, 0.05f);
        ps.m_85836_();
        // Starts 0.45 × size above the head and rises 0.03 blocks per tick.
        ps.m_252880_(0, 0.45f * size + t * 0.03f, 0);
        // Applies the camera's rotation so the text always faces the viewer.
        ps.m_252781_(cam.m_253121_());
        ps.m_252781_(Axis.f_252403_.m_252977_(-8 * b.side)); // tilt toward the hit side
        // Negative x and y turn the font's downward, left-to-right glyph space into upright world
        // space.
        ps.m_85841_(-s, -s, s);
        Font font = mc.f_91062_;
        FormattedCharSequence seq = b.text.m_7532_();
        // Shifts left by half the rendered width to centre the text.
        float x = -font.m_92724_(seq) / 2f;
        // centred vertically on the 9 px line height
        font.m_168645_(seq, x, -9 / 2f, 0xFFE24A, 0x4A2400,
                ps.m_85850_().m_252922_(), buffers, FULL_BRIGHT);
        ps.m_85849_();
    }

    /** Orbiting stars around the head while the stun lasts. */
    @SuppressWarnings("resource")
    private static void drawStars(Minecraft mc, PoseStack ps, MultiBufferSource buffers, Camera cam, float t, float size) {
        Font font = mc.f_91062_;
        for (int i = 0; i < 3; i++) {
            // Three stars 120° apart, circling at 0.35 radians per tick.
            double a = t * 0.35 + i * (Math.PI * 2 / 3);
            ps.m_85836_();
            // Orbit radius grows with the target size, 0.15 above the head anchor.
            ps.m_85837_(Math.cos(a) * 0.45 * size, 0.15, Math.sin(a) * 0.45 * size);
            ps.m_252781_(cam.m_253121_());
            float s = 0.022f * size;
            ps.m_85841_(-s, -s, s);
            // Each star is centred on its orbit point by half its glyph width.
            font.m_271703_("★", -font.m_92895_("★") / 2f, -4, 0xFFF176, false, ps.m_85850_().m_252922_(),
                    buffers, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
            ps.m_85849_();
        }
    }

    private static float stickScale() {
        try {
            // Reading the config value before it has loaded throws, and this runs every frame from
            // the first bonk on.
            return ItemsConfig.BONK_STICK_SCALE.get().floatValue();
        } catch (IllegalStateException notLoaded) {
            return 1.8f; // config not loaded yet
        }
    }

    private static float easeOut(float k) {
        // Clamping keeps callers' out-of-range k from overshooting; e.g. k = 0.5 gives 0.75, and
        // any k ≥ 1 gives 1.
        k = Mth.m_14036_(k, 0, 1);
        return 1 - (1 - k) * (1 - k);
    }
}
