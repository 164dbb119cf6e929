/*
 * Builds one Forge config spec in which every option sits under a single combospell section, and
 * each numeric option is clamped to a fixed range. The static block fills the public value handles
 * and SPEC in one pass, so SPEC and every handle exist once the class is initialized. The handles
 * only report values from a config file after SPEC has been registered with Forge.
 */
package com.belrozo.radcompanion.module.combospell.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All tunable values for the Combo Spell Bridge module.
 *
 * Structure:
 *   [combospell]
 *     cooldownMultiplier       — scales all gem cooldowns  (default 1.0)
 *     manaCostMultiplier       — scales ArsNouveau drain   (default 1.0)
 *     bloodLpMultiplier        — scales BloodMagic drain   (default 1.0)
 *     fallbackComboLength      — hits needed without BC    (default 3)
 *     fallbackComboResetTicks  — ticks of inactivity reset (default 50 = 2.5s)
 *     enableVfxPackets         — spawn client FX bursts    (default true)
 *     requireFullAttackCharge  — need ≥85% charge without BC (default true)
 *     allowArsFallbackForIrons — use AN glyphs if no Irons   (default true)
 */
public final class ComboSpellConfig {

    /**
     * Built last, after pop, so it contains every value defined in the static block.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue  COOLDOWN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue  MANA_COST_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue  BLOOD_LP_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue     FALLBACK_COMBO_LENGTH;
    public static final ForgeConfigSpec.IntValue     FALLBACK_COMBO_RESET_TICKS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VFX_PACKETS;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_FULL_ATTACK_CHARGE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_ARS_FALLBACK_FOR_IRONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push opens the combospell section. Every define until the pop below lands in it, so a
        // define placed after pop would sit at the top level instead.
        b.comment("Apotheosis ComboSpellBonus + Better Combat Bridge")
                .push("combospell");

        // The lower bound of 0.1 keeps cooldowns from dropping to zero, unlike the two cost
        // multipliers below, which accept 0.0.
        COOLDOWN_MULTIPLIER = b
                .comment("Global multiplier applied to all Combo Spell Gem internal cooldowns (1.0 = JSON default).")
                .defineInRange("cooldownMultiplier", 1.0, 0.1, 10.0);

        MANA_COST_MULTIPLIER = b
                .comment("Global multiplier applied to Ars Nouveau mana cost after gem discount (1.0 = JSON default, 0.0 = free).")
                .defineInRange("manaCostMultiplier", 1.0, 0.0, 5.0);

        BLOOD_LP_MULTIPLIER = b
                .comment("Global multiplier applied to Blood Magic Soul Network LP drain (1.0 = JSON default).")
                .defineInRange("bloodLpMultiplier", 1.0, 0.0, 5.0);

        // Allows between 1 and 8 hits. With 1, every counted hit triggers a finisher.
        FALLBACK_COMBO_LENGTH = b
                .comment("Hits required to trigger a finisher when a weapon has no Better Combat WeaponAttributes.")
                .defineInRange("fallbackComboLength", 3, 1, 8);

        // The default of 50 ticks at 20 ticks per second is 2.5 seconds. The allowed range of 10
        // to 200 ticks spans 0.5 to 10 seconds.
        FALLBACK_COMBO_RESET_TICKS = b
                .comment("Ticks of inactivity before the fallback combo counter resets (20 ticks = 1 second).")
                .defineInRange("fallbackComboResetTicks", 50, 10, 200);

        ENABLE_VFX_PACKETS = b
                .comment("Send lightweight client particle/sound burst packets when a Combo Spell triggers.")
                .define("enableVfxPackets", true);

        REQUIRE_FULL_ATTACK_CHARGE = b
                .comment("When Better Combat is NOT active on a weapon, require >= 85% attack cooldown charge to count toward combo.")
                .define("requireFullAttackCharge", true);

        ALLOW_ARS_FALLBACK_FOR_IRONS = b
                .comment("If Iron's Spells 'n Spellbooks is not loaded (RAD 3), allow irons_spellbooks gems to fall back to their Ars Nouveau glyphs.")
                .define("allowArsFallbackForIrons", true);

        b.pop();
        SPEC = b.build();
    }

    /**
     * Only static members, so no instances are made.
     */
    private ComboSpellConfig() {}
}
