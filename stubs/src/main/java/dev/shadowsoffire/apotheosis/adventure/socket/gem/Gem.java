// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * A gem: its weight, the rarity range it drops in and its bonuses.
 * Data: {"weight": 10, "min_rarity"?: "apotheosis:common", "max_rarity"?: "apotheosis:mythic", "bonuses": [{"type": ..., ...}]}
 */
public final class Gem {
    /** Stand-in helper: the gem data codec. */
    public static final Codec<Gem> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("weight", 0).forGetter(Gem::getWeight),
            Codec.STRING.optionalFieldOf("min_rarity", "").forGetter(g -> g.minRarity == null ? "" : g.minRarity.toString()),
            Codec.STRING.optionalFieldOf("max_rarity", "").forGetter(g -> g.maxRarity == null ? "" : g.maxRarity.toString()),
            GemBonus.CODEC.listOf().fieldOf("bonuses").forGetter(Gem::getBonuses)
    ).apply(inst, Gem::new));

    private final int weight;
    private final ResourceLocation minRarity;
    private final ResourceLocation maxRarity;
    private final List<GemBonus> bonuses;

    private Gem(int weight, String minRarity, String maxRarity, List<GemBonus> bonuses) {
        this.weight = weight;
        this.minRarity = minRarity.isEmpty() ? null : parse(minRarity);
        this.maxRarity = maxRarity.isEmpty() ? null : parse(maxRarity);
        this.bonuses = List.copyOf(bonuses);
    }

    private static ResourceLocation parse(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) throw new IllegalArgumentException("Not a valid rarity id: " + id);
        return rl;
    }

    public List<GemBonus> getBonuses() {
        return bonuses;
    }

    /** Stand-in helper: the drop weight. */
    public int getWeight() {
        return weight;
    }

    /** Stand-in helper: the lowest rarity the gem comes in (the lowest registered when unset). */
    public LootRarity getMinRarity() {
        return minRarity == null ? RarityRegistry.INSTANCE.lowest() : RarityRegistry.INSTANCE.getValue(minRarity);
    }

    /** Stand-in helper: the highest rarity the gem comes in (the highest registered when unset). */
    public LootRarity getMaxRarity() {
        return maxRarity == null ? RarityRegistry.INSTANCE.highest() : RarityRegistry.INSTANCE.getValue(maxRarity);
    }

    /**
     * Stand-in helper: checks the gem after decoding. Each bonus validates itself; when the data
     * names min_rarity or max_rarity, those rarities must be known and every bonus must support each
     * rarity between them.
     */
    public Gem validate() {
        if (bonuses.isEmpty()) throw new IllegalArgumentException("A gem must have at least one bonus");
        for (GemBonus b : bonuses) b.validate();
        if (minRarity == null && maxRarity == null) return this;
        LootRarity min = getMinRarity();
        LootRarity max = getMaxRarity();
        if (min == null) throw new IllegalArgumentException("Unknown min_rarity " + minRarity);
        if (max == null) throw new IllegalArgumentException("Unknown max_rarity " + maxRarity);
        if (min.ordinal() > max.ordinal()) throw new IllegalArgumentException("min_rarity is above max_rarity");
        for (LootRarity r : RarityRegistry.INSTANCE.getValues()) {
            if (r.ordinal() < min.ordinal() || r.ordinal() > max.ordinal()) continue;
            for (GemBonus b : bonuses) {
                if (!b.supports(r)) {
                    throw new IllegalArgumentException("Bonus " + b.getId() + " does not support rarity "
                            + RarityRegistry.INSTANCE.getKey(r));
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "Gem[" + GemRegistry.INSTANCE.getKey(this) + "]";
    }
}
