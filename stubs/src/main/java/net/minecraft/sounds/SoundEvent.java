// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent, written for RAD Companion from its calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by id. Sounds are not played by the stand-in. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
