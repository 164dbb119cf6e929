/*
 * a melee mob whose damage comes from a timed sweep instead of the base melee strike. the melee
 * goal only chases the target. once the target is within reach and the spacing allows, the goal
 * starts swingTick and the attack clip. the server AI step then holds the mob in place and calls
 * sweep() on step 15 of 24. sweep() damages every eligible player in a half-circle ahead of it,
 * then slows them and raises their freeze ticks.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.MobUtil;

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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * a frost automaton. its swing sweeps the arc in front of it, and every
 * player it hits is slowed and frozen.
 */
public class FrostSentinel extends RadMob {

 private static final String ANIM = "animation.frost_sentinel.";
 private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
 private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
 private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay(ANIM + "attack");
 private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM + "death");

 /**
  * the sweep lands on step 15, and the swing ends and clears on step 24.
  */
 private static final int SWING_HIT = 15;
 private static final int SWING_TICKS = 24;

 private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

 /**
  * -1 means no swing is running; otherwise it counts the swing's steps.
  */
 private int swingTick = -1;
 /**
  * starting at -100 leaves a gap of 100 at tick 0 for the spacing check.
  */
 private int lastSwing = -100;

 public FrostSentinel(EntityType<? extends Monster> type, Level level) {
  super(type, level);
  this.f_21364_ = 15;
 }

 public static AttributeSupplier.Builder createAttributes() {
  return Monster.m_33035_()
    .m_22268_(Attributes.f_22276_, 55.0D)
    .m_22268_(Attributes.f_22284_, 10.0D)
    .m_22268_(Attributes.f_22281_, 7.0D)
    .m_22268_(Attributes.f_22279_, 0.23D)
    .m_22268_(Attributes.f_22278_, 0.6D)
    .m_22268_(Attributes.f_22277_, 32.0D);
 }

 protected void m_8099_() {
  this.f_21345_.m_25352_(0, new FloatGoal(this));
  this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false) {
   @Override
   public boolean m_8036_() {
    // no new start while a swing is still running.
    return FrostSentinel.this.swingTick < 0 && super.m_8036_();
   }

   @Override
   protected void m_6739_(LivingEntity target, double distSqr) {
    // hold the swing until the target's actually reachable
    if (FrostSentinel.this.m_20280_(target) <= 3.2D * 3.2D
      && FrostSentinel.this.f_19797_ - FrostSentinel.this.lastSwing >= cd(40)
      && FrostSentinel.this.swingTick < 0) {
     FrostSentinel.this.lastSwing = FrostSentinel.this.f_19797_;
     FrostSentinel.this.swingTick = 0;
     FrostSentinel.this.triggerAnim("main", "attack");
    }
   }
  });
  this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
  this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
  this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
  this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
  this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
 }

 @Override
 protected void m_8024_() {
  super.m_8024_();
  ServerLevel level = (ServerLevel) this.m_9236_();

  if (swingTick >= 0) {
   // navigation is stopped on every swing step. the pre-increment means sweep runs on the 15th
   // step after the swing starts.
   this.m_21573_().m_26573_();
   if (++swingTick == SWING_HIT) sweep(level);
   if (swingTick >= SWING_TICKS) swingTick = -1;
  }
 }

 private void sweep(ServerLevel level) {
  // facing comes from the body yaw at hit time, so turning during the wind-up changes where the
  // sweep goes.
  Vec3 facing = Vec3.m_82498_(0.0F, this.f_20883_);
  level.m_5594_(null, m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 0.6F);
  // a broad frost sweep in front of it
  Vec3 center = m_20182_().m_82549_(facing.m_82490_(1.5D));
  level.m_8767_(ParticleTypes.f_175821_, center.f_82479_,
    center.f_82480_ + 1.0D, center.f_82481_, 12, 1.0D, 0.3D, 1.0D, 0.02D);

  // a coarse box ±3.5 horizontally and ±1.5 vertically, narrowed by MobUtil.isPlayerTarget and
  // then by the checks below.
  for (ServerPlayer p : level.m_6443_(ServerPlayer.class,
    m_20191_().m_82377_(3.5D, 1.5D, 3.5D), MobUtil::isPlayerTarget)) {
   // the offset is flattened to x and z, so a height difference within the box's ±1.5 doesn't
   // count against the 3.6 radius.
   Vec3 to = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
   if (to.m_82553_() > 3.6D) continue;
   // a negative dot product means the player is behind. one 2 blocks straight behind gives -1 and
   // is skipped, and one 3 blocks to the side gives 0 and is hit. a player under 0.1 from the
   // centre skips the direction test, which needs a non-zero vector to normalise.
   if (to.m_82556_() > 0.01D && facing.m_82526_(to.m_82541_()) < 0.0D) continue;
   // the effects follow only when the hurt call returns true.
   if (p.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_))) {
    p.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), this);
    // freeze: at least fully frozen plus the configured extra ticks
    p.m_146917_(Math.max(p.m_146888_(),
      p.m_146891_() + MobsConfig.SENTINEL_FREEZE_TICKS.get()));
   }
  }
 }

 @Override
 public boolean m_7327_(Entity target) {
  return super.m_7327_(target);
 }

 @Override
 protected void m_6153_() {
  // the entity is removed after 28 death ticks.
  this.f_20919_++;
  if (this.f_20919_ >= 28 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
   this.m_9236_().m_7605_(this, (byte) 60);
   this.m_142687_(Entity.RemovalReason.KILLED);
  }
 }

 @Override protected SoundEvent m_7515_() { return SoundEvents.f_11677_; }
 @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12008_; }
 @Override protected SoundEvent m_5592_() { return SoundEvents.f_11983_; }

 @Override
 public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
  // only the attack clip is triggerable, and its name matches the triggerAnim call in the melee
  // goal.
  controllers.add(new AnimationController<>(this, "main", 3, this::state)
    .triggerableAnim("attack", ATTACK));
 }

 private PlayState state(AnimationState<FrostSentinel> state) {
  if (this.m_21224_()) return state.setAndContinue(DEATH);
  return state.setAndContinue(state.isMoving() ? WALK : IDLE);
 }

 @Override
 public AnimatableInstanceCache getAnimatableInstanceCache() {
  return this.cache;
 }
}
