// Stand-in for the Better Combat mod (Forge 1.20.1) as a loaded mod, written for RAD Companion from the names
// its combo spell module looks up by reflection. Not the real mod class.
package net.bettercombat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Map;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;

/**
 * Better Combat as a loaded mod (id bettercombat): with every data load it reads each weapon's attacks from
 * data/<ns>/weapon_attributes/<item path>.json ({@code {"attacks":[{}, {}, ...]}}, one entry per attack of the
 * combo). An attack with a weapon that has attributes advances the player's combo count ({@link #onAttack}).
 */
public final class BetterCombat {
    private BetterCombat() {
    }

    /** Stand-in helper: what the mod does when Forge loads it (the start calls this). */
    public static void construct() {
        net.minecraftforge.fml.ModList.addMod("bettercombat", "Better Combat");
        MinecraftForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(new AttributesLoader()));
    }

    /** Stand-in helper: the player attacks (the start's attack line); with a Better Combat weapon that is one more hit of the combo. */
    public static void onAttack(net.minecraft.world.entity.player.Player player) {
        if (WeaponRegistry.getAttributes(player.m_21205_()) != null) player.setComboCount(player.getComboCount() + 1);
    }

    private static final class AttributesLoader extends SimpleJsonResourceReloadListener {
        AttributesLoader() {
            super(new Gson(), "weapon_attributes");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            WeaponRegistry.clear();
            files.forEach((id, json) -> WeaponRegistry.put(id, json.getAsJsonObject().getAsJsonArray("attacks").size()));
        }
    }
}
