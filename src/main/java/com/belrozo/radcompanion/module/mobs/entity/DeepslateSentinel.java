/*
 * Runs a melee mob animated with GeckoLib whose attacks are timed acts. When the target is alive,
 * m_142582_ holds, the cooldown is done and the target is within 7 blocks, begin locks the yaw,
 * and the thrust segment, or within 3.5 blocks the sweep ring, is computed once and marked. The
 * hit resolves on tick 18, and the act clears on tick 38 with a cooldown based on the config.
 * m_8024_ owns the act counter and returns early during an act, and ApproachGoal stands aside
 * whenever act is not NONE. m_6469_ reads the same state to cut frontal damage, except during
 * ticks 18 to 31 of a thrust. The sweep act shares the timing and applies a radial hit with an
 * outward push.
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
import net.minecraft.tags.DamageTypeTags;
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

public class DeepslateSentinel extends RadMob {

    private static final String ANIM_PREFIX = "animation.deepslate_sentinel.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");
    private static final RawAnimation THRUST = RawAnimation.begin().thenPlay(ANIM_PREFIX + "thrust");
    private static final RawAnimation SWEEP = RawAnimation.begin().thenPlay(ANIM_PREFIX + "sweep");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM_PREFIX + "death");

    /**
     * HIT is the act tick on which the attack resolves, OPEN_END is the first tick after the
     * exposed window, and ACT_TICKS is the tick on which the act clears. THRUST_LEN and SWEEP_R
     * are in blocks.
     */
    private static final int HIT = 18, OPEN_END = 32, ACT_TICKS = 38;
    private static final double THRUST_LEN = 7.0, SWEEP_R = 3.5;

    private enum Act { NONE, THRUST, SWEEP }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private Act act = Act.NONE;
    /**
     * actTick counts up from 0 after begin. cooldown starts at 30 ticks before the first act.
     */
    private int actTick, cooldown = 30;
    private float lockedYaw;
    /**
     * The endpoints are captured when the thrust starts, so the strike uses the marked segment
     * even though the mob moves during the lunge.
     */
    private Vec3 lineFrom = Vec3.f_82478_, lineTo = Vec3.f_82478_;

    public DeepslateSentinel(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 80.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22278_, 0.7D)
                .m_22268_(Attributes.f_22277_, 28.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ApproachGoal());
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, DeepslateSentinel.class).m_26044_());
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // frontal hits are reduced unless the sentinel is recovering from a thrust
        boolean open = act == Act.THRUST && actTick >= HIT && actTick < OPEN_END;
        Vec3 from = source.m_7270_();
        // With the 0.3 threshold, a source within about 72 degrees of facing counts as frontal,
        // and 12 damage becomes 3.6. Sources with no position, or tagged DamageTypeTags.f_268490_,
        // are never reduced.
        if (!open && from != null && !source.m_269533_(DamageTypeTags.f_268490_)) {
            // The facing is built from f_20883_, which m_8024_ sets to lockedYaw during an act.
            Vec3 facing = Vec3.m_82498_(0, f_20883_);
            Vec3 to = from.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (to.m_82556_() > 0.01 && facing.m_82526_(to.m_82541_()) > 0.3) {
                amount *= 0.3f;
                m_5496_(SoundEvents.f_12346_, 1.0f, 0.6f);
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Returns the Attributes.f_22281_ value, which is 12.0 in createAttributes.
     */
    private float attack() { return (float) m_21133_(Attributes.f_22281_); }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes a ServerLevel. cooldown also counts down during an act.
        ServerLevel level = (ServerLevel) m_9236_();
        if (cooldown > 0) cooldown--;

        if (act != Act.NONE) {
            m_21573_().m_26573_();
            m_146922_(lockedYaw);
            f_20883_ = lockedYaw;
            f_20885_ = lockedYaw;
            // actTick runs 1 through 38. The attack fires once on tick 18, and on tick 38 the act
            // clears and cd receives the config seconds times 20 ticks.
            actTick++;
            if (actTick == HIT) {
                if (act == Act.THRUST) thrust(level);
                else sweep(level);
            }
            if (actTick >= ACT_TICKS) {
                act = Act.NONE;
                cooldown = cd(20 * MobsConfig.SENTINEL_THRUST_SECONDS.get());
            }
            return;
        }

        LivingEntity target = m_5448_();
        // Any failed condition leaves act at NONE for this tick.
        if (target == null || !target.m_6084_() || cooldown > 0 || !m_142582_(target)) return;
        double dist = m_20270_(target);
        if (dist <= SWEEP_R) {
            begin(level, target, Act.SWEEP);
            Warn.circle(level, m_20185_(), m_20186_(), m_20189_(), SWEEP_R, HIT);
        } else if (dist <= THRUST_LEN) {
            begin(level, target, Act.THRUST);
            Vec3 dir = Vec3.m_82498_(0, lockedYaw);
            lineFrom = m_20182_();
            // The segment runs from the current position along lockedYaw for up to 7 blocks, as
            // MobUtil.clipDash returns it, and Warn.line receives HIT to match the wind-up.
            lineTo = MobUtil.clipDash(level, lineFrom, dir, THRUST_LEN);
            Warn.line(level, lineFrom, lineTo, HIT);
        }
    }

    /**
     * Calls m_24960_ with 360-degree limits and records lockedYaw as atan2(-dx, dz) in degrees (0
     * for +z, -90 for +x). It then resets actTick and calls m_26573_ before the animation and
     * sound. The caller computes the segment afterwards, which works because lockedYaw is already
     * set.
     */
    private void begin(ServerLevel level, LivingEntity target, Act next) {
        m_21563_().m_24960_(target, 360.0f, 360.0f);
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        lockedYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        act = next;
        actTick = 0;
        m_21573_().m_26573_();
        triggerAnim("main", next == Act.THRUST ? "thrust" : "sweep");
        level.m_5594_(null, m_20183_(), SoundEvents.f_11677_, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    /**
     * Calls m_6021_ with the point that MobUtil.clipDash gives 2.5 blocks along lockedYaw. It then
     * draws particles every 0.7 blocks along the stored segment and deals 1.2 times attack() to
     * players near that segment, which is 14.4 with the base 12.0.
     */
    private void thrust(ServerLevel level) {
        Vec3 dir = Vec3.m_82498_(0, lockedYaw);
        Vec3 lunge = MobUtil.clipDash(level, m_20182_(), dir, 2.5);
        m_6021_(lunge.f_82479_, lunge.f_82480_, lunge.f_82481_);
        for (double d = 0; d <= lineFrom.m_82554_(lineTo); d += 0.7) {
            Vec3 p = lineFrom.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 1.1, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.05);
        }
        level.m_5594_(null, m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 1.4f, 0.7f);

        Vec3 ab = lineTo.m_82546_(lineFrom).m_82542_(1, 0, 1);
        // The box around the segment, grown 1.5 horizontally and 2.0 vertically, is only a coarse
        // first filter.
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, new AABB(lineFrom, lineTo).m_82377_(1.5, 2.0, 1.5), MobUtil::isPlayerTarget)) {
            Vec3 pp = p.m_20182_().m_82546_(lineFrom).m_82542_(1, 0, 1);
            // horizontal distance from the player to the thrust segment
            double along = Math.max(0, Math.min(1, pp.m_82526_(ab) / Math.max(1e-6, ab.m_82556_())));
            // along clamps the projection to 0..1. For segment (7,0,0) and player offset
            // (3.5,0,1), along is 0.5, the closest point is (3.5,0,0) and the distance is 1.0,
            // within 1.1, so the player is hit if the height gap is under 2.5. For a zero-length
            // segment, the 1e-6 floor prevents division by zero and the distance is measured from
            // lineFrom.
            if (pp.m_82554_(ab.m_82490_(along)) > 1.1 || Math.abs(p.m_20186_() - lineFrom.f_82480_) >= 2.5) continue;
            p.m_6469_(m_269291_().m_269333_(this), attack() * 1.2f);
        }
    }

    /**
     * Deals attack() to every targetable player within SWEEP_R + 0.4 = 3.9 blocks horizontally,
     * then calls m_5997_ with 0.9 outward and 0.3 upward and sets f_19864_. A player within 0.1 of
     * the center has no direction and gets only the 0.3 upward part.
     */
    private void sweep(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 1, m_20189_(), 5, 1.6, 0.1, 1.6, 0);
        level.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1, m_20189_(), 20, 1.8, 0.3, 1.8, 0.05);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.7f);
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, m_20191_().m_82377_(SWEEP_R, 1.5, SWEEP_R), MobUtil::isPlayerTarget)) {
            if (Math.hypot(p.m_20185_() - m_20185_(), p.m_20189_() - m_20189_()) > SWEEP_R + 0.4) continue;
            p.m_6469_(m_269291_().m_269333_(this), attack());
            Vec3 push = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            push = push.m_82556_() < 0.01 ? Vec3.f_82478_ : push.m_82541_();
            p.m_5997_(push.f_82479_ * 0.9, 0.3, push.f_82481_ * 0.9);
            p.f_19864_ = true;
        }
    }

    /**
     * Works as the crab's version does: it is usable only while act is NONE, decides movement
     * every 8 ticks, and calls m_26573_ within 2.5 when m_142582_ holds; otherwise it calls
     * m_5624_ at 1.0.
     */
    private final class ApproachGoal extends Goal {
        private int repath;

        ApproachGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = DeepslateSentinel.this.m_5448_();
            return t != null && t.m_6084_() && DeepslateSentinel.this.act == Act.NONE;
        }

        @Override
        public void m_8037_() {
            LivingEntity t = DeepslateSentinel.this.m_5448_();
            if (t == null) return;
            DeepslateSentinel.this.m_21563_().m_24960_(t, 30.0f, 30.0f);
            if (--repath > 0) return;
            repath = 8;
            if (DeepslateSentinel.this.m_20270_(t) <= 2.5 && DeepslateSentinel.this.m_142582_(t)) {
                DeepslateSentinel.this.m_21573_().m_26573_();
            } else {
                DeepslateSentinel.this.m_21573_().m_5624_(t, 1.0D);
            }
        }
    }

    @Override
    protected void m_6153_() {
        ++this.f_20919_;
        // Sends event byte 60 and removes the mob as KILLED once f_20919_ reaches 24, if m_5776_()
        // and m_213877_() are false.
        if (this.f_20919_ >= 24 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_144212_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12008_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
    @Override public float m_6100_() { return 0.75f; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers thrust and sweep as triggerable on "main", which has a 3-tick transition, so
        // begin can play either one by name.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("thrust", THRUST).triggerableAnim("sweep", SWEEP));
    }

    private PlayState state(AnimationState<DeepslateSentinel> s) {
        // DEATH is held while m_21224_() is true; otherwise isMoving picks walk or idle.
        if (m_21224_()) return s.setAndContinue(DEATH);
        return s.setAndContinue(s.isMoving() ? WALK : IDLE);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
