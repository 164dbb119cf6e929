// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.SpawnGroupData, written for RAD Companion from its calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
