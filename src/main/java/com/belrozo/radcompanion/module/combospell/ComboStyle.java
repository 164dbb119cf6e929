/*
 * Maps a gem's vfx_style text to one of a fixed set of visual themes. Each theme holds the colour,
 * particle, sound and pitch used when the cast is shown, plus a burst size. Lookups never fail,
 * because of() falls back to ARCANE for null or unknown names.
 */
package com.belrozo.radcompanion.module.combospell;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The named VFX theme of a combo gem's cast, selected by the bonus's vfx_style. Each constant
 * pairs an accent colour with a vanilla particle, a stock sound and its pitch.
 */
public enum ComboStyle {
    ARCANE    (0xFF55E6FF, ParticleTypes.f_123809_, SoundEvents.f_144243_, 1.2f),
    FROST     (0xFF55E6FF, ParticleTypes.f_175821_, SoundEvents.f_11983_, 1.35f),
    TEMPEST   (0xFFFFEE55, ParticleTypes.f_175830_, SoundEvents.f_12521_, 1.6f),
    SOLAR     (0xFFFFAA33, ParticleTypes.f_123744_, SoundEvents.f_11874_, 1.1f),
    SANGUINE  (0xFFDD3344, ParticleTypes.f_123784_, SoundEvents.f_215762_, 1.3f),
    CRIMSON   (0xFFCC1133, ParticleTypes.f_123798_, SoundEvents.f_12557_, 0.85f),
    ELDRITCH  (0xFFBB66FF, ParticleTypes.f_123799_, SoundEvents.f_11862_, 0.85f),
    EARTH     (0xFFD99B4E, ParticleTypes.f_123797_, SoundEvents.f_11865_, 0.9f),
    WIND      (0xFFE6FAFF, ParticleTypes.f_123796_, SoundEvents.f_11886_, 1.4f),
    VOID      (0xFFD87BFF, ParticleTypes.f_123789_, SoundEvents.f_11852_, 0.7f),
    VENOM     (0xFF55DD55, ParticleTypes.f_175833_, SoundEvents.f_12436_, 1.15f),
    CRATER    (0xFFFF6644, ParticleTypes.f_123813_, SoundEvents.f_11668_, 0.75f),
    SOUL      (0xFF44CCCC, ParticleTypes.f_123745_, SoundEvents.f_12404_, 1.2f),
    SHADOW    (0xFF7799FF, ParticleTypes.f_123762_, SoundEvents.f_12228_, 0.8f);

    /**
     * Colour as a packed int with 0xFF in the top byte, as in every constant here.
     */
    public final int accentColor;
    public final ParticleOptions particle;
    public final SoundEvent sound;
    /**
     * Pitch paired with the sound; values below 1 give the lower themes, such as VOID at 0.7.
     */
    public final float pitch;

    ComboStyle(int accentColor, ParticleOptions particle, SoundEvent sound, float pitch) {
        this.accentColor = accentColor;
        this.particle = particle;
        this.sound = sound;
        this.pitch = pitch;
    }

    /** How many particles to emit for this theme's burst; CRATER uses a smaller burst. */
    public int burstCount() {
        return switch (this) {
            case CRATER -> 6;
            default -> 18;
        };
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so matching ignores case and the server locale; "
     * frost " gives FROST, while "plasma" or null give ARCANE.
     */
    public static ComboStyle of(String vfxStyle) {
        if (vfxStyle == null) return ARCANE;
        try {
            return ComboStyle.valueOf(vfxStyle.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return ARCANE;
        }
    }
}
