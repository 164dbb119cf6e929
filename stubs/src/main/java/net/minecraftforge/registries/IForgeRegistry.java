// Stand-in for Forge 1.20.1's net.minecraftforge.registries.IForgeRegistry, written for RAD Companion from its calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    /** Id of a registered value, or null. */
    ResourceLocation getKey(V value);

    /** Value of an id; null for a null or unknown id. */
    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Collection<V> getValues();

    Set<ResourceLocation> getKeys();

    /** Adds an entry (vanilla holders call it from their static initialisers). */
    <T extends V> T register(ResourceLocation id, T value);
}
