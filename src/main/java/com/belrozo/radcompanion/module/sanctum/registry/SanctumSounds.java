/*
 * Registers the Sanctum's five sound events through the shared sound register once init loads the
 * class; the order of declaration is the order of registration.
 */
package com.belrozo.radcompanion.module.sanctum.registry;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.core.registry.RadRegistries;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

/** The Sanctum module's sound events. */
public final class SanctumSounds {

    public static final RegistryObject<SoundEvent> ARRIVE = sound("sanctum.arrive");
    public static final RegistryObject<SoundEvent> LEAVE = sound("sanctum.leave");
    public static final RegistryObject<SoundEvent> TROPHY_PLACE = sound("sanctum.trophy_place");
    public static final RegistryObject<SoundEvent> CARETAKER_VOICE = sound("sanctum.caretaker_voice");
    public static final RegistryObject<SoundEvent> DIALOGUE_PAGE = sound("sanctum.dialogue_page");

    private SanctumSounds() {}

    private static RegistryObject<SoundEvent> sound(String name) {
        // Each entry's register name and its event location come from the same string, so the two
        // always match.
        return RadRegistries.SOUNDS.register(name,
                () -> SoundEvent.m_262824_(RadIds.id(name)));
    }

    /** Forces class loading so the registry entries exist. */
    public static void init() {}
}
