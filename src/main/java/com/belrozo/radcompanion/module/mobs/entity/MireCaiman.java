/*
 * a stationary ambusher built on ThemeMob's hooks: it never wanders and uses a special every 5
 * seconds when the target is between 2 and 7.5 away. begin() aims a straight dash and draws the
 * warning line, storing aimFrom and aimTo. land() reads those stored points, teleports to the
 * line's end and hits players along it, so the dash follows the marked line even if the target has
 * moved.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * a caiman that doesn't wander. it marks its lunge with a warning line,
 * then dashes along it, hitting and flinging every player in the path.
 */
public class MireCaiman extends ThemeMob {

 public MireCaiman(EntityType<? extends Monster> type, Level level) {
  super(type, level, "mire_caiman");
  this.f_21364_ = 25;
 }

 public static AttributeSupplier.Builder createAttributes() {
  return Monster.m_33035_()
    .m_22268_(Attributes.f_22276_, 70.0D)
    .m_22268_(Attributes.f_22284_, 8.0D)
    .m_22268_(Attributes.f_22281_, 8.0D)
    .m_22268_(Attributes.f_22279_, 0.22D)
    .m_22268_(Attributes.f_22278_, 0.8D)
    .m_22268_(Attributes.f_22277_, 16.0D);
 }

 @Override protected boolean wanders() { return false; }
 @Override public boolean m_6040_() { return true; }

 @Override protected int specialSeconds() { return 5; }
 /**
  * the bounds exclude point-blank range and anything past 7.5, the same dash reach passed to
  * clipDash.
  */
 @Override protected boolean specialReady(LivingEntity target, double distance) {
  return distance > 2.0D && distance < 7.5D;
 }
 @Override protected int landTick() { return 14; }
 @Override protected int specialLength() { return 22; }

 @Override
 protected void begin(ServerLevel level, LivingEntity target) {
  // the direction is flattened to the ground plane before normalising, so the dash stays level.
  Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
  aimFrom = m_20182_();
  aimTo = MobUtil.clipDash(level, aimFrom, dir, 7.5D);
  // the 14 passed here equals landTick().
  Warn.line(level, aimFrom, aimTo, 14);
  level.m_5594_(null, m_20183_(),
    SoundEvents.f_12363_, SoundSource.HOSTILE, 0.6F, 1.4F);
 }

 @Override
 protected void land(ServerLevel level) {
  // the direction is rebuilt from the stored endpoints, so the fling follows the line drawn at the
  // start rather than where the target is now.
  Vec3 dir = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
  this.m_6021_(aimTo.f_82479_, aimTo.f_82480_, aimTo.f_82481_);
  level.m_5594_(null, m_20183_(), SoundEvents.f_11865_, SoundSource.HOSTILE, 1.0F, 0.6F);
  // an axis-aligned box around the segment, widened 1.3 sideways and 2 vertically. a diagonal dash
  // covers the whole rectangle, e.g. a 5 by 5 dash becomes about 7.6 by 7.6.
  for (ServerPlayer p : level.m_6443_(ServerPlayer.class,
    new AABB(aimFrom, aimTo).m_82377_(1.3D, 2.0D, 1.3D), MobUtil::isPlayerTarget)) {
   p.m_6469_(m_269291_().m_269333_(this), attack() * 1.4F);
   // velocity is set, not added: 1.8 along the dash and 0.55 up, whatever the player's own motion
   // was.
   p.m_20334_(dir.f_82479_ * 1.8D, 0.55D, dir.f_82481_ * 1.8D);
   p.f_19864_ = true;
  }
 }

 @Override protected SoundEvent m_7515_() { return SoundEvents.f_12530_; }
 @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12360_; }
 @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
 @Override public float m_6100_() { return 1.3F; }
}
