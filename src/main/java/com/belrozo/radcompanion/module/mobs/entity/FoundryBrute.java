/*
 * a slow, heavy melee mob with two timed actions that share one timer. each server AI step first
 * checks for the one-time stoke at half health. while actTick is non-negative, the step holds the
 * mob still, advances the timer and lands smash() on its hit step. otherwise it counts down
 * smashCooldown and starts a smash when a visible target is within 5 blocks. the melee goal is
 * blocked while an action runs and is spaced by lastSwing, and the names passed to triggerAnim
 * must match the ones registered in registerControllers.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
 * brute of the Foundry. its smash is marked by a warning circle and can be
 * dodged, and it stokes itself once when its health drops to half.
 */
public class FoundryBrute extends RadMob {

 /**
  * each animation id is this prefix plus the clip name. idle and walk loop, the one-shot clips are
  * triggered by name, and death holds its last frame.
  */
 private static final String ANIM = "animation.foundry_brute.";
 private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
 private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
 private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay(ANIM + "attack");
 private static final RawAnimation SMASH = RawAnimation.begin().thenPlay(ANIM + "smash");
 private static final RawAnimation STOKE = RawAnimation.begin().thenPlay(ANIM + "stoke");
 private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM + "death");

 /**
  * timeline in AI steps: the smash lands on step 24 of 36, leaving 12 steps of recovery, and the
  * stoke runs 28 steps with no hit. SMASH_TICKS must stay different from STOKE_TICKS, because
  * actLength is the only thing that tells the two actions apart.
  */
 private static final int SMASH_TICKS = 36;
 private static final int SMASH_HIT = 24;
 private static final int STOKE_TICKS = 28;
 /**
  * with the centre 2.5 ahead and a radius of 2.5, the circle's near edge sits at the brute and its
  * far edge is 5 blocks out, the same reach as the under-25 squared-distance trigger.
  */
 private static final double SMASH_RADIUS = 2.5;
 private static final double SMASH_AHEAD = 2.5;

 private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

 /**
  * counted down only on AI steps with no action running, so the first smash comes no sooner than
  * 60 such steps after spawn.
  */
 private int smashCooldown = 60;
 // act: -1 idle, otherwise counts up to actLength
 // (the same timer runs the stoke at low hp when actLength is STOKE_TICKS)
 private int actTick = -1;
 /**
  * length of the running action, compared against SMASH_TICKS to decide whether the hit step
  * applies.
  */
 private int actLength;
 private boolean stoked;
 /**
  * tick of the last melee swing. starting at -100 leaves a gap of 100 at tick 0 for the spacing
  * check in the melee goal.
  */
 private int lastSwing = -100;
 /**
  * read only by smash(), which runs only after a wind-up has set it.
  */
 private Vec3 smashAt = Vec3.f_82478_;

 public FoundryBrute(EntityType<? extends Monster> type, Level level) {
  super(type, level);
  this.f_21364_ = 12;
 }

 public static AttributeSupplier.Builder createAttributes() {
  return Monster.m_33035_()
    .m_22268_(Attributes.f_22276_, 55.0D)
    .m_22268_(Attributes.f_22284_, 10.0D)
    .m_22268_(Attributes.f_22281_, 8.0D)
    .m_22268_(Attributes.f_22279_, 0.18D)
    .m_22268_(Attributes.f_22278_, 0.8D)
    .m_22268_(Attributes.f_22277_, 32.0D);
 }

 protected void m_8099_() {
  this.f_21345_.m_25352_(0, new FloatGoal(this));
  // this melee goal won't start or continue while a stoke or smash is running, and its attack readiness also
  // needs enough ticks since lastSwing, measured against cd(40).
  this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 0.9D, false) {
   @Override
   public boolean m_8036_() {
    return FoundryBrute.this.actTick < 0 && super.m_8036_();
   }

   @Override
   public boolean m_8045_() {
    return FoundryBrute.this.actTick < 0 && super.m_8045_();
   }

   @Override
   protected boolean m_25564_() {
    return super.m_25564_()
      && FoundryBrute.this.f_19797_ - FoundryBrute.this.lastSwing >= FoundryBrute.this.cd(40);
   }

   @Override
   protected void m_25563_() {
    super.m_25563_();
    // recorded after the base reset, so the next swing is spaced from this one.
    FoundryBrute.this.lastSwing = FoundryBrute.this.f_19797_;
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
  // everything below runs on the server only, since it spawns particles and sounds through
  // ServerLevel.
  if (!(this.m_9236_() instanceof ServerLevel level)) return;

  // stoke up once, the first time health drops to half
  if (!stoked && m_21223_() <= m_21233_() * 0.5f && m_6084_()) {
   stoked = true;
   actTick = 0;
   actLength = STOKE_TICKS;
   triggerAnim("main", "stoke");
   // a duration of -1 gives an effect with no countdown, which stays until something removes it.
   m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, 0, false, true));
   level.m_5594_(null, m_20183_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 1.6F, 0.5F);
   level.m_8767_(ParticleTypes.f_123744_,
     m_20185_(), m_20186_() + 1.6D, m_20189_() + 0.4D, 30, 0.4D, 0.4D, 0.4D, 0.05D);
   level.m_8767_(ParticleTypes.f_123755_,
     m_20185_(), m_20186_() + 2.4D, m_20189_() + 0.5D, 12, 0.3D, 0.3D, 0.3D, 0.02D);
  }
  // after stoking, one puff every 6 ticks for the rest of its life.
  if (stoked && this.f_19797_ % 6 == 0) {
   level.m_8767_(ParticleTypes.f_175834_,
     m_20185_(), m_20186_() + 2.3D, m_20189_() + 0.4D, 1, 0.2D, 0.1D, 0.2D, 0.01D);
  }

  // mid-action (stoke or smash): stand still and tick to completion
  if (actTick >= 0) {
   // actTick is raised before the checks, so the hit lands 24 steps after the start. the early
   // return freezes smashCooldown and blocks a new smash until the action ends.
   actTick++;
   this.m_21573_().m_26573_();
   // horizontal motion is zeroed each step, but the vertical part is kept so the brute still
   // falls.
   m_20334_(0, m_20184_().f_82480_, 0);
   if (actLength == SMASH_TICKS && actTick == SMASH_HIT) smash(level);
   if (actTick >= actLength) actTick = -1;
   return;
  }

  if (smashCooldown > 0) smashCooldown--;
  LivingEntity target = m_5448_();
  int every = MobsConfig.BRUTE_SMASH_SECONDS.get();
  // a configured value of 0 or below turns the smash off entirely. a missing or dead target also
  // ends the step here.
  if (every <= 0 || smashCooldown > 0 || target == null || !target.m_6084_()) return;
  // under 25 squared means within 5 blocks, and the target must also be in line of sight.
  if (this.m_20280_(target) < 25.0D && m_142582_(target)) {
   // the cooldown in ticks comes from the configured seconds, e.g. 8 seconds passes 160 to cd.
   smashCooldown = cd(every * 20);
   this.m_21563_().m_24960_(target, 60.0F, 60.0F);
   // turn to the target and commit to a point ahead; the warning circle
   // marks it for the whole wind-up
   double dx = target.m_20185_() - m_20185_();
   double dz = target.m_20189_() - m_20189_();
   // for a target straight along +x, dx=5 and dz=0, so atan2 gives 0 and the yaw comes out at -90.
   float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
   // the same yaw goes into all three rotation fields, so the facing vector below matches the body
   // the player sees.
   this.m_146922_(yaw);
   this.f_20883_ = yaw;
   this.f_20885_ = yaw;
   // the point is fixed here for the whole wind-up, so stepping out of the marked circle before
   // step 24 avoids the hit.
   Vec3 facing = Vec3.m_82498_(0.0F, yaw);
   smashAt = m_20182_().m_82549_(facing.m_82490_(SMASH_AHEAD));
   actTick = 0;
   actLength = SMASH_TICKS;
   triggerAnim("main", "smash");
   Warn.circle(level, smashAt.f_82479_, m_20186_(), smashAt.f_82481_,
     SMASH_RADIUS, SMASH_HIT);
   level.m_5594_(null, m_20183_(), SoundEvents.f_12057_, SoundSource.HOSTILE, 1.4F, 0.6F);
  }
 }

 private void smash(ServerLevel level) {
  // y is read at hit time, while x and z come from the point aimed at the start.
  double x = smashAt.f_82479_, y = m_20186_(), z = smashAt.f_82481_;
  level.m_8767_(ParticleTypes.f_123756_, x, y + 0.2D, z, 12, 1.0D, 0.1D, 1.0D, 0.0D);
  level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
    x, y + 0.2D, z, 40, 1.2D, 0.1D, 1.2D, 0.2D);
  level.m_8767_(ParticleTypes.f_123813_, x, y + 0.3D, z, 1, 0, 0, 0, 0);
  level.m_5594_(null, BlockPos.m_274561_(x, y, z),
    SoundEvents.f_11668_, SoundSource.HOSTILE, 1.6F, 0.5F);

  // damage is the attack attribute times the configured multiplier, e.g. 8 × 1.5 = 12.
  float damage = (float) (m_21133_(Attributes.f_22281_) * MobsConfig.BRUTE_SMASH_DAMAGE.get());
  // the box is only a coarse filter, reaching ±1.5 vertically. the hypot check below trims its
  // square footprint to the circle, so a player offset (2, 2), about 2.83 away, is missed.
  for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
    new AABB(x, y, z, x, y, z).m_82377_(SMASH_RADIUS, 1.5D, SMASH_RADIUS))) {
   if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
   if (Math.hypot(p.m_20185_() - x, p.m_20189_() - z) <= SMASH_RADIUS) {
    p.m_6469_(m_269291_().m_269333_(this), damage);
    // a 0.6 upward push, then the effect at amplifier 1 for 40 ticks.
    p.m_5997_(0.0D, 0.6D, 0.0D);
    p.f_19864_ = true;
    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
   }
  }
 }

 @Override
 public boolean m_5825_() {
  return true;
 }

 @Override
 public boolean m_7327_(Entity target) {
  // the attack clip triggers on every attempt, hit or miss. the sound plays only on a hit and only
  // on the server.
  triggerAnim("main", "attack");
  boolean hit = super.m_7327_(target);
  if (hit && this.m_9236_() instanceof ServerLevel level) {
   level.m_5594_(null, target.m_20183_(), SoundEvents.f_11669_,
     SoundSource.HOSTILE, 0.6F, 0.7F);
  }
  return hit;
 }

 @Override
 protected void m_6153_() {
  // the entity is removed after 26 death ticks, giving the held death clip time to play.
  this.f_20919_++;
  if (this.f_20919_ >= 26 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
   this.m_9236_().m_7605_(this, (byte) 60);
   this.m_142687_(Entity.RemovalReason.KILLED);
  }
 }

 @Override protected SoundEvent m_7515_() { return SoundEvents.f_11702_; }
 @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12008_; }
 @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
 @Override
 protected void m_7355_(BlockPos pos, BlockState state) { this.m_5496_(SoundEvents.f_144112_, 0.8F, 0.8F); }
 @Override public float m_6100_() { return 0.6F; }

 @Override
 public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
  // one controller keyed "main" with a 3-tick transition. the trigger names registered here are
  // the ones triggerAnim calls elsewhere.
  controllers.add(new AnimationController<>(this, "main", 3, this::state)
    .triggerableAnim("attack", ATTACK)
    .triggerableAnim("smash", SMASH)
    .triggerableAnim("stoke", STOKE));
 }

 private PlayState state(AnimationState<FoundryBrute> state) {
  // while dying, the death clip holds. otherwise walk or idle follows whether it is moving.
  if (this.m_21224_()) return state.setAndContinue(DEATH);
  return state.setAndContinue(state.isMoving() ? WALK : IDLE);
 }

 @Override
 public AnimatableInstanceCache getAnimatableInstanceCache() {
  return this.cache;
 }
}
