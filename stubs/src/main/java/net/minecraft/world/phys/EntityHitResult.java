// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.EntityHitResult, written for RAD Companion from its calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    /** A hit on the entity, at its position. */
    public EntityHitResult(Entity entity) {
        super(entity.m_20182_());
        this.entity = entity;
    }

    /** Stand-in helper: the entity that was hit. */
    public Entity entity() {
        return entity;
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }
}
