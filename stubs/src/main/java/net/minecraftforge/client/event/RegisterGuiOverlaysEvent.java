// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.RegisterGuiOverlaysEvent, written for RAD Companion from its calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Mod-bus client event collecting GUI overlays. The render order starts as the vanilla overlays;
 * an overlay registered above another goes right after it (at the top when the other is unknown).
 * The ids of registered overlays take the namespace given to the event (the registering mod's id).
 */
public class RegisterGuiOverlaysEvent extends Event {
    private final String namespace;
    private final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    public RegisterGuiOverlaysEvent(String namespace) {
        this.namespace = namespace;
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            order.add(vanilla.id());
        }
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        order.remove(key);
        int at = order.indexOf(other);
        order.add(at < 0 ? order.size() : at + 1, key);
        overlays.put(key, overlay);
    }

    /** The registered (non-vanilla) overlays by id, in render order: bottom first. */
    public Map<ResourceLocation, IGuiOverlay> getOverlays() {
        Map<ResourceLocation, IGuiOverlay> sorted = new LinkedHashMap<>();
        for (ResourceLocation key : order) {
            IGuiOverlay overlay = overlays.get(key);
            if (overlay != null) {
                sorted.put(key, overlay);
            }
        }
        return Collections.unmodifiableMap(sorted);
    }
}
