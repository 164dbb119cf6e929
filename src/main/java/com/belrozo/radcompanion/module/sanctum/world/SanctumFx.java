/*
 * Plays the Sanctum's sound and particle effects at a player, at an exhibit cell or above a
 * speaking entity. Every method reads the EFFECTS_SOUNDS and EFFECTS_PARTICLES switches on each
 * call, so a changed config applies to the next effect. Each switch is checked on its own, so
 * sounds can play without particles and particles without sounds.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Sounds and particles for the Sanctum. All of it obeys the effects config switches.
 */
public final class SanctumFx {

    private SanctumFx() {}

    public static void arrive(ServerPlayer player) {
        // Returns without playing anything unless the player's level is a ServerLevel.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (SanctumConfig.EFFECTS_SOUNDS.get()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SanctumSounds.ARRIVE.get(), SoundSource.PLAYERS, 0.8F, 1.1F);
        }
        if (SanctumConfig.EFFECTS_PARTICLES.get()) {
            // Both bursts rise above the feet position, 1.0 and 1.2 blocks up, rather than sitting
            // at ground level.
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 40, 0.4, 0.9, 0.4, 0.05);
            level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.2,
                    player.m_20189_(), 30, 0.6, 0.6, 0.6, 0.6);
        }
    }

    public static void depart(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (SanctumConfig.EFFECTS_SOUNDS.get()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SanctumSounds.LEAVE.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        }
        if (SanctumConfig.EFFECTS_PARTICLES.get()) {
            level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.8);
        }
    }

    /**
     * Effect for a trophy placed at displayCell. TrophyManager calls it only after the new display
     * entity was actually added to the level.
     */
    public static void relic(ServerLevel level, BlockPos displayCell) {
        // Adding 0.5 on each axis moves from the cell's corner to its centre. For example, cell
        // (10, 64, -3) gives (10.5, 64.5, -2.5).
        double x = displayCell.m_123341_() + 0.5;
        double y = displayCell.m_123342_() + 0.5;
        double z = displayCell.m_123343_() + 0.5;
        if (SanctumConfig.EFFECTS_SOUNDS.get()) {
            level.m_6263_(null, x, y, z, SanctumSounds.TROPHY_PLACE.get(),
                    SoundSource.BLOCKS, 0.9F, 1.0F);
        }
        if (SanctumConfig.EFFECTS_PARTICLES.get()) {
            level.m_8767_(ParticleTypes.f_123810_, x, y, z, 14, 0.25, 0.3, 0.25, 0.04);
            // The second burst sits 0.3 below the centre, toward the bottom of the cell.
            level.m_8767_(ParticleTypes.f_175827_, x, y - 0.3, z, 6, 0.3, 0.1, 0.3, 0.0);
        }
    }

    /** Particles above an entity that is speaking. */
    public static void glyphs(Entity speaker) {
        // The particle switch is checked before the level, so no other work happens while
        // particles are off. This effect has no sound.
        if (!SanctumConfig.EFFECTS_PARTICLES.get()) return;
        if (!(speaker.m_9236_() instanceof ServerLevel level)) return;
        // The particles are placed 1.8 blocks above the entity's position.
        level.m_8767_(ParticleTypes.f_123809_, speaker.m_20185_(), speaker.m_20186_() + 1.8,
                speaker.m_20189_(), 20, 0.5, 0.4, 0.5, 0.5);
    }
}
