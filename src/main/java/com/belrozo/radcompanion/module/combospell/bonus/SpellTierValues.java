/*
 * Holds one rarity's combo-spell numbers, decoded with every field optional, and derives display
 * values from them.
 */
package com.belrozo.radcompanion.module.combospell.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-rarity values for a single combo spell. {@code costDiscount} is a fraction (0-1);
 * {@link #discountPercent()} shows it as a clamped percentage.
 */
public record SpellTierValues(
        int amplify, int cooldownTicks, float costDiscount,
        int bloodLpCost, float bonusDamage, float healAmount) {

    /**
     * Missing fields default to amplify 0, 80 ticks, a 0.25 discount, 150 LP, 4.0 damage and 2.0
     * heal.
     */
    public static final Codec<SpellTierValues> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("amplify", 0).forGetter(SpellTierValues::amplify),
            Codec.INT.optionalFieldOf("cooldown_ticks", 80).forGetter(SpellTierValues::cooldownTicks),
            Codec.FLOAT.optionalFieldOf("cost_discount", 0.25f).forGetter(SpellTierValues::costDiscount),
            Codec.INT.optionalFieldOf("blood_lp_cost", 150).forGetter(SpellTierValues::bloodLpCost),
            Codec.FLOAT.optionalFieldOf("bonus_damage", 4.0f).forGetter(SpellTierValues::bonusDamage),
            Codec.FLOAT.optionalFieldOf("heal_amount", 2.0f).forGetter(SpellTierValues::healAmount)
    ).apply(inst, SpellTierValues::new));

    public float cooldownSeconds() {
        // Twenty ticks per second, floored at 0.05: 80 ticks give 4.0, while 0 or negative ticks
        // give 0.05.
        return Math.max(0.05f, cooldownTicks / 20.0f);
    }

    public int discountPercent() {
        // Clamps to 0..1 before rounding: 0.25 gives 25, 0.333 gives 33, 1.5 gives 100 and -0.2
        // gives 0.
        return Math.round(Math.max(0f, Math.min(1f, costDiscount)) * 100f);
    }
}
