// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor, written for RAD Companion from its calls.
package net.minecraft.world.level;

public interface LevelAccessor {
}
