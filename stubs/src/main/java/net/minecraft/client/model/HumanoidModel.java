// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.HumanoidModel, written for RAD Companion from its calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/** A body model worn by living entities; models are art and are never drawn here. */
public class HumanoidModel<T extends LivingEntity> {
}
