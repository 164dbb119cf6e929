// Stand-in for Forge 1.20.1's net.minecraftforge.fml.config.ConfigTracker, written for RAD Companion from its calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Keeps the configs registered through ModLoadingContext.registerConfig (one per file name; a second
 * registration of a file name replaces the first) and loads them: the start calls
 * {@link #loadConfigs(Path)} (or {@link #loadConfigs()} for the run folder's config/) once the mod is constructed.
 */
public final class ConfigTracker {
    private static final Map<String, ModConfig> CONFIGS = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    public static synchronized void register(ModConfig config) {
        CONFIGS.put(config.getFileName(), config);
    }

    public static synchronized List<ModConfig> configs() {
        return new ArrayList<>(CONFIGS.values());
    }

    /** Reads (or writes with the defaults) config/&lt;fileName&gt; under the run folder for every registered config. */
    public static void loadConfigs() {
        loadConfigs(FMLPaths.CONFIGDIR.get());
    }

    /** Reads (or writes with the defaults) configDir/&lt;fileName&gt; for every registered config. */
    public static void loadConfigs(Path configDir) {
        for (ModConfig config : configs()) {
            config.getSpec().load(configDir.resolve(config.getFileName()));
        }
    }

    /** Forgets every registered config (for a start that runs more than once in one process). */
    public static synchronized void clear() {
        CONFIGS.clear();
    }
}
