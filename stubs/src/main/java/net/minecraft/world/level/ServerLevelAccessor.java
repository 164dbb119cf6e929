// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ServerLevelAccessor, written for RAD Companion from its calls.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
