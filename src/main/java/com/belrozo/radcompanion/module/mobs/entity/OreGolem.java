/*
 * Defines a slow golem with a ground-slam special attack built on the ThemeMob timing hooks.
 * specialReady decides when the slam starts, begin shows the warning, and land hurts and launches
 * players at landTick. Incoming damage goes through onTheVein, which decides whether a player's
 * hit is cut by the configured front multiplier or passes through unchanged.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.MobsConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** Slow, armoured golem. When a target comes close it winds up and slams the ground,
 * hurting and launching every player within 3.6 blocks. Player hits that do not land
 * on the vein are scaled down by the configured front multiplier. */
public class OreGolem extends ThemeMob {

    public OreGolem(EntityType<? extends net.minecraft.world.entity.monster.Monster> type, Level level) {
        super(type, level, "ore_golem");
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 90.0).m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22281_, 9.0).m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22278_, 0.9).m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override protected int specialSeconds() { return 7; }
    /**
     * dist is in blocks and is squared here, so 4.5 means the target must be within about 2.12
     * blocks before the slam starts.
     */
    @Override protected boolean specialReady(LivingEntity target, double dist) { return dist * dist < 4.5; }
    @Override protected int landTick() { return 20; }   // ~1s windup
    @Override protected int specialLength() { return 30; }
    /**
     * The 3.6 radius matches the one land uses, and the 20 passed to warnCircle matches landTick,
     * so the warning marks the area about to be hit.
     */
    @Override protected void begin(ServerLevel level, LivingEntity target) {
        warnCircle(level, m_20182_(), 3.6, 20);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12057_, SoundSource.HOSTILE, 1.0F, 0.6F);
    }
    @Override protected void land(ServerLevel level) {
        level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50652_.m_49966_()), m_20185_(), m_20186_() + 0.2, m_20189_(), 40, 1.6, 0.1, 1.6, 0.2);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8F, 0.6F);
        // Every player in range takes the golem's attack value whichever way it faces, then gets a
        // push of 0.8 straight up with no horizontal part.
        for (net.minecraft.server.level.ServerPlayer p : playersNear(level, m_20182_(), 3.6)) {
            p.m_6469_(this.m_269291_().m_269333_(this), attack());
            p.m_5997_(0.0, 0.8, 0.0);
            p.f_19864_ = true;
        }
    }

    /** True if the hit reaches the vein: projectiles, hits without a source position,
     * and hits coming from behind the golem. */
    private boolean onTheVein(DamageSource source) {
        if (source.m_7640_() instanceof Projectile) return true;
        net.minecraft.world.phys.Vec3 from = source.m_7270_();
        if (from == null) return true;
        // The first angle is fixed at zero, so facing is horizontal and depends only on f_20883_.
        net.minecraft.world.phys.Vec3 facing = net.minecraft.world.phys.Vec3.m_82498_(0.0F, this.f_20883_);
        // The offset from the golem to the hit source has its vertical part zeroed, so a hit from
        // above or below is judged by horizontal direction only.
        net.minecraft.world.phys.Vec3 to = from.m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // A source within 0.1 blocks horizontally has no usable direction and counts as on the
        // vein. Otherwise the normalized offset must lie more than about 104 degrees from facing,
        // where the result drops below -0.25. A hit from directly behind gives -1 and reaches the
        // vein; one from the side gives 0 and does not.
        return to.m_82556_() < 0.01 || facing.m_82526_(to.m_82541_()) < -0.25;
    }

    /** Player hits that miss the vein are scaled by the front multiplier and clang;
     * everything else passes through unchanged. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only hits whose responsible entity is a Player and that miss the vein are reduced; mob,
        // environment and vein hits take the else branch. For example, with a front multiplier of
        // 0.5 a player's front hit of 8 reaches super as 4.
        if (source.m_7639_() instanceof Player && !onTheVein(source)) {
            amount *= MobsConfig.ORE_GOLEM_FRONT.get().floatValue();
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.4, m_20189_(), 6, 0.4, 0.4, 0.4, 0.1);
                level.m_5594_(null, m_20183_(), SoundEvents.f_12446_, SoundSource.HOSTILE, 1.0F, 0.7F);
            }
        } else if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.8, m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
        }
        return super.m_6469_(source, amount);
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12010_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12008_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
}
