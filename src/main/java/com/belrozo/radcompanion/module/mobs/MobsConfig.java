/*
 * Declares a Forge config spec for boss-form mobs and specific mob attacks, split into boss,
 * warnings and mobs sections, and exposes each entry as a static value handle. The static block
 * defines every entry and then builds SPEC, so all handles are set once the class loads. Reading a
 * handle through get() depends on the config having been loaded, a failure that healthMultiplier
 * catches. healthMultiplier combines the per-mob override list with the global boss multiplier.
 */
package com.belrozo.radcompanion.module.mobs;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MobsConfig {
    /**
     * Assigned last in the static block, after every define, so the built spec contains all the
     * entries above.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue BOSS_HEALTH_MULTIPLIER;
    /**
     * Entries look like "ore_golem=5.0". The list validator accepts lowercase letters, digits and
     * underscores, then '=', then digits and dots.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BOSS_HEALTH_OVERRIDES;
    public static final ForgeConfigSpec.DoubleValue BOSS_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BOSS_KNOCKBACK_RESISTANCE;
    public static final ForgeConfigSpec.DoubleValue BOSS_XP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BOSS_SCALE;
    public static final ForgeConfigSpec.DoubleValue SECOND_WIND_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue SECOND_WIND_COOLDOWNS;
    public static final ForgeConfigSpec.BooleanValue WARNINGS;
    public static final ForgeConfigSpec.DoubleValue ORE_GOLEM_FRONT;
    public static final ForgeConfigSpec.IntValue GUARDIAN_LUNGE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue GUARDIAN_LUNGE_DAMAGE;
    public static final ForgeConfigSpec.IntValue GUARDIAN_OPEN_SECONDS;
    public static final ForgeConfigSpec.DoubleValue GUARDIAN_GUARD_BLOCK;
    public static final ForgeConfigSpec.IntValue BRUTE_SMASH_SECONDS;
    public static final ForgeConfigSpec.DoubleValue BRUTE_SMASH_DAMAGE;
    public static final ForgeConfigSpec.IntValue GUARDIAN_ATTACK_SECONDS;
    public static final ForgeConfigSpec.IntValue SENTINEL_THRUST_SECONDS;
    public static final ForgeConfigSpec.IntValue CRAB_PINCH_SECONDS;
    public static final ForgeConfigSpec.IntValue SHARD_KNIGHT_TOLL_SECONDS;
    public static final ForgeConfigSpec.IntValue SENTINEL_FREEZE_TICKS;
    public static final ForgeConfigSpec.IntValue SPORE_BRUTE_SMASH_SECONDS;
    public static final ForgeConfigSpec.IntValue SPORE_POISON_TICKS;

    private MobsConfig() {
    }

    /**
     * Returns the listed override for a mob id, or else boss_health_multiplier. It scans the list
     * in order and the first entry whose text before '=' equals id wins, so id must be given
     * without a namespace. Example: with ["ore_golem=5.0"] and id "ore_golem", eq is 9, the prefix
     * matches and 5.0 is returned; id "crab" falls through to the global value.
     */
    public static double healthMultiplier(String id) {
        try {
            for (String override : BOSS_HEALTH_OVERRIDES.get()) {
                int eq = override.indexOf('=');
                // eq > 0 skips entries with no '=' or with nothing before it.
                if (eq > 0 && override.substring(0, eq).equals(id)) {
                    try {
                        return Double.parseDouble(override.substring(eq + 1));
                    } catch (NumberFormatException badNumber) {
                        return BOSS_HEALTH_MULTIPLIER.get();
                    }
                }
            }
            return BOSS_HEALTH_MULTIPLIER.get();
        } catch (RuntimeException notLoadedOrBad) {
            return 4.5;
        }
    }

    static {
        // Each push opens a section and the defines after it land there until the matching pop.
        // Pops must pair with pushes, or later entries nest in the wrong section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Boss form: a mob spawned with the NBT tag DRBoss:1b (LR's Dynamic Dungeon pool entry, /summon).").push("boss");
        BOSS_HEALTH_MULTIPLIER = b.comment("Max health multiplier of a boss. Default 4.5.")
                .defineInRange("boss_health_multiplier", 4.5D, 1.0D, 100.0D);
        BOSS_HEALTH_OVERRIDES = b.comment("Per-mob health multipliers that replace boss_health_multiplier, as \"mob_id=multiplier\" (mob id without namespace), e.g. \"ore_golem=5.0\".")
                .defineListAllowEmpty("boss_health_overrides", List.of(), o -> o instanceof String s && s.matches("[a-z0-9_]+=[0-9.]+"));
        BOSS_DAMAGE_MULTIPLIER = b.comment("Attack damage multiplier of a boss. Default 1.25.")
                .defineInRange("boss_damage_multiplier", 1.25D, 0.1D, 20.0D);
        BOSS_KNOCKBACK_RESISTANCE = b.comment("Knockback resistance added to a boss (on top of its own). Default 0.3.")
                .defineInRange("boss_knockback_resistance", 0.3D, 0.0D, 1.0D);
        BOSS_XP_MULTIPLIER = b.comment("XP multiplier of a boss. Default 5.")
                .defineInRange("boss_xp_multiplier", 5.0D, 0.0D, 100.0D);
        BOSS_SCALE = b.comment("Model and hitbox scale of a boss. Default 1.15.")
                .defineInRange("boss_scale", 1.15D, 0.5D, 3.0D);
        SECOND_WIND_THRESHOLD = b.comment("Health fraction below which a boss gets its second wind. Default 0.5.")
                .defineInRange("second_wind_threshold", 0.5D, 0.0D, 1.0D);
        SECOND_WIND_COOLDOWNS = b.comment("Special-attack cooldown multiplier during the second wind (no healing). Default 0.7.")
                .defineInRange("second_wind_cooldowns", 0.7D, 0.1D, 1.0D);
        b.pop();

        b.push("warnings");
        WARNINGS = b.comment("Draw the red particle ring / line where a warned attack will land. Default true.")
                .define("warning_particles", true);
        b.pop();

        b.comment("The mobs (defaults as in Dungeon Raid).").push("mobs");
        ORE_GOLEM_FRONT = b.comment("Ore Golem: damage taken from player hits that do not land on its back vein (projectiles always land).")
                .defineInRange("ore_golem_front_damage", 0.3D, 0.0D, 1.0D);
        // Timers in this section count seconds, while the freeze and poison entries further down
        // count ticks.
        GUARDIAN_LUNGE_SECONDS = b.comment("Temple Guardian: seconds between spear lunges (0 = off).")
                .defineInRange("guardian_lunge_seconds", 7, 0, 600);
        GUARDIAN_LUNGE_DAMAGE = b.comment("Temple Guardian: lunge damage × its attack.")
                .defineInRange("guardian_lunge_damage", 1.2D, 0.0D, 10.0D);
        GUARDIAN_OPEN_SECONDS = b.comment("Temple Guardian: seconds its shield hangs open after a lunge.")
                .defineInRange("guardian_open_seconds", 2, 0, 30);
        GUARDIAN_GUARD_BLOCK = b.comment("Temple Guardian: share of a frontal hit its raised shield turns.")
                .defineInRange("guardian_guard_block", 0.7D, 0.0D, 1.0D);
        BRUTE_SMASH_SECONDS = b.comment("Foundry Brute: seconds between overhead smashes (0 = off).")
                .defineInRange("brute_smash_seconds", 10, 0, 600);
        BRUTE_SMASH_DAMAGE = b.comment("Foundry Brute: smash damage × its attack.")
                .defineInRange("brute_smash_damage", 1.3D, 0.0D, 10.0D);
        GUARDIAN_ATTACK_SECONDS = b.comment("Shrine Guardian: seconds between its warned thrust / sweep.")
                .defineInRange("guardian_attack_seconds", 4, 1, 600);
        SENTINEL_THRUST_SECONDS = b.comment("Deepslate Sentinel: seconds between halberd thrusts.")
                .defineInRange("sentinel_thrust_seconds", 5, 1, 600);
        CRAB_PINCH_SECONDS = b.comment("Deepslate Crab: seconds between pinches.")
                .defineInRange("crab_pinch_seconds", 2, 1, 600);
        SHARD_KNIGHT_TOLL_SECONDS = b.comment("Shard Knight: seconds between shard-ring tolls (0 = off).")
                .defineInRange("shard_knight_toll_seconds", 8, 0, 600);
        SENTINEL_FREEZE_TICKS = b.comment("Frost Sentinel: ticks of vanilla freezing (the powder-snow frost) its sweep adds on top of fully frozen. Replaces Dungeon Raid's frostbite.")
                .defineInRange("sentinel_freeze_ticks", 80, 0, 1200);
        SPORE_BRUTE_SMASH_SECONDS = b.comment("Spore Brute: seconds between club smashes.")
                .defineInRange("spore_brute_smash_seconds", 4, 1, 600);
        SPORE_POISON_TICKS = b.comment("Spore Brute: Poison ticks from a smash (the death burst gives twice as much, plus Nausea). Replaces Dungeon Raid's spore load.")
                .defineInRange("spore_poison_ticks", 60, 0, 1200);
        b.pop();

        // Built after the final pop, so every section is closed before the spec is made.
        SPEC = b.build();
    }
}
