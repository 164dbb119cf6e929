// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions, written for RAD Companion from its calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust of a given scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f color() {
        return color;
    }

    public float scale() {
        return scale;
    }
}
