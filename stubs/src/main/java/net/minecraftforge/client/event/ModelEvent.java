// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.ModelEvent, written for RAD Companion from its calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus client events about models. */
public class ModelEvent extends Event {
    public ModelEvent() {
    }

    /** Collects the ids of extra models to load; models are not loaded by the stand-in, so the set is only kept. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models = new LinkedHashSet<>();

        public RegisterAdditional() {
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }

        public Set<ResourceLocation> getModels() {
            return Collections.unmodifiableSet(models);
        }
    }
}
