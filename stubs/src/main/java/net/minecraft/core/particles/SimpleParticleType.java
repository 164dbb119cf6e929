// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.SimpleParticleType, written for RAD Companion from its calls.
package net.minecraft.core.particles;

/** A particle type without options, which is its own ParticleOptions. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {
    }
}
