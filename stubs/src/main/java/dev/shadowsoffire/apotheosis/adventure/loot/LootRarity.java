// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.loot.LootRarity, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.loot;

/** A loot rarity; ordinal orders them from the lowest (0) up. Its id is its key in RarityRegistry. */
public final class LootRarity {
    private final int ordinal;

    /** Stand-in helper. */
    public LootRarity(int ordinal) {
        this.ordinal = ordinal;
    }

    /** Stand-in helper: the rank of the rarity, 0 for the lowest. */
    public int ordinal() {
        return ordinal;
    }

    @Override
    public String toString() {
        return "LootRarity[" + RarityRegistry.INSTANCE.getKey(this) + "]";
    }
}
