/*
 * Builds one Forge config spec in a static block and exposes each option as a public static handle
 * that other code reads with get(). The options sit in two sections: tigerclucker holds the armour
 * perks and the Fowl Play set bonus, and bonk holds the item effects. Every key is stored under
 * its section's name. SPEC is built only after every define call has run, so it is the last
 * assignment in the block.
 */
package com.belrozo.radcompanion.module.items.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for the {@code items} module: the Tigerclucker Set, its Fowl Play set bonus and
 * the BONK item effects.
 */
public final class ItemsConfig {

    /**
     * The spec holding every option below; it is complete only once the static block has finished.
     */
    public static final ForgeConfigSpec SPEC;

    // --- Tigerclucker Set: the per-piece perks ---
    public static final ForgeConfigSpec.DoubleValue COCKY_BONUS;
    public static final ForgeConfigSpec.DoubleValue FLAP_FALL_REDUCTION;
    public static final ForgeConfigSpec.DoubleValue HOARDER_CHANCE;
    /**
     * Raw modifier strings; nothing here resolves the attribute ids, so an id the game does not
     * know still passes validation.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BOOTS_ATTRIBUTES;

    // --- Fowl Play: Panic Mode trigger, then the drawbacks ---
    public static final ForgeConfigSpec.DoubleValue PANIC_THRESHOLD;
    public static final ForgeConfigSpec.ConfigValue<String> DRAW_SPEED_ATTRIBUTE;
    public static final ForgeConfigSpec.DoubleValue PANIC_DRAW_SPEED;
    public static final ForgeConfigSpec.DoubleValue PANIC_SPREAD;
    public static final ForgeConfigSpec.BooleanValue FALL_IMMUNITY;
    public static final ForgeConfigSpec.DoubleValue MELEE_PENALTY;
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK_TAKEN;
    public static final ForgeConfigSpec.BooleanValue JOCKEY_ENABLED;
    public static final ForgeConfigSpec.DoubleValue JOCKEY_CHANCE;
    public static final ForgeConfigSpec.IntValue JOCKEY_MAX_SECONDS;
    public static final ForgeConfigSpec.DoubleValue JOCKEY_PUSH;
    public static final ForgeConfigSpec.BooleanValue FOX_BAIT;
    public static final ForgeConfigSpec.DoubleValue FOX_DAMAGE;

    // --- BONK ---
    public static final ForgeConfigSpec.BooleanValue BONK_ENABLED;
    public static final ForgeConfigSpec.DoubleValue BONK_MIN_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue BONK_STUN_BOSSES;
    public static final ForgeConfigSpec.DoubleValue BONK_STICK_SCALE;

    static {
        // One builder carries the section state: push opens a section and pop closes it, so each
        // group of defines must sit between its own push and pop.
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Everything defined until the matching pop is stored under tigerclucker, for example
        // tigerclucker.cockyBonus.
        b.comment("The Tigerclucker Set (model by quillcraft). Each piece has one perk; all four add Fowl Play.")
                .push("tigerclucker");
        COCKY_BONUS = b.comment("Helmet, Cocky: extra ranged (arrow) damage while at full health. 0.2 = +20%.")
                .defineInRange("cockyBonus", 0.2D, 0.0D, 5.0D);
        FLAP_FALL_REDUCTION = b.comment("Chestplate, Flapping: share of fall damage removed. 0.5 = half.")
                .defineInRange("flapFallReduction", 0.5D, 0.0D, 1.0D);
        HOARDER_CHANCE = b.comment("Leggings, Arrow Hoarder: chance to get an arrow back after killing with an arrow (not for Infinity arrows).")
                .defineInRange("hoarderChance", 0.25D, 0.0D, 1.0D);
        // The validator only counts parts. "a;add;1.0" splits into three and passes. "a;add;"
        // splits into two, because split drops trailing empty strings, so it is rejected. The
        // operation and amount are not checked here.
        BOOTS_ATTRIBUTES = b.comment(
                "Boots, Quick Feet: attribute modifiers \"attribute_id;operation;amount\" (operation: add, multiply_base, multiply_total).",
                "Unknown attributes are skipped (e.g. when Combat Roll is not installed).")
                .defineListAllowEmpty("bootsAttributes",
                        List.of("combatroll:distance;add;1.0", "combatroll:recharge;multiply_base;0.2"),
                        o -> o instanceof String s && s.split(";").length == 3);
        // Bounded to 0.05 to 0.95, so 0 or 1 cannot be configured; with 20 max health the default
        // 0.5 starts Panic Mode at 10 health or less.
        PANIC_THRESHOLD = b.comment("Fowl Play: health share at or below which Panic Mode starts (0.5 = 50%). Above it, arrows fly perfectly straight.")
                .defineInRange("panicThreshold", 0.5D, 0.05D, 0.95D);
        // A plain string with no range or format check, unlike the boots list.
        DRAW_SPEED_ATTRIBUTE = b.comment("Bow draw speed attribute raised in Panic Mode (Apothic Attributes).")
                .define("drawSpeedAttribute", "attributeslib:draw_speed");
        PANIC_DRAW_SPEED = b.comment("Panic Mode draw speed bonus (multiply_base). 1.0 = +100%.")
                .defineInRange("panicDrawSpeed", 1.0D, 0.0D, 10.0D);
        // The default of 12.0 is twelve times the vanilla bow spread, which the comment gives as
        // 1.0.
        PANIC_SPREAD = b.comment("Panic Mode arrow inaccuracy (vanilla bow = 1.0).")
                .defineInRange("panicSpread", 12.0D, 0.0D, 50.0D);
        FALL_IMMUNITY = b.comment("Fowl Play: no fall damage at all with the full set.")
                .define("fallImmunity", true);
        MELEE_PENALTY = b.comment("Fowl Play drawback: melee damage removed. 0.25 = -25%.")
                .defineInRange("meleePenalty", 0.25D, 0.0D, 1.0D);
        KNOCKBACK_TAKEN = b.comment("Fowl Play drawback: extra knockback taken. 0.5 = +50%.")
                .defineInRange("knockbackTaken", 0.5D, 0.0D, 5.0D);
        JOCKEY_ENABLED = b.comment("Fowl Play drawback (experimental): baby zombies jump on you and steer you until hit off.")
                .define("jockeyEnabled", true);
        // With the default 0.15 and one check every 2 s, a baby zombie in range jumps on about
        // once per 13 s on average.
        JOCKEY_CHANCE = b.comment("Chance per check (every 2 s) that a nearby baby zombie jumps on.")
                .defineInRange("jockeyChance", 0.15D, 0.0D, 1.0D);
        // Whole seconds from 1 to 120; the lower bound rules out a zero-length ride.
        JOCKEY_MAX_SECONDS = b.comment("A rider lets go by itself after this many seconds.")
                .defineInRange("jockeyMaxSeconds", 10, 1, 120);
        JOCKEY_PUSH = b.comment("How hard the rider steers you (velocity added every half second).")
                .defineInRange("jockeyPush", 0.3D, 0.0D, 2.0D);
        FOX_BAIT = b.comment("Fowl Play drawback: foxes within 16 blocks hunt you.")
                .define("foxBait", true);
        // The lower bound of 1.0 means this multiplier can raise fox damage but never lower it.
        FOX_DAMAGE = b.comment("Damage multiplier for fox attacks on a full-set wearer.")
                .defineInRange("foxDamage", 2.0D, 1.0D, 10.0D);
        // Closing the section here keeps the bonk keys from nesting inside tigerclucker.
        b.pop();

        b.comment("BONK: item effects from data/<ns>/rad_item_effects/*.json (Big Stick ships by default).")
                .push("bonk");
        // BonkHandler.onAttack reads this first, so turning it off skips all matching, cooldowns
        // and counting.
        BONK_ENABLED = b.define("enabled", true);
        // Compared in BonkHandler against the player's attack charge; the default 0.9 lets a hit
        // through only at 90% charge or more.
        BONK_MIN_STRENGTH = b.comment("Minimum attack charge (0-1) for a hit to BONK.")
                .defineInRange("minAttackStrength", 0.9D, 0.0D, 1.0D);
        // Read only by BonkHandler.canStun. When false, boss-tagged entities and the three listed
        // entity types are never stunned, though they still get the overhead display.
        BONK_STUN_BOSSES = b.comment("Can bosses (#forge:bosses, Wither, Ender Dragon) be stunned?")
                .define("stunBosses", false);
        BONK_STICK_SCALE = b.comment("Size of the swinging weapon over the target's head (client side; 1.0 = target-width sized).")
                .defineInRange("stickScale", 1.8D, 0.3D, 5.0D);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Holds static handles only and is never instantiated.
     */
    private ItemsConfig() {
    }
}
