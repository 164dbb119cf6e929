// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleOptions, written for RAD Companion from its calls.
package net.minecraft.core.particles;

/** What a particle is made of. Particles are not drawn by the stand-in. */
public interface ParticleOptions {
}
