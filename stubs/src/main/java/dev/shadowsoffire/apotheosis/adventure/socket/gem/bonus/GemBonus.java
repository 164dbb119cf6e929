// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemClass;
import dev.shadowsoffire.placebo.codec.CodecMap;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One effect a gem gives; its type id picks the codec in CODEC. */
public abstract class GemBonus {
    /** The bonus codecs by type id; other mods register their own types here. */
    public static final CodecMap<GemBonus> CODEC = new CodecMap<>("Gem Bonus", GemBonus::getCodec);

    protected final ResourceLocation id;
    protected final GemClass gemClass;

    public GemBonus(ResourceLocation id, GemClass gemClass) {
        this.id = id;
        this.gemClass = gemClass;
    }

    /** The "gem_class" field shared by every bonus type. */
    protected static <T extends GemBonus> RecordCodecBuilder<T, GemClass> gemClass() {
        return GemClass.CODEC.fieldOf("gem_class").forGetter(GemBonus::getGemClass);
    }

    public abstract Codec<? extends GemBonus> getCodec();

    /** The tooltip line of the bonus for a gem of that rarity. */
    public abstract Component getSocketBonusTooltip(ItemStack gem, LootRarity rarity);

    /** Checks the bonus after decoding; throws when it is invalid. */
    public abstract GemBonus validate();

    public abstract boolean supports(LootRarity rarity);

    public abstract int getNumberOfUUIDs();

    public ResourceLocation getId() {
        return id;
    }

    public GemClass getGemClass() {
        return gemClass;
    }
}
