/*
 * Spawns ambient particles around players whose milestone cosmetic is active, driven by one call
 * per client tick. The local player's style comes from the synced snapshot and must also pass the
 * unlock check. Other players within 48 blocks use the remote cosmetic map and skip that check. A
 * shared tick counter and a per-player interval decide which ticks emit.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.module.milestone.config.MilestoneConfig;
import com.belrozo.radcompanion.module.milestone.data.CosmeticStyle;
import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subtle player-only ambient particles for unlocked cosmetics.
 */
@OnlyIn(Dist.CLIENT)
public final class MilestoneCosmeticRenderer {
    /**
     * Compared against squared distance, so 48 squared is 2304.
     */
    private static final double RENDER_RADIUS_SQ = 48.0 * 48.0;
    /**
     * Advances only on ticks that pass the early returns below, so pauses and disabled cosmetics
     * freeze the emission phase.
     */
    private static int tickCounter = 0;

    private MilestoneCosmeticRenderer() {}

    public static void onClientTick() {
        Minecraft mc = Minecraft.m_91087_();
        Player local = mc.f_91074_;
        if (local == null || mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        if (!MilestoneConfig.ENABLE_COSMETICS.get()) {
            return;
        }

        tickCounter++;
        int baseInterval = MilestoneConfig.COSMETIC_INTERVAL_TICKS.get();
        // A configured 20 gives subtle 20 and normal 10, while a configured 6 gives subtle 8 and
        // normal 4; subtle never emits more often than every 8 ticks, and normal never more often
        // than every 4.
        int subtleInterval = Math.max(8, baseInterval);
        int normalInterval = Math.max(4, baseInterval / 2);
        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();
        for (Player target : mc.f_91073_.m_6907_()) {
            if (target.m_20145_() || target.m_6047_() || target.m_5833_()) {
                continue;
            }
            if (target == local) {
                if (!snap.cosmeticEnabled()) {
                    continue;
                }
                CosmeticStyle style = CosmeticStyle.fromId(snap.activeCosmetic());
                // Only the local player is checked against points and mastered categories; remote
                // styles are used as received.
                if (style == CosmeticStyle.NONE || !style.isUnlocked(snap.totalPoints(), snap.masteredCategories())) {
                    continue;
                }
                int interval = snap.cosmeticSubtle() ? subtleInterval : normalInterval;
                if (tickCounter % interval == 0) {
                    spawnSubtleParticle(mc, target, style);
                }
            } else if (target.m_20280_(local) <= RENDER_RADIUS_SQ) {
                MilestoneClientState.RemoteCosmetic remote = MilestoneClientState.getRemoteCosmetic(target.m_20148_());
                if (remote == null || !remote.enabled()) {
                    continue;
                }
                CosmeticStyle style = CosmeticStyle.fromId(remote.cosmeticId());
                if (style == CosmeticStyle.NONE) {
                    continue;
                }
                // With interval 10, a player with entity id 3 emits on ticks 7, 17, 27 and so on.
                int interval = remote.subtle() ? subtleInterval : normalInterval;
                // Offset by entity id so remote players don't emit in lockstep
                if ((tickCounter + Math.abs(target.m_19879_())) % interval == 0) {
                    spawnSubtleParticle(mc, target, style);
                }
            }
        }
    }

    private static void spawnSubtleParticle(Minecraft mc, Player target, CosmeticStyle style) {
        if (style.particleId().isBlank()) {
            return;
        }
        ParticleType<?> raw = ForgeRegistries.PARTICLE_TYPES.getValue(ResourceLocation.m_135820_(style.particleId()));
        // Only particle types that are themselves ParticleOptions can be spawned this way; other
        // registered types are skipped.
        if (!(raw instanceof ParticleOptions particle)) {
            return;
        }
        // Picks a random point on a ring 0.42 to 0.70 from the player and 0.35 to 1.60 above its
        // y, spawned with a small upward velocity of 0.015.
        double angle = target.m_9236_().f_46441_.m_188500_() * Math.PI * 2.0;
        double radius = 0.42 + target.m_9236_().f_46441_.m_188500_() * 0.28;
        double px = target.m_20185_() + Math.cos(angle) * radius;
        double py = target.m_20186_() + 0.35 + target.m_9236_().f_46441_.m_188500_() * 1.25;
        double pz = target.m_20189_() + Math.sin(angle) * radius;
        mc.f_91073_.m_7106_(particle, px, py, pz, 0.0, 0.015, 0.0);
    }
}
