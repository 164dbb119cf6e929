// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundSource, written for RAD Companion from its calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
