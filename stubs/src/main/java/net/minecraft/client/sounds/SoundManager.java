// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager, written for RAD Companion from its calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays sounds: there is no audio in the stand-in, so nothing happens. */
public class SoundManager {

    /** play */
    public void m_120367_(SimpleSoundInstance sound) {
    }
}
