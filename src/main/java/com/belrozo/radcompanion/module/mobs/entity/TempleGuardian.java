/*
 * Drives a melee temple guardian that keeps a guard raised in front of it and, now and then, makes
 * a marked lunge at its target. Each server tick counts down its timers and writes the synced
 * GUARD flag. It then either advances a running lunge through tickLunge or checks whether to start
 * one. The damage handler reads GUARD to cut damage from attackers in front, and the shield
 * animation controller reads GUARD too. lungeTick, openTicks and lungeCooldown are shared by these
 * paths: -1 in lungeTick means idle, and a positive openTicks means the guard stays down after a
 * lunge.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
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

public class TempleGuardian extends RadMob {
    /**
     * True while the guard is up. Only the server tick writes it; the damage handler and the
     * shield controller read it.
     */
    private static final EntityDataAccessor<Boolean> GUARD = SynchedEntityData.m_135353_(TempleGuardian.class, EntityDataSerializers.f_135035_);
    private static final String ANIM = "animation.temple_guardian.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay(ANIM + "attack");
    private static final RawAnimation LUNGE = RawAnimation.begin().thenPlay(ANIM + "lunge");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM + "death");
    private static final RawAnimation GUARD_UP = RawAnimation.begin().thenLoop(ANIM + "guard");
    private static final RawAnimation LOWERED = RawAnimation.begin().thenLoop(ANIM + "lowered");

    /**
     * Lunge timeline: tickLunge raises lungeTick before use, so calls 1–15 are wind-up, 16–25 are
     * the dash (ten ticks), and 26–32 are recovery, with the lunge ending on the 32nd call.
     */
    private static final int LUNGE_TICKS = 32;
    private static final int LUNGE_GO = 16;
    private static final int LUNGE_END = 26;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 means no lunge; starting one sets 0, and tickLunge takes it to 1 on its first call.
     */
    private int lungeTick = -1;
    /**
     * Starts at 60, so no lunge can begin during the first 60 ticks after construction.
     */
    private int lungeCooldown = 60;
    private int openTicks;
    /**
     * Starts far in the past so the first melee swing is not held back by the gap between swings.
     */
    private int lastSwing = -100;
    private float lungeYaw;
    /**
     * UUIDs of players already struck by the current lunge; cleared whenever a lunge starts.
     */
    private final Set<UUID> lungeHit = new HashSet<>();

    public TempleGuardian(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(GUARD, true);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee cannot start while a lunge runs, and swings are spaced: one fires only once cd(30)
        // ticks have passed since lastSwing.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false) {
            @Override
            public boolean m_8036_() {
                return TempleGuardian.this.lungeTick < 0 && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return TempleGuardian.this.lungeTick < 0 && super.m_8045_();
            }

            @Override
            protected boolean m_25564_() {
                return super.m_25564_() && TempleGuardian.this.f_19797_ - TempleGuardian.this.lastSwing >= TempleGuardian.this.cd(30);
            }

            @Override
            protected void m_25563_() {
                super.m_25563_();
                // Records the swing time that the spacing check above compares against.
                TempleGuardian.this.lastSwing = TempleGuardian.this.f_19797_;
            }
        });
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // Fights back against whatever hurt it first, then falls back to the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();

        // Both counters stop at zero and never go negative.
        if (lungeCooldown > 0)
            lungeCooldown--;
        if (openTicks > 0)
            openTicks--;
        // Guard is raised unless recovering after a lunge or lunging
        this.f_19804_.m_135381_(GUARD, openTicks <= 0 && lungeTick < 0);

        // While lunging, tickLunge controls movement and the start check is skipped.
        if (lungeTick >= 0) {
            tickLunge(level);
            return;
        }

        LivingEntity t = m_5448_();
        // A configured interval of zero or less turns lunges off entirely.
        int every = MobsConfig.GUARDIAN_LUNGE_SECONDS.get();
        if (every <= 0 || t == null || !t.m_6084_() || lungeCooldown > 0)
            return;
        double d = Math.sqrt(m_20280_(t));
        // Starts only at 3–8 blocks, with line of sight, and less than 1.5 blocks of height
        // difference; a target 5 blocks away and 1 block higher qualifies.
        if (d >= 3 && d <= 8 && m_142582_(t) && Math.abs(t.m_20186_() - m_20186_()) < 1.5) {
            // For example, an interval of 4 seconds passes 80 to cd.
            lungeCooldown = cd(20 * every);
            lungeTick = 0;
            lungeHit.clear();

            // The yaw toward the target is taken in degrees, less 90, and held fixed for the whole
            // lunge, so moving aside during the wind-up dodges it.
            lungeYaw = (float) (Mth.m_14136_(t.m_20189_() - m_20189_(), t.m_20185_() - m_20185_()) * 57.2957763671875) - 90.0F;
            // Navigation is stopped so path-following does not fight the forced movement.
            m_21573_().m_26573_();
            triggerAnim("main", "lunge");
            // Mark the lunge path with warning circles
            Vec3 dir = Vec3.m_82498_(0, lungeYaw);
            // Circles fall at 1.2, 2.4, 3.6, 4.8 and 6.0 blocks along the lunge line, five in all,
            // since 7.2 is past the limit.
            for (double s = 1.2; s <= 7; s += 1.2) {
                Vec3 at = m_20182_().m_82549_(dir.m_82490_(s));
                Warn.circle(level, at.f_82479_, m_20186_(), at.f_82481_, 0.8, LUNGE_GO);
            }
            level.m_5594_(null, m_20183_(), SoundEvents.f_12057_, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
    }

    private void tickLunge(ServerLevel level) {
        lungeTick++;
        // Body and head are pinned to lungeYaw each tick so the guardian cannot turn toward its
        // target mid-lunge.
        m_146922_(lungeYaw);
        this.f_20883_ = lungeYaw;
        this.f_20885_ = lungeYaw;
        Vec3 dir = Vec3.m_82498_(0, lungeYaw);

        // Wind-up, dash, then recovery
        if (lungeTick < LUNGE_GO) {
            // Horizontal speed is zeroed but vertical speed is kept, so gravity still applies
            // while it winds up.
            m_20334_(0, m_20184_().f_82480_, 0);
        } else if (lungeTick < LUNGE_END) {
            // 0.7 blocks per tick for ten ticks covers about 7 blocks, matching the marked path.
            m_20334_(dir.f_82479_ * 0.7, m_20184_().f_82480_, dir.f_82481_ * 0.7);

            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50079_.m_49966_()),
                    m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.3, 0.05, 0.3, 0.05);
            // With attack 7 and a factor of 1.5, each hit deals 10.5.
            float damage = (float) m_21133_(Attributes.f_22281_) * MobsConfig.GUARDIAN_LUNGE_DAMAGE.get().floatValue();
            // Searches the guardian's box widened by 1.2 horizontally and 0.5 vertically, keeping
            // only players MobUtil::isPlayerTarget accepts.
            for (ServerPlayer p : level.m_6443_(ServerPlayer.class, m_20191_().m_82377_(1.2, 0.5, 1.2), MobUtil::isPlayerTarget)) {
                // Each player is hit at most once per lunge
                if (lungeHit.add(p.m_20148_())) {
                    p.m_6469_(m_269291_().m_269333_(this), damage);
                    // Pushes the player along the dash direction at 0.9 horizontally and 0.3
                    // upward.
                    p.m_5997_(dir.f_82479_ * 0.9, 0.3, dir.f_82481_ * 0.9);
                    p.f_19864_ = true;
                }
            }
            // Hitting a wall ends the dash early
            if (this.f_19862_) {
                // Jumping to LUNGE_END skips the rest of the dash, so the next call goes straight
                // to recovery.
                lungeTick = LUNGE_END;
            }
        } else {
            m_20334_(0, m_20184_().f_82480_, 0);
        }

        // After the lunge ends, the guard stays down for 20 ticks per configured second (3 seconds
        // gives 60). The main tick raises GUARD again only once openTicks reaches zero.
        if (lungeTick >= LUNGE_TICKS) {
            lungeTick = -1;
            openTicks = 20 * MobsConfig.GUARDIAN_OPEN_SECONDS.get();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Applies only on the server, with the guard up, when the source has an attacking entity
        // and is not in the excluded damage-type tag.
        if (!m_9236_().m_5776_() && this.f_19804_.m_135370_(GUARD) && source.m_7639_() != null
                && !source.m_269533_(DamageTypeTags.f_268490_)) {
            // Reduce damage from attackers within the guarded front arc
            Vec3 to = source.m_7639_().m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            Vec3 facing = Vec3.m_82498_(0, this.f_20883_);
            // The dot product must be at least cos 70° ≈ 0.342, so the front arc spans 140°. An
            // attacker almost straight overhead, with a flat length near zero, gets no cut. With a
            // block value of 0.6, 10 damage becomes 4.
            if (to.m_82556_() > 0.01 && facing.m_82526_(to.m_82541_()) >= Math.cos(Math.toRadians(70))) {
                amount *= 1.0F - MobsConfig.GUARDIAN_GUARD_BLOCK.get().floatValue();
                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0F, 0.6F);
            }
        }
        // The possibly reduced amount always goes to the normal handling, so guarded hits still
        // count as hurts.
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The attack animation is triggered before the hit resolves, so it plays even when the hit
        // fails.
        triggerAnim("main", "attack");
        return super.m_7327_(target);
    }

    @Override
    protected void m_6153_() {
        // Counts death ticks. At 28, on the server and only once, it sends entity event 60 and
        // removes the body, giving the held death animation time to play.
        this.f_20919_++;
        if (this.f_20919_ >= 28 && !m_9236_().m_5776_() && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12446_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    public float m_6100_() {
        return 1.2F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Names passed to triggerAnim must match the triggerable names registered here. The shield
        // controller runs as its own layer beside the main one.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("lunge", LUNGE));
        controllers.add(new AnimationController<>(this, "shield", 4, this::shield));
    }

    private PlayState state(AnimationState<TempleGuardian> state) {
        // Death comes first, so a dying guardian never switches back to walk or idle.
        if (m_21224_()) {
            return state.setAndContinue(DEATH);
        }
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    private PlayState shield(AnimationState<TempleGuardian> state) {
        if (m_21224_()) {
            // Stopping the shield layer at death leaves only the death animation playing.
            return PlayState.STOP;
        }
        return state.setAndContinue(this.f_19804_.m_135370_(GUARD) ? GUARD_UP : LOWERED);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
