/*
 * Runs a melee mob animated with GeckoLib that has two timed states sharing the server tick. The
 * pinch locks the mob's yaw, places warning markers, strikes on tick 10 and clears on tick 16. The
 * hunker may start after a successful hit, cuts later damage to a fifth and lasts 40 ticks.
 * m_8024_ advances whichever state is active and returns early, so only one runs at a time, and
 * m_6469_ starts a hunker only when neither state is active. ApproachGoal stands aside while
 * either counter is non-negative, and the triggered animations use the names registered on the
 * "main" controller.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import java.util.EnumSet;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DeepslateCrab extends RadMob {

    private static final String ANIM_PREFIX = "animation.deepslate_crab.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");
    private static final RawAnimation PINCH = RawAnimation.begin().thenPlay(ANIM_PREFIX + "pinch");
    private static final RawAnimation HUNKER = RawAnimation.begin().thenPlay(ANIM_PREFIX + "hunker");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM_PREFIX + "death");

    /**
     * Tick counts: the strike resolves when pinchTick reaches HIT, the pinch clears at
     * PINCH_TICKS, a hunker lasts HUNKER_TICKS, and HUNKER_CD must count down before another
     * hunker. REACH is the strike radius in blocks.
     */
    private static final int HIT = 10, PINCH_TICKS = 16, HUNKER_TICKS = 40, HUNKER_CD = 200;
    private static final double REACH = 2.8;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * A value of -1 marks a state as inactive. cooldown starts at 20, so the first pinch waits at
     * least 20 ticks, while hunkerCd starts at 0, so the first qualifying hit can already hunker.
     */
    private int pinchTick = -1, hunkerTick = -1, cooldown = 20, hunkerCd;
    /**
     * Fixed when a pinch starts and reused by the warning markers, the per-tick rotation lock and
     * the strike cone, so all three point the same way.
     */
    private float lockedYaw;

    public DeepslateCrab(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    @Override protected float baseScale() { return 1.3f; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22281_, 9.0D)
                .m_22268_(Attributes.f_22279_, 0.20D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 20.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ApproachGoal());
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While hunkering, the amount is cut to a fifth before the superclass sees it, so 10
        // becomes 2; particles and a sound mark the reduction.
        if (hunkerTick >= 0) {
            amount *= 0.2f;
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 0.8, m_20189_(), 3, 0.5, 0.2, 0.5, 0.02);
            }
            m_5496_(SoundEvents.f_144110_, 1.0f, 0.6f);
        }
        boolean hit = super.m_6469_(source, amount);
        // Needs a hit the superclass accepted, no running pinch or hunker, hunkerCd at 0,
        // m_6084_() true and a draw from f_19796_.m_188501_() below 0.4. hunkerCd is reset here,
        // so the 200 ticks count from the start of the hunker, not from its end.
        if (hit && hunkerTick < 0 && pinchTick < 0 && hunkerCd <= 0 && m_6084_() && f_19796_.m_188501_() < 0.4f) {
            hunkerTick = 0;
            hunkerCd = HUNKER_CD;
            m_21573_().m_26573_();
            triggerAnim("main", "hunker");
            m_5496_(SoundEvents.f_144111_, 1.2f, 0.5f);
        }
        return hit;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes this tick runs on a ServerLevel. Both cooldowns count down every tick,
        // including during a pinch or hunker.
        ServerLevel level = (ServerLevel) m_9236_();
        if (cooldown > 0) cooldown--;
        if (hunkerCd > 0) hunkerCd--;

        if (hunkerTick >= 0) {
            // m_21573_().m_26573_() is repeated on every tick of the state rather than only once
            // at its start.
            m_21573_().m_26573_();
            // hunkerTick runs 1 through 40; on reaching 40 it returns to -1, and the following
            // tick may consider a pinch.
            if (++hunkerTick >= HUNKER_TICKS) hunkerTick = -1;
            return;
        }

        if (pinchTick >= 0) {
            m_21573_().m_26573_();
            // lockedYaw is written to the rotation fields every tick, so the strike direction
            // matches the markers placed at the start.
            m_146922_(lockedYaw);
            f_20883_ = lockedYaw;
            f_20885_ = lockedYaw;
            // Because of the pre-increment, pinchTick runs 1, 2, …, so pinch fires exactly once on
            // tick 10. The state clears on tick 16, setting the cooldown through cd from the
            // config seconds times 20 ticks.
            if (++pinchTick == HIT) pinch(level);
            if (pinchTick >= PINCH_TICKS) {
                pinchTick = -1;
                cooldown = cd(20 * MobsConfig.CRAB_PINCH_SECONDS.get());
            }
            return;
        }

        LivingEntity target = m_5448_();
        // A pinch starts when the target is alive, the cooldown is done and m_20270_ to the target
        // is at most REACH + 0.6 = 3.4.
        if (target != null && target.m_6084_() && cooldown <= 0 && m_20270_(target) <= REACH + 0.6) {
            double dx = target.m_20185_() - m_20185_();
            double dz = target.m_20189_() - m_20189_();
            // atan2(-dx, dz) in degrees gives 0 for a target straight along +z and -90 for a
            // target along +x.
            lockedYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            pinchTick = 0;
            triggerAnim("main", "pinch");
            // Places markers on rings starting at 1.2 blocks and stepping 0.8 toward REACH, at
            // offsets from -45 to 45 degrees in steps of 15 from lockedYaw. Each marker is a
            // 0.6-radius circle passed 10, the same count as HIT.
            for (double dist = 1.2; dist <= REACH; dist += 0.8) {
                for (int a = -45; a <= 45; a += 15) {
                    Vec3 p = m_20182_().m_82549_(Vec3.m_82498_(0, lockedYaw + a).m_82490_(dist));
                    Warn.circle(level, p.f_82479_, m_20186_(), p.f_82481_, 0.6, HIT);
                }
            }
            m_5496_(SoundEvents.f_144112_, 1.2f, 0.5f);
        }
    }

    /**
     * Plays effects 1.6 blocks ahead along the locked facing, then checks each ServerPlayer that
     * MobUtil.isPlayerTarget accepts within a box REACH wide and 1.5 tall. A player past 3.3
     * blocks horizontally is skipped, and the rest must pass the cone test. Those that pass take
     * the Attributes.f_22281_ value (9.0 in createAttributes) and a 40-tick MobEffects.f_19597_
     * effect at amplifier 1.
     */
    private void pinch(ServerLevel level) {
        Vec3 facing = Vec3.m_82498_(0, lockedYaw);
        level.m_5594_(null, m_20183_(), SoundEvents.f_144108_, SoundSource.HOSTILE, 1.4f, 0.7f);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                m_20185_() + facing.f_82479_ * 1.6, m_20186_() + 0.6, m_20189_() + facing.f_82481_ * 1.6,
                15, 0.4, 0.3, 0.4, 0.1);

        AABB area = m_20191_().m_82377_(REACH, 1.5, REACH);
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, area, MobUtil::isPlayerTarget)) {
            Vec3 to = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (to.m_82553_() > REACH + 0.5) continue;
            // only players roughly in front of the crab are hit
            if (to.m_82556_() > 0.01 && facing.m_82526_(to.m_82541_()) < 0.6) continue;
            p.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
            p.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), this);
        }
    }

    /**
     * Usable only while neither pinch nor hunker runs, and it claims MOVE and LOOK. Every tick it
     * calls m_24960_ toward the target, but it re-decides movement only every 8 ticks. Within 2.2
     * with m_142582_ true it calls m_26573_; otherwise it calls m_5624_ at 1.0. repath starts at
     * 0, so the first tick decides at once.
     */
    private final class ApproachGoal extends Goal {
        private int repath;

        ApproachGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = DeepslateCrab.this.m_5448_();
            return t != null && t.m_6084_() && DeepslateCrab.this.pinchTick < 0 && DeepslateCrab.this.hunkerTick < 0;
        }

        @Override
        public void m_8037_() {
            LivingEntity t = DeepslateCrab.this.m_5448_();
            if (t == null) return;
            DeepslateCrab.this.m_21563_().m_24960_(t, 30.0f, 30.0f);
            if (--repath > 0) return;
            repath = 8;
            if (DeepslateCrab.this.m_20270_(t) <= 2.2 && DeepslateCrab.this.m_142582_(t)) {
                DeepslateCrab.this.m_21573_().m_26573_();
            } else {
                DeepslateCrab.this.m_21573_().m_5624_(t, 1.0D);
            }
        }
    }

    @Override
    protected void m_6153_() {
        // f_20919_ goes up by one per call. At 18, if m_5776_() is false and m_213877_() is false,
        // the method sends event byte 60 through the level and removes the mob as KILLED, giving
        // the held DEATH animation about 18 ticks.
        ++this.f_20919_;
        if (this.f_20919_ >= 18 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_144212_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144110_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_144108_; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Sets up one controller, "main", with a 3-tick transition. pinch and hunker are
        // triggerable names, so triggerAnim plays them over the loop that state picks.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("pinch", PINCH).triggerableAnim("hunker", HUNKER));
    }

    private PlayState state(AnimationState<DeepslateCrab> s) {
        // DEATH wins whenever m_21224_() is true; otherwise GeckoLib's isMoving picks the walk or
        // idle loop.
        if (m_21224_()) return s.setAndContinue(DEATH);
        return s.setAndContinue(s.isMoving() ? WALK : IDLE);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
