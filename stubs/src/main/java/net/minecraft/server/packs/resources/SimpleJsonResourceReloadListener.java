// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener, written for RAD Companion from its calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** Receives every parsed JSON file of the directory, keyed by id without folder and extension. */
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
    }

    /** The reload hook; hands the files to apply unless a subclass overrides it. */
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        apply(objects, manager, profiler);
    }

    /**
     * Stand-in: the reload. Reads every data/<ns>/<directory>/**.json of the manager (keyed by
     * id without folder and extension), then runs the reload hook.
     */
    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> objects = new LinkedHashMap<>();
        String prefix = directory + "/";
        for (Map.Entry<ResourceLocation, Resource> e
                : manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.m_135815_();
            if (!path.startsWith(prefix)) continue;
            ResourceLocation id = new ResourceLocation(file.m_135827_(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json != null) objects.put(id, json);
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Couldn't parse data file {} from {}: {}", id, file, ex.getMessage());
            }
        }
        m_5787_(objects, manager, ProfilerFiller.EMPTY);
    }

    /** Stand-in accessor: the data folder this listener reads. */
    public String directory() {
        return directory;
    }
}
