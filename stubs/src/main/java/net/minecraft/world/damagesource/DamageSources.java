// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources, written for RAD Companion from its calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources the mod asks for, each of a vanilla damage type. */
public class DamageSources {
    private static DamageSource of(DamageType type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(type, direct, causing, null);
    }

    /** A mob's melee hit. */
    public DamageSource m_269333_(LivingEntity mob) {
        return of(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /** A player's melee hit. */
    public DamageSource playerAttack(Player player) {
        return of(DamageTypes.PLAYER_ATTACK, player, player);
    }

    /** Standing in fire. */
    public DamageSource m_269387_() {
        return of(DamageTypes.IN_FIRE, null, null);
    }

    /** Burning. */
    public DamageSource m_269549_() {
        return of(DamageTypes.ON_FIRE, null, null);
    }

    /** An explosion caused by an entity. */
    public DamageSource m_269036_(@Nullable Entity source, @Nullable Entity attacker) {
        return of(DamageTypes.EXPLOSION, source, attacker);
    }

    /** Magic sent by an entity. */
    public DamageSource m_269104_(Entity source, @Nullable Entity attacker) {
        return of(DamageTypes.INDIRECT_MAGIC, source, attacker);
    }

    /** Plain damage with no cause. */
    public DamageSource generic() {
        return of(DamageTypes.GENERIC, null, null);
    }

    /** What /kill deals: it passes invulnerability. */
    public DamageSource genericKill() {
        return of(DamageTypes.GENERIC_KILL, null, null);
    }
}
