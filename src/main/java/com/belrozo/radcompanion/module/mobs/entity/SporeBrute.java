/*
 * Implements a slow melee mob whose per-tick logic drives a two-phase slam. When a visible target
 * is within 3.5 blocks and the cooldown is zero, it locks its facing and fixes a ground point
 * ahead. It then shows a warning circle and counts smashTick up until the impact tick applies
 * damage, poison and knockback at that point. While smashTick is non-negative, ApproachGoal
 * refuses to start and movement is stopped, so the two share that field as a lock. Low health
 * flips a synchronized flag that the swell animation controller reads, and death captures the
 * position for a delayed poisonous burst and lingering cloud.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.Later;
import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Heavy, slow melee mob that controls space with a telegraphed ground slam. Below a third of its health it
 * swells and leaks spores. On death the corpse bursts into a poisonous spore cloud after a short warning.
 * <p>Telegraph: both the slam and the death burst mark their area with {@link Warn#circle} before damage lands.
 */
public class SporeBrute extends RadMob {
    /**
     * Every animation name is built from this prefix, so the suffixes must match the names in the
     * entity's GeckoLib animation resource.
     */
    private static final String ANIMATION_PREFIX = "animation.spore_brute.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIMATION_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIMATION_PREFIX + "walk");
    /**
     * Plays once. Only the "smash" trigger registered on the main controller starts it; the state
     * handler never selects it.
     */
    private static final RawAnimation SMASH = RawAnimation.begin().thenPlay(ANIMATION_PREFIX + "smash");
    private static final RawAnimation SWELL = RawAnimation.begin().thenLoop(ANIMATION_PREFIX + "swell");
    /**
     * Holds its final frame, so the body keeps its last pose until it is removed.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIMATION_PREFIX + "death");

    /**
     * Synchronized so the client-side swell controller sees the server's low-health state; m_8097_
     * registers it with a default of false.
     */
    private static final EntityDataAccessor<Boolean> SWOLLEN = SynchedEntityData.m_135353_(SporeBrute.class, EntityDataSerializers.f_135035_);

    /**
     * smash() runs when smashTick reaches this value. The warning circle is shown for the same
     * number of ticks, so it ends as the damage lands.
     */
    private static final int HIT = 14;      // 0.7s — impact
    /**
     * Length of the whole commitment; from HIT to here (8 ticks) the mob stays frozen to finish
     * the animation before the cooldown restarts.
     */
    private static final int SMASH_TICKS = 22;
    /**
     * Delay between the death warning and the burst. It is shorter than the 24 ticks after which
     * the corpse is removed.
     */
    private static final int BURST_WARN = 20;
    private static final double SMASH_R = 2.8;
    private static final double BURST_R = 3.5;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * -1 means idle; 0 or more means a slam is in progress, counting ticks since the commit.
     */
    private int smashTick = -1;
    /**
     * Starting at 30 makes a freshly spawned brute wait 30 ticks before its first slam.
     */
    private int cooldown = 30;
    private float lockedYaw;
    private Vec3 smashAt = Vec3.f_82478_;
    /**
     * Makes sure the death burst is scheduled once even if the death handler runs again.
     */
    private boolean burstQueued;

    public SporeBrute(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 28.0);
    }

    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(SWOLLEN, false); }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // ApproachGoal does the chasing and halts inside slam range; the slam itself is started
        // from m_8024_, not from a goal.
        this.f_21345_.m_25352_(2, new ApproachGoal());
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, SporeBrute.class).m_26044_());
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Decremented before the slam branch, so it also counts down during a slam; the end of a
        // slam overwrites it anyway.
        if (this.cooldown > 0) this.cooldown--;

        // Swollen while below a third of max health; leaks spores while swollen.
        boolean swollen = this.m_21223_() < this.m_21233_() / 3f;
        // Compared first so the synchronized value is only set when the state actually flips.
        if (swollen != this.f_19804_.m_135370_(SWOLLEN)) this.f_19804_.m_135381_(SWOLLEN, swollen);
        // Leaks spore particles above the body every fifth tick while swollen.
        if (swollen && this.f_19797_ % 5 == 0) {
            level.m_8767_(ParticleTypes.f_175833_, this.m_20185_(), this.m_20186_() + 2.4, this.m_20189_(), 4, 0.8, 0.3, 0.8, 0);
        }

        // While committed, the path is cleared and yaw, body and head are forced to lockedYaw on
        // every call, so the mob cannot turn away from the marked circle. The early return skips
        // any new slam check.
        if (this.smashTick >= 0) {
            this.m_21573_().m_26573_();
            this.m_146922_(this.lockedYaw); this.f_20883_ = this.lockedYaw; this.f_20885_ = this.lockedYaw;
            // Pre-increment: the commit leaves smashTick at 0, the first committed call makes it
            // 1, and the 14th makes it 14 and fires smash exactly once.
            if (++this.smashTick == HIT) this.smash(level);
            // After tick 22 the slam ends, and the cooldown comes from the configured seconds
            // times 20, passed through cd.
            if (this.smashTick >= SMASH_TICKS) { this.smashTick = -1; this.cooldown = cd(20 * MobsConfig.SPORE_BRUTE_SMASH_SECONDS.get()); }
            return;
        }
        LivingEntity t = this.m_5448_();
        if (t == null || !t.m_6084_() || this.cooldown > 0) return;
        // A slam needs the target within 3.5 and in line of sight. ApproachGoal stops at 2.6, so a
        // halted brute is normally inside this range.
        if (this.m_20270_(t) > 3.5 || !this.m_142582_(t)) return;
        // Commit: lock facing onto a fixed ground point AHEAD so the telegraphed circle stays exactly where the slam lands.
        double dx = t.m_20185_() - this.m_20185_(), dz = t.m_20189_() - this.m_20189_();
        // Yaw from the horizontal offset, e.g. target straight along +z (dx=0, dz=4) gives
        // atan2(0,4)=0°, and target along -x (dx=-4, dz=0) gives atan2(4,0)=90°.
        this.lockedYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // smashAt is computed once here, offset 1.8 from the mob along lockedYaw, so later target
        // movement cannot shift where the slam lands.
        this.smashAt = this.m_20182_().m_82549_(Vec3.m_82498_(0, this.lockedYaw).m_82490_(1.8));
        this.smashTick = 0;
        this.m_21573_().m_26573_();
        this.triggerAnim("main", "smash");
        // The circle sits at smashAt at the mob's feet height and lasts HIT ticks, matching the
        // impact.
        Warn.circle(level, this.smashAt.f_82479_, this.m_20186_(), this.smashAt.f_82481_, SMASH_R, HIT);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12361_, SoundSource.HOSTILE, 1.2F, 0.6F);
    }

    /**
     * Hits around the stored smashAt, not the target's current position. The damage, poison and
     * knockback land only on players.
     */
    private void smash(ServerLevel level) {
        level.m_5594_(null, BlockPos.m_274446_(this.smashAt), SoundEvents.f_215708_, SoundSource.HOSTILE, 1.6F, 0.5F);
        level.m_5594_(null, BlockPos.m_274446_(this.smashAt), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.6F, 0.8F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152544_.m_49966_()), this.smashAt.f_82479_, this.m_20186_() + 0.2, this.smashAt.f_82481_, 40, 1.2, 0.2, 1.2, 0.15);
        level.m_8767_(ParticleTypes.f_175833_, this.smashAt.f_82479_, this.m_20186_() + 0.8, this.smashAt.f_82481_, 20, 1.2, 0.4, 1.2, 0);
        // The box, inflated by SMASH_R+0.5 = 3.3 horizontally and 2.5 vertically, is a coarse
        // filter; MobUtil::isPlayerTarget narrows it further.
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, new net.minecraft.world.phys.AABB(this.smashAt, this.smashAt).m_82377_(SMASH_R + 0.5, 2.5, SMASH_R + 0.5), MobUtil::isPlayerTarget)) {
            // Exact circle test on horizontal distance: beyond 3.2 is skipped, e.g. an offset of
            // (3, 1.5) gives hypot ≈ 3.35 and misses.
            if (Math.hypot(p.m_20185_() - this.smashAt.f_82479_, p.m_20189_() - this.smashAt.f_82481_) > SMASH_R + 0.4) continue;
            // Damage is the mob's current value of attribute f_22281_, read at impact time.
            p.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
            p.m_147207_(new MobEffectInstance(MobEffects.f_19614_, MobsConfig.SPORE_POISON_TICKS.get(), 0), this);
            // The push points away from the brute's own position, not from smashAt, with the
            // vertical part removed.
            Vec3 push = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
            // A near-zero vector is not normalized; a player almost on top of the brute gets only
            // the vertical lift.
            push = push.m_82556_() < 0.01 ? Vec3.f_82478_ : push.m_82541_();
            p.m_5997_(push.f_82479_ * 0.9, 0.35, push.f_82481_ * 0.9);
            p.f_19864_ = true;
        }
    }

    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        super.m_6667_(source);
        // Server side only, and only on the first call.
        if (this.burstQueued || !(this.m_9236_() instanceof ServerLevel level)) return;
        this.burstQueued = true;
        // The lambda below uses this captured copy, because the burst fires after the entity may
        // already be gone.
        Vec3 c = this.m_20182_();
        Warn.circle(level, c.f_82479_, c.f_82480_, c.f_82481_, BURST_R, BURST_WARN);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12291_, SoundSource.HOSTILE, 1.6F, 0.5F);
        // Runs BURST_WARN ticks later through Later.run on the server, matching the warning
        // circle's duration.
        Later.run(level.m_7654_(), BURST_WARN, () -> {
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_12290_, SoundSource.HOSTILE, 2.0F, 0.4F);
            level.m_8767_(ParticleTypes.f_175833_, c.f_82479_, c.f_82480_ + 1.2, c.f_82481_, 80, 1.8, 0.8, 1.8, 0.02);
            // Leaves a cloud of radius 3.5 lasting 100 ticks at the death point.
            sporeCloud(level, c, BURST_R, 100);
            for (ServerPlayer p : level.m_6443_(ServerPlayer.class, new net.minecraft.world.phys.AABB(c, c).m_82377_(BURST_R, 2.5, BURST_R), MobUtil::isPlayerTarget)) {
                // Horizontal distance over BURST_R+0.3 = 3.8 is skipped.
                if (Math.hypot(p.m_20185_() - c.f_82479_, p.m_20189_() - c.f_82481_) > BURST_R + 0.3) continue;
                // Poison lasts twice the configured duration, plus a separate 120-tick f_19604_
                // effect.
                p.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 2 * MobsConfig.SPORE_POISON_TICKS.get(), 0), this);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
            }
        });
    }

    /**
     * Builds an area cloud owned by this brute, with radius r and duration ticks, that applies
     * 60-tick poison.
     */
    private void sporeCloud(ServerLevel level, Vec3 at, double r, int ticks) {
        net.minecraft.world.entity.AreaEffectCloud cloud = new net.minecraft.world.entity.AreaEffectCloud(level, at.f_82479_, at.f_82480_, at.f_82481_);
        cloud.m_19718_(this);
        cloud.m_19724_(ParticleTypes.f_175833_);
        cloud.m_19712_((float) r);
        cloud.m_19732_(0); cloud.m_19738_(0);
        cloud.m_19740_(0);
        cloud.m_19734_(ticks);
        cloud.m_19716_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
        level.m_7967_(cloud);
    }

    /**
     * Chases the current target, re-evaluating the path only every 8 calls and stopping once close
     * enough to slam.
     */
    private final class ApproachGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private int repath;
        ApproachGoal() { this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean m_8036_() {
            LivingEntity t = SporeBrute.this.m_5448_();
            // Returns false during a slam, so it cannot start while smashTick is non-negative.
            return t != null && t.m_6084_() && SporeBrute.this.smashTick < 0;
        }
        @Override public void m_8037_() {
            LivingEntity t = SporeBrute.this.m_5448_();
            if (t == null) return;
            // The look control is updated on every call, even between path checks.
            SporeBrute.this.m_21563_().m_24960_(t, 30, 30);
            // repath starts at 0, so the first call goes straight to the path decision and later
            // decisions happen every 8th call.
            if (--this.repath > 0) return;
            this.repath = 8;
            // Within 2.6 and visible, it stops instead of pathing, which leaves it inside the 3.5
            // slam range.
            if (SporeBrute.this.m_20270_(t) <= 2.6 && SporeBrute.this.m_142582_(t)) { SporeBrute.this.m_21573_().m_26573_(); return; }
            SporeBrute.this.m_21573_().m_5624_(t, 1.0);
        }
    }

    // ---- audio / corpse ----
    @Override protected void m_6153_() { this.f_20919_++; if (this.f_20919_ >= 24 && !this.m_9236_().m_5776_() && !this.m_213877_()) { this.m_9236_().m_7605_(this, (byte) 60); this.m_142687_(Entity.RemovalReason.KILLED); } }
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_271535_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_215710_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_215708_; }
    @Override public float m_6100_() { return 0.6F; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 3, and the "smash" trigger name must match the one passed to
        // triggerAnim.
        controllers.add(new AnimationController<>(this, "main", 3, this::state).triggerableAnim("smash", SMASH));
        // A separate controller so the swell loop can play alongside walk or idle on the main one.
        controllers.add(new AnimationController<>(this, "swell", 5, this::swell));
    }
    private PlayState state(AnimationState<SporeBrute> state) {
        // Checked first, so a dying brute plays DEATH instead of walk or idle.
        if (this.m_21224_()) return state.setAndContinue(DEATH);
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }
    private PlayState swell(AnimationState<SporeBrute> state) {
        // Stops when not swollen or once dead, so the swell loop never plays over the death pose.
        return this.f_19804_.m_135370_(SWOLLEN) && !this.m_21224_() ? state.setAndContinue(SWELL) : PlayState.STOP;
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
