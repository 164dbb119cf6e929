// Stand-in for Placebo's (Forge 1.20.1) dev.shadowsoffire.placebo.reload.DynamicRegistry, written for RAD Companion from its calls.
package dev.shadowsoffire.placebo.reload;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, filled from data (reloadable), with holders that look their entry up on use. */
public abstract class DynamicRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    /** Stand-in helper: adds or replaces the entry under the id. */
    public void register(ResourceLocation id, V value) {
        V old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    /** Stand-in helper: removes every entry (before a reload). */
    public void clear() {
        byId.clear();
        byValue.clear();
    }

    public V getValue(ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    /** The id of an entry, or null when it is not registered. */
    public ResourceLocation getKey(V value) {
        return value == null ? null : byValue.get(value);
    }

    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    /** Stand-in helper: the ids of the entries. */
    public Collection<ResourceLocation> getKeys() {
        return Collections.unmodifiableCollection(byId.keySet());
    }

    /** A holder of the id, bound or not. */
    public <T extends V> DynamicHolder<T> holder(ResourceLocation id) {
        return new DynamicHolder<>(this, id);
    }
}
