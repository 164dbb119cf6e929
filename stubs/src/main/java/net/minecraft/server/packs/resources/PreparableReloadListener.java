// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.PreparableReloadListener, written for RAD Companion from its calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: loads everything from the resource manager at once (no preparation stage). */
    void reload(ResourceManager manager);
}
