// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.TamableAnimal, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    @Nullable
    private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean m_21824_() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }

    @Nullable
    @Override
    public UUID m_21805_() {
        return owner;
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.owner = owner;
    }

    /** The owner, when it is a living entity in this level. */
    @Nullable
    @Override
    public LivingEntity m_269323_() {
        if (owner == null) return null;
        // The game looks the owner up only among players; this stub takes the first living entity
        // of any kind with that UUID in the box.
        java.util.List<LivingEntity> found = m_9236_().m_6443_(LivingEntity.class,
                new net.minecraft.world.phys.AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7),
                e -> owner.equals(e.m_20148_()));
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Tame", tame);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.owner = tag.m_128342_("Owner");
        this.tame = tag.m_128471_("Tame");
    }
}
