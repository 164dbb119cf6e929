/*
 * Gives every COMMON config file a path under the rad_companion folder, so callers pass only a
 * bare name.
 */
package com.belrozo.radcompanion.core.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/** Tiny config helper: every config file lives under {@code config/rad_companion/}. */
public final class ConfigHelper {
    private ConfigHelper() {}

    /** Registers a COMMON config at {@code config/rad_companion/<name>.toml}. */
    public static void register(ForgeConfigSpec spec, String name) {
        // Example: register(spec, "modules") yields the path rad_companion/modules.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, spec, "rad_companion/" + name + ".toml");
    }
}
