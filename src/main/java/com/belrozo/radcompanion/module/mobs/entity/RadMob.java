/*
 * Adds boss behaviour to the mod's mobs: a synced BOSS flag, boss attribute modifiers, a boss bar,
 * a second-wind phase that fires once, and the save data for all of these. makeBoss is the single
 * way to make a mob a boss. It may be called again and again, because every modifier uses a fixed
 * UUID and is skipped when already present. The server AI step keeps the bar matched to health and
 * triggers second wind, and subclasses call cd to shorten their cooldowns in that phase.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.MobsEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;

public abstract class RadMob extends Monster implements GeoEntity {

    /**
     * Public so other code can mark an entity through its persistent data; loading checks both the
     * saved tag and the persistent data.
     */
    public static final String BOSS_TAG = "DRBoss";
    private static final String WIND_TAG = "DRSecondWind";

    /**
     * Held in synced entity data so the client also sees the flag, which scale and the dimension
     * refresh depend on.
     */
    private static final EntityDataAccessor<Boolean> BOSS =
            SynchedEntityData.m_135353_(RadMob.class, EntityDataSerializers.f_135035_);

    /**
     * Fixed UUIDs let makeBoss and addMultiplier find a modifier that is already on the attribute
     * and skip it, so repeated calls do not stack boosts.
     */
    private static final UUID HEALTH_ID = UUID.fromString("7d3a52c1-5f0e-4b8e-9b1c-2a64e0b8d101");
    private static final UUID DAMAGE_ID = UUID.fromString("7d3a52c1-5f0e-4b8e-9b1c-2a64e0b8d102");
    private static final UUID KNOCKBACK_ID = UUID.fromString("7d3a52c1-5f0e-4b8e-9b1c-2a64e0b8d103");

    private ServerBossEvent bar;
    private boolean secondWind;

    protected RadMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(BOSS, false);
    }

    public boolean isBoss() {
        return this.f_19804_.m_135370_(BOSS);
    }

    public boolean inSecondWind() {
        return this.secondWind;
    }

    public void makeBoss() {
        if (this.m_9236_().m_5776_()) return;
        // fresh is read before the flag is set, so the XP boost below is applied only the first
        // time this instance becomes a boss. For example, 12 with a multiplier of 1.5 becomes 18.
        boolean fresh = !this.f_19804_.m_135370_(BOSS);
        this.f_19804_.m_135381_(BOSS, true);

        String id = idPath();
        boolean boosted =
                addMultiplier(Attributes.f_22276_, HEALTH_ID, "rad boss health", MobsConfig.healthMultiplier(id));
        addMultiplier(Attributes.f_22281_, DAMAGE_ID, "rad boss damage", MobsConfig.BOSS_DAMAGE_MULTIPLIER.get());

        AttributeInstance kb = this.m_21051_(Attributes.f_22278_);
        if (kb != null && kb.m_22111_(KNOCKBACK_ID) == null)
            kb.m_22125_(new AttributeModifier(KNOCKBACK_ID, "rad boss knockback",
                    MobsConfig.BOSS_KNOCKBACK_RESISTANCE.get(), AttributeModifier.Operation.ADDITION));

        // Health is refilled to the new maximum only when the health modifier was just added. If
        // it was already present, or the multiplier is 1, current health is kept.
        if (boosted) this.m_21153_(this.m_21233_());
        if (fresh)
            this.f_21364_ = (int) Math.round(this.f_21364_ * MobsConfig.BOSS_XP_MULTIPLIER.get());

        this.m_21530_();
        this.m_6210_();

        if (this.bar == null) {
            this.bar = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.NOTCHED_10);
            this.bar.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    private boolean addMultiplier(Attribute attribute, UUID uuid, String name, double multiplier) {
        AttributeInstance inst = this.m_21051_(attribute);
        // Returns false without any change when the attribute is absent, the UUID is already
        // present, or the multiplier is within 0.0001 of 1.
        if (inst == null || inst.m_22111_(uuid) != null || Math.abs(multiplier - 1.0) < 0.0001) return false;
        // MULTIPLY_TOTAL takes the multiplier minus one, so a multiplier of 2.5 stores 1.5 and
        // leaves the attribute at 2.5 times its value.
        inst.m_22125_(new AttributeModifier(uuid, name, multiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        return true;
    }

    protected int cd(int ticks) {
        // Only a boss in second wind gets shorter cooldowns, and the result never drops below one
        // tick: 140 ticks with a factor of 0.5 becomes 70, and 1 tick with 0.3 stays 1.
        return isBoss() && this.secondWind
                ? Math.max(1, (int) Math.round(ticks * MobsConfig.SECOND_WIND_COOLDOWNS.get()))
                : ticks;
    }

    protected String idPath() {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(this.m_6095_());
        return key == null ? "unknown" : key.m_135815_();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!isBoss() || !(this.m_9236_() instanceof ServerLevel level)) return;
        // If the flag is set but no bar exists yet, makeBoss runs here to build it.
        if (this.bar == null) makeBoss();

        this.bar.m_142711_(Math.max(0.0F, this.m_21223_() / this.m_21233_()));

        // Fires at most once, while the mob is alive and below the threshold fraction of max
        // health. With 90 max health and a threshold of 0.5, it triggers once health drops under
        // 45.
        if (!this.secondWind && this.m_6084_()
                && this.m_21223_() < this.m_21233_() * MobsConfig.SECOND_WIND_THRESHOLD.get()) {
            this.secondWind = true;
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 1.4F, 0.8F);
            level.m_8767_(ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.3,
                    this.m_20189_(), 6, 0.6, 0.3, 0.6, 0);
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5,
                    this.m_20189_(), 20, 0.6, 0.6, 0.6, 0.02);
        }
        if (this.secondWind && this.f_19797_ % 10 == 0)
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.8,
                    this.m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        if (this.bar != null) this.bar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        if (this.bar != null) this.bar.m_6539_(player);
    }

    @Override
    public void m_6593_(Component name) {
        super.m_6593_(name);
        if (this.bar != null) this.bar.m_6456_(this.m_5446_());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.bar != null) this.bar.m_7706_();
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6785_(double distance) {
        // Bosses return false without asking super, so distance never applies to them.
        return !isBoss() && super.m_6785_(distance);
    }

    @Override
    protected ResourceLocation m_7582_() {
        // A boss whose type path is ore_golem resolves through RadIds.id to
        // entities/ore_golem_boss.
        return isBoss() ? RadIds.id("entities/" + idPath() + "_boss") : super.m_7582_();
    }

    protected float baseScale() {
        return 1.0F;
    }

    @Override
    public float m_6134_() {
        return baseScale() * (isBoss() ? MobsConfig.BOSS_SCALE.get().floatValue() : 1.0F);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * MobsEntities.eyeRatio(this.m_6095_());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Scale depends on isBoss, so a change to the synced flag runs m_6210_ again on whichever
        // side receives it.
        if (BOSS.equals(key)) this.m_6210_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (isBoss()) {
            tag.m_128379_(BOSS_TAG, true);
            tag.m_128379_(WIND_TAG, this.secondWind);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // secondWind is restored before makeBoss, so a reloaded boss does not replay the
        // second-wind effects when the AI step next sees low health.
        this.secondWind = tag.m_128471_(WIND_TAG);
        if (tag.m_128471_(BOSS_TAG) || this.getPersistentData().m_128471_(BOSS_TAG)) makeBoss();
    }
}
