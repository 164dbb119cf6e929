/*
 * Configures a ThemeMob with a lobbed fire attack through hooks the base class calls. specialReady
 * allows the attack only for targets strictly between 3 and 13 blocks. begin records the target's
 * position in aimTo and warns a 2.4 ring there, acting draws the shot's arc on each call before
 * landTick, and land applies damage, fire and a burning patch at aimTo. landTick (20) and
 * specialLength (26) set when the shot lands and when the action ends.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import net.minecraft.core.BlockPos;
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
 * Mid-range lobber: it throws a burning shot along an arcing path to where the target stood; the landing hurts
 * and ignites players in a ring and leaves a burning patch on the ground. Melee hits set the target alight.
 */
public class SlagbackSalamander extends ThemeMob {

    public SlagbackSalamander(EntityType<? extends Monster> type, Level level) {
        super(type, level, "slagback_salamander");
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22278_, 0.7D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected int specialSeconds() {
        return 5;
    }

    @Override
    protected boolean specialReady(LivingEntity t, double d) {
        // The bounds are exclusive, so at exactly 3 or 13 blocks the attack is not ready.
        return d > 3.0 && d < 13.0;
    }

    @Override
    protected int landTick() {
        return 20;
    }

    @Override
    protected int specialLength() {
        return 26;
    }

    @Override
    protected void begin(ServerLevel level, LivingEntity t) {
        // Lob where they WERE — step out of the ring to escape.
        this.aimTo = t.m_20182_();
        // The ring radius 2.4 matches the damage radius in land, and the duration 20 equals
        // landTick.
        warnCircle(level, this.aimTo, 2.4, 20);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12032_, SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    @Override
    protected void acting(ServerLevel level) {
        // Draws only for actTick 7 to 19, so progress runs from 1/14 to 13/14. At actTick 13,
        // progress is 0.5: the point sits midway from 0.8 above the mob to aimTo and is lifted the
        // full 2.5 by the sine.
        if (actTick > 6 && actTick < landTick() && aimTo != null) {
            double progress = (actTick - 6) / (double) (landTick() - 6);
            Vec3 pos = this.m_20182_().m_82520_(0.0, 0.8, 0.0).m_165921_(aimTo, progress)
                    .m_82520_(0.0, Math.sin(progress * Math.PI) * 2.5, 0.0);
            level.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    @Override
    protected void land(ServerLevel level) {
        // Relies on aimTo as set in begin, so the landing hits where the target stood then, not
        // where it is now.
        level.m_8767_(ParticleTypes.f_123756_, aimTo.f_82479_, aimTo.f_82480_ + 0.3, aimTo.f_82481_, 14, 1.0, 0.1, 1.0, 0.0);
        level.m_5594_(null, BlockPos.m_274446_(aimTo), SoundEvents.f_12031_, SoundSource.HOSTILE, 1.0F, 0.8F);
        for (ServerPlayer p : playersNear(level, aimTo, 2.4)) {
            p.m_6469_(this.m_269291_().m_269549_(), attack() * 1.2F);
            p.m_20254_(4);
        }
        // The patch reuses the 2.4 radius, so the burning area matches the warned ring.
        burningPatch(aimTo, 2.4, 4);
    }

    @Override
    protected void onMeleeHit(ServerLevel level, LivingEntity t) {
        // Passes 3 to m_20254_, one less than the 4 the landing gives.
        t.m_20254_(3);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12458_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12462_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12461_;
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }
}
