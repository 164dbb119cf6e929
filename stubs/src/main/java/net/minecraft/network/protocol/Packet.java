// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet, written for RAD Companion from its calls.
package net.minecraft.network.protocol;

/** A vanilla packet sent through a player's connection. */
public interface Packet<T> {
}
