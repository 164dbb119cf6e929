// Stand-in for Placebo's (Forge 1.20.1) dev.shadowsoffire.placebo.reload.DynamicHolder, written for RAD Companion from its calls.
package dev.shadowsoffire.placebo.reload;

import java.util.NoSuchElementException;
import net.minecraft.resources.ResourceLocation;

/** A reference to a registry entry by id; it sees the entry the registry holds now (after reloads too). */
public final class DynamicHolder<T> {
    private final DynamicRegistry<? super T> registry;
    private final ResourceLocation id;

    DynamicHolder(DynamicRegistry<? super T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public boolean isBound() {
        return registry.getValue(id) != null;
    }

    /** The entry; throws when the id is not bound. */
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = registry.getValue(id);
        if (value == null) throw new NoSuchElementException("Trying to access unbound value: " + id);
        return (T) value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicHolder<?> h && h.registry == registry && h.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "DynamicHolder[" + id + "]";
    }
}
