/*
 * Carries one category's mastery reward and presentation, sends it across the network through a
 * paired encode and decode, and supplies the built-in set. encode writes nine fields in a fixed
 * order with per-field length limits, and decode reads them back in the same order with the same
 * limits. Any field that is added or reordered must therefore change both methods together.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Per-category mastery bonus: title, icon and accent colour shown for the
 * {@link #category}, the coin and XP reward, and a linked {@link CosmeticStyle} id.
 */
public record CategoryMasteryDefinition(
        MilestoneCategory category,
        String title,
        String subtitle,
        String icon,
        int accentColorRgb,
        String bonusCoinId,
        int bonusCoinAmount,
        int bonusXp,
        String cosmeticUnlockId      // CosmeticStyle id linked to this mastery, or "" for none
) {

    /**
     * Null strings are replaced before writing, so a decoded copy carries no null text fields: a
     * null title arrives as an empty string, a null icon as minecraft:nether_star and a null coin
     * id as kubejs:gold_coin.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(category);
        BoundedBuf.writeUtf(buf, title != null ? title : "", 64);
        BoundedBuf.writeUtf(buf, subtitle != null ? subtitle : "", 160);
        BoundedBuf.writeUtf(buf, icon != null ? icon : "minecraft:nether_star", 128);
        // Only the low 24 bits are kept on both sides, so an ARGB value like 0xFF4FD1E5 travels
        // and decodes as 0x4FD1E5.
        buf.writeInt(accentColorRgb & 0xFFFFFF);
        BoundedBuf.writeUtf(buf, bonusCoinId != null ? bonusCoinId : "kubejs:gold_coin", 128);
        buf.m_130130_(bonusCoinAmount);
        buf.m_130130_(bonusXp);
        BoundedBuf.writeUtf(buf, cosmeticUnlockId != null ? cosmeticUnlockId : "", 64);
    }

    /**
     * Reads the fields in encode's order, and each string limit mirrors the one encode passes to
     * BoundedBuf.writeUtf.
     */
    public static CategoryMasteryDefinition decode(FriendlyByteBuf buf) {
        return new CategoryMasteryDefinition(
                buf.m_130066_(MilestoneCategory.class),
                buf.m_130136_(64),
                buf.m_130136_(160),
                buf.m_130136_(128),
                buf.readInt() & 0xFFFFFF,
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130136_(64));
    }

    /** Built-in default masteries, one per category. */
    public static List<CategoryMasteryDefinition> defaults() {
        // The list holds one immutable entry per category. The cosmetic ids void_prism,
        // crimson_sparks and gilded_gleam match CosmeticStyle ids whose required mastery is that
        // same category, while QUEST and MISC link no cosmetic.
        return List.of(
                new CategoryMasteryDefinition(MilestoneCategory.DIMENSION,
                        "Worldwalker", "Discovered every realm.", "minecraft:ender_eye",
                        0x4FD1E5, "kubejs:gold_coin", 5, 300, "void_prism"),
                new CategoryMasteryDefinition(MilestoneCategory.BOSS,
                        "Apex Slayer", "Vanquished every major boss.", "minecraft:netherite_sword",
                        0xFF5555, "kubejs:gold_coin", 8, 500, "crimson_sparks"),
                new CategoryMasteryDefinition(MilestoneCategory.ITEM,
                        "Master Artificer", "Obtained every rare relic & ingot.", "minecraft:nether_star",
                        0xE5C158, "kubejs:gold_coin", 5, 300, "gilded_gleam"),
                new CategoryMasteryDefinition(MilestoneCategory.QUEST,
                        "Lorekeeper", "Completed every quest chapter.", "minecraft:enchanted_book",
                        0xC084FC, "kubejs:coin_task", 5, 400, ""),
                new CategoryMasteryDefinition(MilestoneCategory.MISC,
                        "Delver", "Completed every exploration feat.", "minecraft:deepslate",
                        0x55FF55, "kubejs:iron_coin", 5, 150, ""));
    }
}
