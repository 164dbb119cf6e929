// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Enemy, written for RAD Companion from its calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
