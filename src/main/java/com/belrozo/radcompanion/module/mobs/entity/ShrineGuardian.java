/*
 * Drives a melee mob that picks one of two telegraphed attacks by target distance and carries it
 * out on a fixed tick schedule. m_8024_ counts down a cooldown, and once it is zero with a live,
 * visible target, begin locks a yaw, roots the mob and triggers the matching animation: a sweep
 * under 3.5 blocks, a thrust up to 7. While act is set, every call reapplies that yaw, the strike
 * fires once at actTick 16, and the action clears at 24 with a fresh cooldown. ApproachGoal moves
 * the mob only while act is NONE, so pathing and attacking never overlap.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Locks its facing toward the target, then either thrusts along a telegraphed line or sweeps a telegraphed
 * circle around itself.
 */
public class ShrineGuardian extends RadMob {
    private static final String ANIMATION_PREFIX = "animation.shrine_guardian.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIMATION_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIMATION_PREFIX + "walk");
    private static final RawAnimation THRUST = RawAnimation.begin().thenPlay(ANIMATION_PREFIX + "thrust");
    private static final RawAnimation SWEEP = RawAnimation.begin().thenPlay(ANIMATION_PREFIX + "sweep");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIMATION_PREFIX + "death");

    /**
     * Tick of the action on which the strike lands, and also the duration passed to both warnings,
     * so telegraph and strike share one number.
     */
    private static final int HIT = 16;
    /**
     * Total length of an action; the 8 calls after HIT are recovery, still rooted and yaw-locked.
     */
    private static final int ACT_TICKS = 24;
    /**
     * Maximum reach of the thrust line and the outer distance at which a thrust is chosen.
     */
    private static final double THRUST_LEN = 7.0;
    /**
     * Sweep radius and the distance below which a sweep wins over a thrust; the sweep's own hit
     * test allows 0.4 extra.
     */
    private static final double SWEEP_R = 3.5;

    private enum Act { NONE, THRUST, SWEEP }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private Act act = Act.NONE;
    private int actTick;
    /**
     * Starts at 30, so a fresh spawn waits 30 calls before its first attack.
     */
    private int cooldown = 30;
    /**
     * Fixed in begin and reapplied on every call during an action, so the thrust follows the
     * warned direction even if the target moves.
     */
    private float lockedYaw;
    /**
     * Endpoints of the warned thrust line, captured when a thrust starts and reused for particles
     * and hits after the lunge has moved the mob.
     */
    private Vec3 lineFrom = Vec3.f_82478_;
    private Vec3 lineTo = Vec3.f_82478_;

    public ShrineGuardian(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22281_, 9.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 0.7D)
                .m_22268_(Attributes.f_22277_, 28.0D);
    }

    @Override
    protected void m_8099_() {
        // ApproachGoal at priority 2 runs ahead of the look goals at 8 and 9; in the target
        // selector, retaliation at 1 takes precedence over the nearest player at 2.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ApproachGoal());
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, ShrineGuardian.class).m_26044_());
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Reads the attribute's current value on each call, so both attacks reflect any modifiers
     * present at strike time.
     */
    private float attack() {
        return (float) this.m_21133_(Attributes.f_22281_);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The countdown also runs during an action, but ending an action overwrites the cooldown
        // anyway.
        if (this.cooldown > 0) this.cooldown--;

        // The return at the end of this branch keeps a new attack from being chosen mid-action.
        if (this.act != Act.NONE) {
            // Rooted and facing locked while winding up and recovering.
            this.m_21573_().m_26573_();
            this.m_146922_(this.lockedYaw);
            this.f_20883_ = this.lockedYaw;
            this.f_20885_ = this.lockedYaw;
            // begin resets actTick to 0, so the strike happens on the 16th call here and the
            // action ends on the 24th.
            this.actTick++;
            // An exact equality check, so the strike fires only once per action.
            if (this.actTick == HIT) {
                if (this.act == Act.THRUST) thrust(level);
                else sweep(level);
            }
            if (this.actTick >= ACT_TICKS) {
                this.act = Act.NONE;
                // The new cooldown is cd applied to 20 times the configured seconds; for example,
                // 3 configured seconds passes 60.
                this.cooldown = cd(20 * MobsConfig.GUARDIAN_ATTACK_SECONDS.get());
            }
            return;
        }

        LivingEntity target = this.m_5448_();
        // An attack starts only with a target that passes m_6084_ and m_142582_ and a spent
        // cooldown.
        if (target == null || !target.m_6084_() || this.cooldown > 0 || !this.m_142582_(target)) return;
        double dist = this.m_20270_(target);
        // For example, a target 2 blocks away gets a sweep, one at 5 gets a thrust, and one at 8
        // gets nothing, leaving ApproachGoal to close in.
        if (dist < SWEEP_R) {
            begin(level, target, Act.SWEEP);
            Warn.circle(level, this.m_20185_(), this.m_20186_(), this.m_20189_(), SWEEP_R, HIT);
        } else if (dist <= THRUST_LEN) {
            begin(level, target, Act.THRUST);
            // This must come after begin, which sets lockedYaw; computing it earlier would aim the
            // line along a stale yaw.
            Vec3 dir = Vec3.m_82498_(0.0F, this.lockedYaw);
            this.lineFrom = this.m_20182_();
            // clipDash may end the line short of 7 blocks, and that shortened segment is what gets
            // warned and later hit.
            this.lineTo = MobUtil.clipDash(level, this.lineFrom, dir, THRUST_LEN);
            Warn.line(level, this.lineFrom, this.lineTo, HIT);
        }
    }

    /**
     * The yaw comes from the horizontal offset to the target: a target straight along +z gives 0
     * degrees, and one along +x gives atan2(-5, 0) = -90. Navigation is stopped here and again on
     * every call during the action.
     */
    private void begin(ServerLevel level, LivingEntity target, Act kind) {
        this.m_21563_().m_24960_(target, 360.0F, 360.0F);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        this.lockedYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.act = kind;
        this.actTick = 0;
        this.m_21573_().m_26573_();
        this.triggerAnim("main", kind == Act.THRUST ? "thrust" : "sweep");
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11677_, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    private void thrust(ServerLevel level) {
        // Lunge forward along the locked line, then strike everything on it.
        Vec3 dir = Vec3.m_82498_(0.0F, this.lockedYaw);
        // The 2.5 dash length is independent of the line length; lineFrom and lineTo stay where
        // they were warned.
        Vec3 lunge = MobUtil.clipDash(level, this.m_20182_(), dir, 2.5);
        this.m_6021_(lunge.f_82479_, lunge.f_82480_, lunge.f_82481_);

        // Particles are placed every 0.7 along the warned segment, so a full 7-block line gets 11
        // points, from s = 0 to about 7.
        for (double s = 0; s <= this.lineFrom.m_82554_(this.lineTo); s += 0.7) {
            Vec3 at = this.lineFrom.m_82549_(dir.m_82490_(s));
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 1.1, at.f_82481_, 2, 0.1, 0.1, 0.1, 0.05);
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 1.4F, 0.7F);

        // Y is zeroed in both vectors so the test is horizontal; height is checked separately
        // against lineFrom.
        Vec3 ab = this.lineTo.m_82546_(this.lineFrom).m_82542_(1.0, 0.0, 1.0);
        // The line's bounding box, grown by 1.5 sideways and 2 vertically, is only a coarse filter
        // before the exact test.
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class,
                new AABB(this.lineFrom, this.lineTo).m_82377_(1.5, 2.0, 1.5), MobUtil::isPlayerTarget)) {
            Vec3 pp = p.m_20182_().m_82546_(this.lineFrom).m_82542_(1.0, 0.0, 1.0);
            // Horizontal distance from the player to the closest point on the thrust segment.
            double along = Math.max(0, Math.min(1, pp.m_82526_(ab) / Math.max(1.0e-6, ab.m_82556_())));
            // With ab = (0,0,7) and a player offset of (1,0,3.5), along is 0.5 and the distance is
            // 1.0, a hit for 1.2 times attack(); an offset of (0,0,9) clamps along to 1 and misses
            // at distance 2. The 1.0e-6 floor keeps a zero-length line from dividing by zero and
            // measures from lineFrom instead.
            if (pp.m_82554_(ab.m_82490_(along)) <= 1.1 && Math.abs(p.m_20186_() - this.lineFrom.f_82480_) < 2.5) {
                p.m_6469_(this.m_269291_().m_269333_(this), attack() * 1.2F);
            }
        }
    }

    /**
     * Hits every player within SWEEP_R + 0.4 horizontally of the mob's current position; the
     * inflated bounding box only narrows the candidates.
     */
    private void sweep(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123766_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                5, 1.6, 0.1, 1.6, 0.0);
        level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                20, 1.8, 0.3, 1.8, 0.05);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6F, 0.7F);
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class,
                this.m_20191_().m_82377_(SWEEP_R, 1.5, SWEEP_R), MobUtil::isPlayerTarget)) {
            if (Math.hypot(p.m_20185_() - this.m_20185_(), p.m_20189_() - this.m_20189_()) > SWEEP_R + 0.4) continue;
            p.m_6469_(this.m_269291_().m_269333_(this), attack());
            Vec3 push = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A player almost exactly on the mob's center gets no horizontal push, since a
            // near-zero vector has no usable direction to normalize, but still gets the 0.3 upward
            // component.
            push = push.m_82556_() < 0.01 ? Vec3.f_82478_ : push.m_82541_();
            p.m_5997_(push.f_82479_ * 0.9, 0.3, push.f_82481_ * 0.9);
            p.f_19864_ = true;
        }
    }

    /**
     * Claims MOVE and LOOK and runs only while act is NONE, so it yields as soon as begin starts
     * an action.
     */
    private final class ApproachGoal extends Goal {
        private int repath;

        ApproachGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = ShrineGuardian.this.m_5448_();
            return t != null && t.m_6084_() && ShrineGuardian.this.act == Act.NONE;
        }

        @Override
        public void m_8037_() {
            LivingEntity t = ShrineGuardian.this.m_5448_();
            if (t == null) return;
            ShrineGuardian.this.m_21563_().m_24960_(t, 30.0F, 30.0F);
            // repath starts at 0, so the first call paths immediately; after that, a path request
            // goes out every 8th call, while the look update happens on every call.
            if (--this.repath > 0) return;
            this.repath = 8;
            // Keeps closing in beyond 2.5 blocks or when m_142582_ fails; closer and passing, it
            // stops and leaves m_8024_ to pick the sweep.
            if (ShrineGuardian.this.m_20270_(t) > 2.5 || !ShrineGuardian.this.m_142582_(t)) {
                ShrineGuardian.this.m_21573_().m_5624_(t, 1.0D);
            } else {
                ShrineGuardian.this.m_21573_().m_26573_();
            }
        }
    }

    @Override
    protected void m_6153_() {
        ++this.f_20919_;
        // Acts once f_20919_ reaches 24; the m_5776_ and m_213877_ checks gate the event and the
        // removal so they run on one side and only once.
        if (this.f_20919_ >= 24 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12576_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    @Override
    public float m_6100_() {
        return 0.75F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller name "main" and the keys "thrust" and "sweep" are the strings begin
        // passes to triggerAnim, so renaming one side alone breaks the link; 3 is the controller's
        // transition length.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("thrust", THRUST)
                .triggerableAnim("sweep", SWEEP));
    }

    private PlayState state(AnimationState<ShrineGuardian> state) {
        // DEATH is held once m_21224_ is true; otherwise WALK or IDLE is chosen from isMoving, and
        // the triggered thrust and sweep play through this same controller.
        if (this.m_21224_()) return state.setAndContinue(DEATH);
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
