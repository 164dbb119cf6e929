// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry, written for RAD Companion from its calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A plain registry: ids to values and back, in registration order. The built-in ones live in
 * BuiltInRegistries (their Forge views in ForgeRegistries); level and structure registries are made by
 * whoever holds them.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; vanilla holders call it from their static initialisers, the registry events for the mod's. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (id == null || value == null) {
            throw new IllegalArgumentException("Null id or value registered in " + key.m_135782_());
        }
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.m_135782_());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** Id of a value, or null when it is not registered. */
    public ResourceLocation m_7981_(T value) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return value == null ? null : byValue.get(value);
    }

    /** Value of an id, or null when it is unknown. */
    public T m_7745_(ResourceLocation id) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return id == null ? null : byId.get(id);
    }

    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    public boolean containsKey(ResourceLocation id) {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return id != null && byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceLocation, T>> entries() {
        net.minecraft.core.registries.BuiltInRegistries.bootstrap();
        return Collections.unmodifiableMap(byId).entrySet();
    }

    /** asLookup: this registry seen as a HolderGetter. */
    public HolderGetter<T> m_255303_() {
        return this::m_6612_;
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
