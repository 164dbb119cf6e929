// Stand-in for the Apotheosis mod (Forge 1.20.1) as a loaded mod, written for RAD Companion: what the mod
// itself does at load that RAD Companion relies on. Not the real mod class.
package dev.shadowsoffire.apotheosis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apotheosis as a loaded mod: it is listed in ModList, and it loads its gems from data/<ns>/gems/**.json
 * with every data load (start and /reload), decoding each through the gem-bonus codecs.
 */
public final class Apotheosis {
    private static final Logger LOGGER = LoggerFactory.getLogger("Apotheosis");

    private Apotheosis() {
    }

    /** Stand-in helper: what the mod does when Forge loads it (the start calls this before other mods). */
    public static void construct() {
        net.minecraftforge.fml.ModList.addMod("apotheosis", "Apotheosis");
        MinecraftForge.EVENT_BUS.addListener(Apotheosis::onReload);
    }

    private static void onReload(AddReloadListenerEvent event) {
        event.addListener(new GemLoader());
    }

    /** The gem registry's data reload: the old gems go, each file is decoded and registered, a bad one is logged. */
    private static final class GemLoader extends SimpleJsonResourceReloadListener {
        GemLoader() {
            super(new Gson(), "gems");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            GemRegistry.INSTANCE.clear();
            files.forEach((id, json) -> GemRegistry.INSTANCE.load(id, json).errorMessage()
                    .ifPresent(e -> LOGGER.error("Failed parsing gem file {}: {}", id, e)));
            LOGGER.info("Registered {} gems.", GemRegistry.INSTANCE.getValues().size());
        }
    }
}
