// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleType, written for RAD Companion from its calls.
package net.minecraft.core.particles;

/** A kind of particle, registered in the particle type registry. */
public class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
