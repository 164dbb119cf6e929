// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistry, written for RAD Companion from its calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The Forge view of a built-in registry: the same entries as the vanilla Registry it wraps. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Registry<V> vanilla;

    public ForgeRegistry(ResourceKey<Registry<V>> key, Registry<V> vanilla) {
        this.key = key;
        this.vanilla = vanilla;
    }

    public Registry<V> vanilla() {
        return vanilla;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getKey(V value) {
        return vanilla.m_7981_(value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        return vanilla.m_7745_(id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return vanilla.containsKey(id);
    }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, V> e : vanilla.entries()) {
            out.add(e.getValue());
        }
        return Collections.unmodifiableCollection(out);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return vanilla.keySet();
    }

    @Override
    public <T extends V> T register(ResourceLocation id, T value) {
        // Returns the value it added, where Forge's IForgeRegistry.register returns nothing; here
        // the entry goes straight into the wrapped registry.
        return vanilla.register(id, value);
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
