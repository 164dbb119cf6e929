// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.OwnableEntity, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID m_21805_();

    @Nullable
    LivingEntity m_269323_();
}
