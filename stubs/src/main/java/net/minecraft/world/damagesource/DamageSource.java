// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource, written for RAD Companion from its calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Vec3 position;

    public DamageSource(DamageType type, @Nullable Entity directEntity,
            @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public DamageType type() {
        return type;
    }

    public String m_19385_() {
        return type.msgId();
    }

    /** The entity responsible (the shooter of an arrow, the attacker of a melee hit). */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that touched the victim (the arrow itself, or the attacker in melee). */
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    /** Where the damage came from: the given position, else the direct entity's position. */
    @Nullable
    public Vec3 m_7270_() {
        if (position != null) return position;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(BuiltInRegistries.DAMAGE_TYPE.m_7981_(type));
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
