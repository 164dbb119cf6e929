// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The gems by id, loaded from data/<namespace>/gems/**.json. */
public final class GemRegistry extends DynamicRegistry<Gem> {
    public static final GemRegistry INSTANCE = new GemRegistry();
    /** Stand-in helper: the id of the gem item. */
    public static final ResourceLocation GEM_ITEM_ID = new ResourceLocation("apotheosis", "gem");

    private static Item gemItem;

    private GemRegistry() {
    }

    /**
     * Stand-in helper: decodes a gem file and registers it under the id (the error is returned and
     * nothing is registered when the data is invalid).
     */
    public DataResult<Gem> load(ResourceLocation id, JsonElement json) {
        DataResult<Gem> result = Gem.CODEC.parse(JsonOps.INSTANCE, json).flatMap(gem -> {
            try {
                return DataResult.success(gem.validate());
            } catch (RuntimeException e) {
                return DataResult.error(String.valueOf(e.getMessage()));
            }
        });
        result.result().ifPresent(gem -> register(id, gem));
        return result;
    }

    /** Stand-in helper: the Apotheosis gem item (registered as apotheosis:gem on first use). */
    public static synchronized Item gemItem() {
        if (gemItem == null) {
            Item existing = BuiltInRegistries.f_257033_.m_7745_(GEM_ITEM_ID);
            gemItem = existing != null ? existing : BuiltInRegistries.f_257033_.register(GEM_ITEM_ID, new GemItem(new Item.Properties()));
        }
        return gemItem;
    }

    /** A gem item stack of that gem and rarity: tag {gem: "<gem id>", rarity: "<rarity id>"}. */
    public static ItemStack createGemStack(Gem gem, LootRarity rarity) {
        ItemStack stack = new ItemStack(gemItem());
        CompoundTag tag = stack.m_41784_();
        ResourceLocation gemId = INSTANCE.getKey(gem);
        ResourceLocation rarityId = RarityRegistry.INSTANCE.getKey(rarity);
        if (gemId != null) tag.m_128359_("gem", gemId.toString());
        if (rarityId != null) tag.m_128359_("rarity", rarityId.toString());
        return stack;
    }
}
