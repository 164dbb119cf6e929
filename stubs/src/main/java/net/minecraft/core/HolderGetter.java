// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderGetter, written for RAD Companion from its calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** A view of a registry's entries by id (what NbtUtils reads block states through). */
@FunctionalInterface
public interface HolderGetter<T> {
    /** Stand-in helper: the entry with that id, if any. */
    Optional<T> lookup(ResourceLocation id);
}
