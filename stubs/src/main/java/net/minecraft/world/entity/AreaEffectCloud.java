// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.AreaEffectCloud, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/**
 * A lingering cloud: after its wait time it lasts its duration, and every 20 ticks gives its effects
 * to the living entities (other than its owner) within its radius.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    @Nullable
    private LivingEntity owner;
    @Nullable
    private ParticleOptions particle;
    private float radius = 3.0F;
    private float radiusOnUse;
    private float radiusPerTick;
    private int waitTime = 20;
    private int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        m_6034_(x, y, z);
    }

    public void m_19718_(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    @Nullable
    public LivingEntity getOwner() {
        return owner;
    }

    public void m_19724_(ParticleOptions particle) {
        this.particle = particle;
    }

    public void m_19712_(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void m_19732_(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void m_19738_(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void m_19740_(int waitTime) {
        this.waitTime = waitTime;
    }

    public void m_19734_(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void m_19716_(MobEffectInstance effect) {
        effects.add(effect);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    @Override
    public void tick() {
        super.tick();
        if (m_9236_().m_5776_()) return;
        if (f_19797_ >= waitTime + duration) {
            m_146870_();
            return;
        }
        // Grows during the wait too, and a radius under 0.5 discards the cloud even with
        // radiusPerTick zero; Minecraft does neither.
        radius += radiusPerTick;
        if (radius < 0.5F) {
            m_146870_();
            return;
        }
        // Effects land every 20 ticks with no per-entity delay; Minecraft checks every 5 ticks and
        // skips victims hit within the reapplication delay.
        if (f_19797_ < waitTime || f_19797_ % 20 != 0 || effects.isEmpty()) return;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(radius, 1.0, radius), e -> e != owner)) {
            double dx = e.m_20185_() - m_20185_();
            double dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance effect : effects)
                e.m_147207_(new MobEffectInstance(effect.m_19544_(), effect.getDuration(), effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible()), this);
            if (radiusOnUse != 0.0F) radius += radiusOnUse;
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Radius")) this.radius = tag.m_128457_("Radius");
        if (tag.m_128441_("Duration")) this.duration = tag.m_128451_("Duration");
        if (tag.m_128441_("WaitTime")) this.waitTime = tag.m_128451_("WaitTime");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only these three are saved; Minecraft also saves effects, owner, particle and the radius
        // changes.
        tag.m_128350_("Radius", radius);
        tag.m_128405_("Duration", duration);
        tag.m_128405_("WaitTime", waitTime);
    }
}
