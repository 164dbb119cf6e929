// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializer, written for RAD Companion from its calls.
package net.minecraft.network.syncher;

/** The kind of value a synced entity data slot holds. */
public interface EntityDataSerializer<T> {
}
