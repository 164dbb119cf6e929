/*
 * Enumerates the ambient particle auras and decides which ones a player may use. Point-gated
 * styles have a null required mastery and a point threshold, while mastery styles have a threshold
 * of 0 and name a MilestoneCategory. isUnlocked and requirementLabel branch on the same null test,
 * so the unlock rule and the label shown for it always agree. fromId turns stored or typed ids
 * back into constants.
 */
package com.belrozo.radcompanion.module.milestone.data;

import java.util.Locale;
import java.util.Set;

/**
 * Cosmetic aura of subtle ambient particles, unlocked either by reaching a
 * point total or by mastering a category.
 */
public enum CosmeticStyle {
    /**
     * Accent colours here carry a full 0xFF alpha byte, unlike the 24-bit colours in
     * CategoryMasteryDefinition; NONE has a threshold of 0 and an empty particle id.
     */
    NONE("none", "None", "No ambient particles.", 0, null, 0xFF7B818E, ""),
    DUST_MOTES("dust_motes", "Soft Motes", "Faint drifting ash & light motes.", 35, null, 0xFFB8C4B8, "minecraft:ash"),
    EMERALD_GLINT("emerald_glint", "Verdant Glint", "Occasional gentle green glint.", 220, null, 0xFF55FF55, "minecraft:happy_villager"),
    AMBER_EMBERS("amber_embers", "Warm Embers", "Tiny rising golden-amber sparks.", 360, null, 0xFFFFAA00, "minecraft:small_flame"),
    CYAN_SPARKS("cyan_sparks", "Cyan Sparks", "Subtle soul-cyan arcane wisps.", 520, null, 0xFF4FD1E5, "minecraft:soul_fire_flame"),
    AMETHYST_DRIFT("amethyst_drift", "Mythic Drift", "Soft amethyst enchantment motes.", 690, null, 0xFFAA55FF, "minecraft:enchant"),
    CELESTIAL_HALO("celestial_halo", "Legend Aura", "Delicate end-rod shimmer.", 850, null, 0xFFFF77FF, "minecraft:end_rod"),

    /**
     * Mastery-linked styles ignore points entirely, and their 0 threshold is never consulted.
     */
    CRIMSON_SPARKS("crimson_sparks", "Crimson Sparks", "Boss Mastery: subtle crimson spores.", 0, MilestoneCategory.BOSS, 0xFFFF5555, "minecraft:crimson_spore"),
    VOID_PRISM("void_prism", "Rift Motes", "Dimension Mastery: faint portal motes.", 0, MilestoneCategory.DIMENSION, 0xFF4FD1E5, "minecraft:portal"),
    GILDED_GLEAM("gilded_gleam", "Gilded Gleam", "Item Mastery: soft golden gleam.", 0, MilestoneCategory.ITEM, 0xFFE5C158, "minecraft:wax_off");

    private final String id;
    private final String displayName;
    private final String description;
    private final int requiredPoints;
    private final MilestoneCategory requiredMastery;
    private final int accentColor;
    private final String particleId;

    CosmeticStyle(String id, String displayName, String description, int requiredPoints, MilestoneCategory requiredMastery, int accentColor, String particleId) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.requiredPoints = requiredPoints;
        this.requiredMastery = requiredMastery;
        this.accentColor = accentColor;
        this.particleId = particleId;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public String description() { return description; }
    public int requiredPoints() { return requiredPoints; }
    public MilestoneCategory requiredMastery() { return requiredMastery; }
    public int accentColor() { return accentColor; }
    public String particleId() { return particleId; }

    /**
     * Mastery styles look for the category's serializedName in the set, so CRIMSON_SPARKS needs
     * "boss", and a null set unlocks none of them. Point styles compare totals: 400 points unlocks
     * DUST_MOTES, EMERALD_GLINT and AMBER_EMBERS, but not CYAN_SPARKS at 520.
     */
    public boolean isUnlocked(int totalPoints, Set<String> masteredCategories) {
        if (requiredMastery != null) {
            return masteredCategories != null && masteredCategories.contains(requiredMastery.serializedName());
        }
        return totalPoints >= requiredPoints;
    }

    /**
     * Yields "Bosses 100%" for CRIMSON_SPARKS and "360 pts" for AMBER_EMBERS.
     */
    public String requirementLabel() {
        if (requiredMastery != null) {
            return requiredMastery.shortLabel() + " 100%";
        }
        return requiredPoints + " pts";
    }

    /**
     * Input is trimmed and lower-cased, then matched against both the id and the lower-cased
     * constant name, so " Void_Prism " resolves to VOID_PRISM. Null, blank and unmatched input all
     * fall back to NONE rather than failing.
     */
    public static CosmeticStyle fromId(String raw) {
        if (raw == null || raw.isBlank()) return NONE;
        String clean = raw.trim().toLowerCase(Locale.ROOT);
        for (CosmeticStyle style : values()) {
            if (style.id.equals(clean) || style.name().toLowerCase(Locale.ROOT).equals(clean)) {
                return style;
            }
        }
        return NONE;
    }
}
