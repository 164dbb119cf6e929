/*
 * Holds the key naming the Sanctum level; code such as the paint queue looks the server level up
 * with it and must handle a null result.
 */
package com.belrozo.radcompanion.module.sanctum.registry;

import com.belrozo.radcompanion.core.RadIds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Resource keys for the Sanctum dimension. */
public final class SanctumDimensions {
    public static final ResourceKey<Level> SANCTUM =
            ResourceKey.m_135785_(Registries.f_256858_, RadIds.id("sanctum"));

    private SanctumDimensions() {}
}
