// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageType, written for RAD Companion from its calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
