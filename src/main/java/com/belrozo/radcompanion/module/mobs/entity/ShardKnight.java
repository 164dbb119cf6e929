/*
 * Defines a melee knight that also performs a ground toll. When a live target is within 6 blocks
 * and the cooldown has run out, it freezes, shows a warning circle, strikes at TOLL_HIT and moves
 * again at TOLL_TICKS. tollTick carries this state between AI steps: -1 means idle and 0 or more
 * means a toll is in progress. The melee goal reads tollTick, so no new attack starts during a
 * toll. GeckoLib animations follow the same state on one controller.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Melee knight that periodically stops to toll: after a warning circle it strikes the
 * ground, damaging every player within TOLL_RADIUS.
 */
public class ShardKnight extends RadMob {

    private static final String ANIM = "animation.shard_knight.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay(ANIM + "attack");
    private static final RawAnimation TOLL = RawAnimation.begin().thenPlay(ANIM + "toll");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM + "death");

    /**
     * TOLL_HIT also sets how long the warning circle shows, so the warning ends as the hit lands.
     */
    private static final int TOLL_TICKS = 24;
    private static final int TOLL_HIT = 12;
    private static final double TOLL_RADIUS = 2.5;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts at 80, so a new knight waits that many AI steps before its first toll.
     */
    private int tollCooldown = 80;
    private int tollTick = -1;

    public ShardKnight(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false) {
            @Override
            public boolean m_8036_() {
                // Only blocks the start of a melee attack during a toll; a goal that is already
                // running loses its movement to the freeze below.
                return tollTick < 0 && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        if (this.f_19797_ % 20 == 0)
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(), 2, 0.2, 0.2, 0.2, 0.01);

        // While tolling the knight stands still; the hit lands mid-animation.
        if (tollTick >= 0) {
            // Trace: the trigger sets 0 and each later step counts 1, 2 and so on. The toll runs
            // on step 12, and the state returns to -1 on step 24.
            tollTick++;
            this.m_21573_().m_26573_();
            // Horizontal velocity is zeroed and vertical velocity kept, so the knight can still
            // fall but cannot slide.
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            if (tollTick == TOLL_HIT) toll(level);
            if (tollTick >= TOLL_TICKS) tollTick = -1;
            // Returning here also stops the cooldown from counting down during a toll, so the full
            // gap between tolls is the cooldown plus 24 steps.
            return;
        }

        if (this.tollCooldown > 0) this.tollCooldown--;
        LivingEntity target = this.m_5448_();
        int every = MobsConfig.SHARD_KNIGHT_TOLL_SECONDS.get();
        // A configured interval of zero or less turns tolling off. Without a live target, the
        // cooldown still counts down to zero and then waits.
        if (every <= 0 || this.tollCooldown > 0 || target == null || !target.m_6084_()) return;
        // 36 is a squared distance, so the target must be within 6 blocks. A farther target leaves
        // the cooldown at zero and is checked again on the next step.
        if (this.m_20280_(target) < 36.0) {
            // For example, an interval of 8 seconds gives 160 ticks, or 80 for a boss in second
            // wind with a factor of 0.5.
            this.tollCooldown = cd(every * 20);
            this.tollTick = 0;
            this.triggerAnim("main", "toll");
            Warn.circle(level, this.m_20185_(), this.m_20186_(), this.m_20189_(), TOLL_RADIUS, TOLL_HIT);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.5F, 0.8F);
        }
    }

    private void toll(ServerLevel level) {
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_152492_.m_49966_()),
                x, y + 0.2, z, 40, 1.2, 0.2, 1.2, 0.15);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.3, z, 16, 1.0, 0.2, 1.0, 0.05);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_144242_, SoundSource.HOSTILE, 1.6F, 0.6F);

        // Uses the attribute that RadMob's boss damage modifier targets. A base of 7 deals 4.2,
        // and a boss with a 1.5 multiplier deals 6.3.
        float damage = (float) (this.m_21133_(Attributes.f_22281_) * 0.6);
        // The box reaches 1.5 blocks up and down and TOLL_RADIUS across. The hypot check then cuts
        // the box down to a circle, so a player offset by 2 and 2 (about 2.83) is skipped.
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, new AABB(x, y, z, x, y, z).m_82377_(TOLL_RADIUS, 1.5, TOLL_RADIUS))) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
            if (Math.hypot(p.m_20185_() - x, p.m_20189_() - z) <= TOLL_RADIUS)
                p.m_6469_(this.m_269291_().m_269333_(this), damage);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The attack clip starts before the hit is resolved, so it plays even on a miss, while the
        // impact sound plays only on a hit.
        this.triggerAnim("main", "attack");
        boolean hit = super.m_7327_(target);
        if (hit && this.m_9236_() instanceof ServerLevel level)
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144052_, SoundSource.HOSTILE, 1.0F, 0.9F);
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            // The position is captured now, so the delayed sound plays where the knight fell even
            // after it has been removed.
            var at = this.m_20183_();
            com.belrozo.radcompanion.module.mobs.util.Later.run(level.m_7654_(), 10,
                    () -> level.m_5594_(null, at, SoundEvents.f_144243_, SoundSource.HOSTILE, 2.0F, 0.5F));
        }
    }

    @Override
    protected void m_6153_() {
        // Replaces the base handling without calling super. After 26 counts, on the server and
        // only if not already removed, it sends entity event 60 and removes itself as KILLED,
        // leaving time for the held death clip.
        this.f_20919_++;
        if (this.f_20919_ >= 26 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_276532_; }
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144245_; }
    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_144242_; }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_144112_, 0.8F, 0.8F);
    }

    @Override
    public float m_6100_() { return 0.6F; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The names attack and toll must match the strings passed to triggerAnim with controller
        // main; 3 is the transition length between base states.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("toll", TOLL));
    }

    private PlayState state(AnimationState<ShardKnight> state) {
        // Death takes priority; otherwise walk or idle loops depending on whether GeckoLib reports
        // movement, and triggered clips play over them.
        if (this.m_21224_()) return state.setAndContinue(DEATH);
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
