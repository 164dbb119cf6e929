// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobSpawnType, written for RAD Companion from its calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    COMMAND,
    STRUCTURE
}
