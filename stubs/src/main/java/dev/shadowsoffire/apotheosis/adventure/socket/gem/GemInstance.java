// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import net.minecraft.resources.ResourceLocation;

/** A gem of a rarity (in a socket or as a gem item); valid when both are known. */
public final class GemInstance {
    private static final ResourceLocation EMPTY = new ResourceLocation("apotheosis", "empty");

    private final DynamicHolder<Gem> gem;
    private final DynamicHolder<LootRarity> rarity;

    /** Stand-in helper: the gem and rarity of those ids (null ids make an empty, invalid instance). */
    public GemInstance(ResourceLocation gemId, ResourceLocation rarityId) {
        this.gem = GemRegistry.INSTANCE.holder(gemId == null ? EMPTY : gemId);
        this.rarity = RarityRegistry.INSTANCE.holder(rarityId == null ? EMPTY : rarityId);
    }

    public boolean isValid() {
        return gem.isBound() && rarity.isBound();
    }

    public DynamicHolder<Gem> gem() {
        return gem;
    }

    public DynamicHolder<LootRarity> rarity() {
        return rarity;
    }

    @Override
    public String toString() {
        return "GemInstance[" + gem.getId() + ", " + rarity.getId() + "]";
    }
}
