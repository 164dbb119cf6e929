// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager, written for RAD Companion from its calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The resource at the id, from the top-most pack that has it. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** Every resource under the folder whose id passes the filter, keyed by its full id. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
