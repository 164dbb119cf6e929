/*
 * Builds the mod's resource locations in one place: id() for the mod's own namespace, of() for an
 * explicit namespace, and parse() for text from config and JSON, which gives null instead of
 * throwing when the text is not a valid id.
 */
package com.belrozo.radcompanion.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Resource-location helpers for the {@code rad_companion} namespace. */
public final class RadIds {
    public static final String MOD_ID = "rad_companion";

    private RadIds() {}

    /** {@code rad_companion:<path>}. */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /** {@code <namespace>:<path>}. */
    public static ResourceLocation of(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** {@code ns:path} text as an id; a bare path means {@code minecraft:<path>}; invalid text gives null. */
    @Nullable
    public static ResourceLocation parse(String text) {
        return text == null ? null : ResourceLocation.m_135820_(text.trim());
    }
}
