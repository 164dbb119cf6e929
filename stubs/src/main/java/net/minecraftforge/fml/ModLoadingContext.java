// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModLoadingContext, written for RAD Companion from its calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

/** The loading context of the one mod (rad_companion); registered configs go to the ConfigTracker. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ConfigTracker.register(new ModConfig(type, spec, "rad_companion", fileName));
    }
}
