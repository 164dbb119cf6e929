/*
 * Runs a short scripted animation of a tagged Bee that flies to a player, hovers in front of them
 * and spirals away. spawnForPlayer creates the bee at an offset from the player's eyes and records
 * it in ACTIVE under the player's UUID, so each player has at most one courier. tick runs once per
 * server tick and moves every tracked bee along a three-phase path, dropping entries whose player
 * or bee is gone. onPlayerLoggedOut and clearAll end couriers early and take them out of the map.
 */
package com.belrozo.radcompanion.module.mailbox;

import com.belrozo.radcompanion.module.mailbox.config.MailboxConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.phys.Vec3;

public final class CourierBeeHandler {

    private static final String COURIER_TAG = "rad_courier_bee";
    /**
     * One courier per player UUID. tick removes entries through the map's iterator while it walks
     * it.
     */
    private static final Map<UUID, ActiveCourier> ACTIVE = new ConcurrentHashMap<>();

    public static int activeCount() {
        return ACTIVE.size();
    }

    private CourierBeeHandler() {
    }

    public static boolean hasActiveBees() {
        return !ACTIVE.isEmpty();
    }

    public static void spawnForPlayer(ServerPlayer player) {
        if (!MailboxConfig.ENABLE_COURIER_BEE.get()) return;
        ServerLevel level = player.m_284548_();

        // Taking out any earlier courier first keeps one bee per player, so a repeat call restarts
        // the animation instead of stacking bees.
        ActiveCourier existing = ACTIVE.remove(player.m_20148_());
        if (existing != null && !existing.bee.m_213877_()) existing.bee.m_146870_();

        Bee bee = EntityType.f_20550_.m_20615_(level);
        if (bee == null) return;

        Vec3 look = player.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component (squared length under
        // 1.0E-4). +Z is used then, so the offsets below stay defined.
        if (flatLook.m_82556_() < 1.0E-4) flatLook = new Vec3(0, 0, 1);
        else flatLook = flatLook.m_82541_();

        // right is flatLook turned a quarter turn in the horizontal plane; for flatLook (0,0,1) it
        // is (-1,0,0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // The start is 4.5 ahead, 1.6 to the side and 2.4 up from the eyes; with flatLook (0,0,1)
        // the offset is (-1.6, 2.4, 4.5). The offset is stored rather than the position, so tick
        // can rebuild the start from wherever the eyes are later.
        Vec3 startOffset = flatLook.m_82490_(4.5).m_82549_(right.m_82490_(1.6)).m_82520_(0, 2.4, 0);
        Vec3 startPos = player.m_146892_().m_82549_(startOffset);

        // The duration never drops below 40 ticks, so each phase in tick still spans several
        // ticks; a config value of 10 still gives 40.
        int totalTicks = Math.max(40, MailboxConfig.COURIER_BEE_DURATION_TICKS.get());

        bee.m_7678_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, player.m_146908_() + 180.0f, 0.0f);
        bee.m_21557_(true); bee.m_20331_(true); bee.m_20225_(true);
        bee.m_20242_(true); bee.m_20340_(true);
        bee.m_6593_(Component.m_237113_("Post-Courier Bee").m_130940_(ChatFormatting.AQUA));
        bee.m_20049_(COURIER_TAG);
        // The effect lasts 10 ticks past the animation, so it covers the whole flight.
        bee.m_7292_(new MobEffectInstance(MobEffects.f_19619_, totalTicks + 10, 0, false, false));

        // The courier is tracked, and the sound and particles play, only when m_7967_ returns
        // true.
        if (level.m_7967_(bee)) {
            ACTIVE.put(player.m_20148_(), new ActiveCourier(player.m_20148_(), bee, totalTicks, startOffset));
            level.m_6263_(null, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, SoundEvents.f_11691_, SoundSource.PLAYERS, 0.65f, 1.45f);
            level.m_8767_(ParticleTypes.f_123810_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    public static void onPlayerLoggedOut(UUID playerId) {
        ActiveCourier removed = ACTIVE.remove(playerId);
        if (removed != null && !removed.bee.m_213877_()) removed.bee.m_146870_();
    }

    /**
     * Bees that are null are not touched, but their entries are still cleared with the rest.
     */
    public static void clearAll() {
        for (ActiveCourier courier : ACTIVE.values()) {
            if (courier.bee != null && !courier.bee.m_213877_()) courier.bee.m_146870_();
        }
        ACTIVE.clear();
    }

    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;

        Iterator<Map.Entry<UUID, ActiveCourier>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ActiveCourier> entry = it.next();
            ActiveCourier courier = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(courier.playerId);

            // Ends the courier when the player is offline, fails m_6084_, has the bee report
            // m_213877_, or is in a different level from the bee. m_146870_ is called only while
            // m_213877_ is false.
            if (player == null || !player.m_6084_() || courier.bee.m_213877_() || courier.bee.m_9236_() != player.m_9236_()) {
                if (!courier.bee.m_213877_()) courier.bee.m_146870_();
                it.remove();
                continue;
            }

            courier.age++;
            ServerLevel level = player.m_284548_();
            int total = courier.totalTicks;
            // Phase bounds, for example with total 100: the approach covers ages 1–35, the hover
            // 36–70 and the departure 71–99, and the bee vanishes at age 100.
            int approachEnd = (int) (total * 0.35);
            int hoverEnd = (int) (total * 0.70);
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
            flatLook = flatLook.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();
            // The hover target sits 1.85 ahead of the eyes and 0.25 up. It is recomputed every
            // tick, so the bee follows the player's view.
            Vec3 hoverTarget = eye.m_82549_(flatLook.m_82490_(1.85)).m_82520_(0, 0.25, 0);
            Vec3 pos;

            if (courier.age <= approachEnd) {
                // t rises from 0 to 1 over the approach. ease = 1-(1-t)² starts fast and slows
                // near the target; t=0.5 gives 0.75. The start is rebuilt from the stored offset,
                // so the path moves with the player.
                float t = (float) courier.age / Math.max(1, approachEnd);
                float ease = 1.0F - ((1.0F - t) * (1.0F - t));
                Vec3 startPos = eye.m_82549_(courier.startOffset);
                pos = startPos.m_165921_(hoverTarget, ease);
                // The sine adds an arc that is zero at both ends and peaks 0.35 above the straight
                // line at t=0.5.
                pos = pos.m_82520_(0, Math.sin(t * Math.PI) * 0.35, 0);
                if (courier.age % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_175828_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
                }
            } else if (courier.age <= hoverEnd) {
                // The bob is ±0.12 vertically and the sway ±0.15 sideways. They use different
                // frequencies, so the hover does not look like a fixed loop.
                float bob = Mth.m_14031_(courier.age * 0.35F) * 0.12F;
                float sway = Mth.m_14089_(courier.age * 0.22F) * 0.15F;
                Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
                pos = hoverTarget.m_82549_(right.m_82490_(sway)).m_82520_(0, bob, 0);

                // The delivered cue plays once, five ticks into the hover phase. The flag stops it
                // repeating on later hover ticks.
                if (!courier.deliveredCuePlayed && courier.age >= approachEnd + 5) {
                    courier.deliveredCuePlayed = true;
                    level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6f, 1.35f);
                    level.m_8767_(ParticleTypes.f_123809_, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 14, 0.25, 0.25, 0.25, 0.35);
                    level.m_8767_(ParticleTypes.f_175828_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.25, 0.2, 0.25, 0.02);
                }
            } else if (courier.age >= total) {
                Vec3 vanishPos = courier.bee.m_20182_();
                level.m_8767_(ParticleTypes.f_123759_, vanishPos.f_82479_, vanishPos.f_82480_, vanishPos.f_82481_, 8, 0.2, 0.2, 0.2, 0.03);
                level.m_8767_(ParticleTypes.f_123810_, vanishPos.f_82479_, vanishPos.f_82480_, vanishPos.f_82481_, 6, 0.2, 0.2, 0.2, 0.04);
                courier.bee.m_146870_();
                it.remove();
                continue;
            } else {
                // Departure: t rises from 0 to 1 between hoverEnd and total. The bee circles 1.25
                // turns (2.5π), its radius grows from 0.35 to 1.2, and it climbs up to 3.2 blocks.
                float t = (float) (courier.age - hoverEnd) / Math.max(1, total - hoverEnd);
                double angle = t * Math.PI * 2.5;
                double radius = 0.35 + t * 0.85;
                pos = hoverTarget.m_82520_(Math.cos(angle) * radius, t * 3.2, Math.sin(angle) * radius);
                if (courier.age % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
                }
            }

            double dx = eye.f_82479_ - pos.f_82479_;
            double dz = eye.f_82481_ - pos.f_82481_;
            // Yaw points from the bee toward the player's eyes: the m_14136_(dz, dx) angle in
            // radians is converted to degrees and shifted by 90. The same value is applied to all
            // three rotation fields so they agree.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            courier.bee.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            courier.bee.m_146922_(yaw);
            courier.bee.m_5616_(yaw);
            courier.bee.f_20883_ = yaw;
        }
    }

    /**
     * Per-player animation state. age and deliveredCuePlayed change only in tick; the other fields
     * are fixed at spawn.
     */
    private static final class ActiveCourier {
        final UUID playerId; final Bee bee; final int totalTicks; final Vec3 startOffset;
        int age = 0; boolean deliveredCuePlayed = false;
        ActiveCourier(UUID playerId, Bee bee, int totalTicks, Vec3 startOffset) {
            this.playerId = playerId; this.bee = bee; this.totalTicks = totalTicks; this.startOffset = startOffset;
        }
    }
}
