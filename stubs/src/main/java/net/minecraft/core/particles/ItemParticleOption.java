// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ItemParticleOption, written for RAD Companion from its calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    public ParticleType<ItemParticleOption> type() {
        return type;
    }

    public ItemStack stack() {
        return stack;
    }
}
