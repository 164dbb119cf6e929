/*
 * Client-side receivers for combo finisher effects. handleVfx plays a style-driven particle ring
 * and sound at a world position. handleCooldown forwards the cooldown length to ComboHudState,
 * which makes the HUD dim the pips and show the recharge bar.
 */
package com.belrozo.radcompanion.module.combospell.client;

import com.belrozo.radcompanion.module.combospell.ComboStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Runs only on the logical client. Handles burst VFX, finisher sound, and
 * cooldown-start notification.
 */
@OnlyIn(Dist.CLIENT)
public final class ComboSpellClientHandler {

    private ComboSpellClientHandler() {}

    /** Spawns particle burst at the given world position using the given style's visuals. */
    public static void handleVfx(double x, double y, double z, String styleId) {
        // Without a loaded level, nothing is spawned or played.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        ComboStyle style = ComboStyle.of(styleId);
        int count = style.burstCount();
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced around a full circle, so 8 particles sit 45 degrees apart;
            // the last three arguments scale cos and sin of the angle by 0.24 with a constant 0.08
            // between them, which produces a ring.
            double angle = 2.0 * Math.PI * i / count;
            level.m_7106_(style.particle, x, y, z,
                Math.cos(angle) * 0.24, 0.08, Math.sin(angle) * 0.24);
        }
        // One extra particle of a fixed type is spawned 0.3 above the point, with only the middle
        // of its last three arguments non-zero.
        level.m_7106_(ParticleTypes.f_123797_, x, y + 0.3, z, 0.0, 0.15, 0.0);
        level.m_7785_(x, y, z, style.sound, SoundSource.PLAYERS, 0.65f, style.pitch, false);
    }

    /** Triggers the combo HUD cooldown/flash state client-side. */
    public static void handleCooldown(int cooldownTicks) {
        ComboHudState.onFinisherTriggered(cooldownTicks);
    }
}
