// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.loot;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;
import net.minecraft.resources.ResourceLocation;

/**
 * The loot rarities by id. It starts with the Apotheosis rarities the mod names
 * (common, uncommon, rare, epic, mythic, ancient, in that order); any other id is unknown.
 */
public final class RarityRegistry extends DynamicRegistry<LootRarity> {
    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private RarityRegistry() {
        String[] names = {"common", "uncommon", "rare", "epic", "mythic", "ancient"};
        for (int i = 0; i < names.length; i++) {
            register(new ResourceLocation("apotheosis", names[i]), new LootRarity(i));
        }
    }

    /** Stand-in helper: the lowest registered rarity. */
    public LootRarity lowest() {
        LootRarity best = null;
        for (LootRarity r : getValues()) if (best == null || r.ordinal() < best.ordinal()) best = r;
        return best;
    }

    /** Stand-in helper: the highest registered rarity. */
    public LootRarity highest() {
        LootRarity best = null;
        for (LootRarity r : getValues()) if (best == null || r.ordinal() > best.ordinal()) best = r;
        return best;
    }
}
