/*
 * Defines a ThemeMob whose special attack is a straight steam blast. begin fixes a horizontal lane
 * from the mob's current position toward the target, marks it with a warning line and plays a cue.
 * Later, land hits every player in a box around that stored lane and launches them along it. Both
 * methods share aimFrom and aimTo, so the lane never follows the target once chosen, and the
 * timing hooks return constants for the ThemeMob base.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.util.MobUtil;
import com.belrozo.radcompanion.module.mobs.util.Warn;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.phys.Vec3;

/**
 * Steam-powered mob. When a target is close it marks a fixed steam lane toward it with {@link Warn#line};
 * when the lane fires, players inside it take damage and are blasted along the lane.
 */
public class SteamTinker extends ThemeMob {
    public SteamTinker(EntityType<? extends Monster> type, Level level) {
        super(type, level, "steam_tinker");
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override protected int specialSeconds() { return 6; }
    /**
     * Allows the special only when the target is closer than 5 blocks.
     */
    @Override protected boolean specialReady(LivingEntity t, double distance) { return distance < 5.0; }
    /**
     * 18 matches the warning line's duration passed in begin, so the blast fires as the line ends.
     */
    @Override protected int landTick() { return 18; }
    /**
     * 28 leaves 10 ticks after the blast.
     */
    @Override protected int specialLength() { return 28; }

    @Override
    protected void begin(ServerLevel level, LivingEntity t) {
        // The direction is flattened (y zeroed) and normalized, so the lane is horizontal whatever
        // the height difference.
        Vec3 dir = t.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        this.aimFrom = this.m_20182_();
        // The lane end comes from MobUtil.clipDash with a distance of 5.5 from the stored start.
        this.aimTo = MobUtil.clipDash(level, this.aimFrom, dir, 5.5);
        Warn.line(level, this.aimFrom, this.aimTo, 18);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12311_, SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    @Override
    protected void land(ServerLevel level) {
        // The direction is recomputed from the stored endpoints, not from the target's current
        // position.
        Vec3 dir = this.aimTo.m_82546_(this.aimFrom).m_82542_(1, 0, 1).m_82541_();
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12312_, SoundSource.HOSTILE, 1.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(), 14, 0.4, 0.4, 0.4, 0.05);
        // The box spans both endpoints, inflated by 1.2 horizontally and 2.0 vertically. Every
        // player passing isPlayerTarget inside it is hit, with no distance-to-line check.
        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, new net.minecraft.world.phys.AABB(this.aimFrom, this.aimTo).m_82377_(1.2, 2.0, 1.2), MobUtil::isPlayerTarget)) {
            // Deals 1.4 times attack(), e.g. attack() returning 8 gives 11.2.
            p.m_6469_(this.m_269291_().m_269333_(this), this.attack() * 1.4F);
            // Sets velocity along the lane at 1.6 horizontally with 0.45 upward.
            p.m_20334_(dir.f_82479_ * 1.6, 0.45, dir.f_82481_ * 1.6);
            p.f_19864_ = true;
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12615_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12646_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12645_; }
}
