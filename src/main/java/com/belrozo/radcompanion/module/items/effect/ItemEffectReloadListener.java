/*
 * Loads every JSON file in the rad_item_effects data folder into ItemEffectDef records on each
 * data reload and publishes them as one immutable list. Each file is parsed on its own, so a bad
 * file is logged and skipped while the rest still load. Readers call all() and get whichever list
 * was last published. apply builds a new list and swaps it in with a single write.
 */
package com.belrozo.radcompanion.module.items.effect;

import com.belrozo.radcompanion.core.RadIds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class ItemEffectReloadListener extends SimpleJsonResourceReloadListener {

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Volatile, so a reader on another thread sees the whole new list after a reload; the list is
     * only ever replaced, never changed in place.
     */
    private static volatile List<ItemEffectDef> defs = List.of();

    public ItemEffectReloadListener() {
        super(GSON, "rad_item_effects");
    }

    public static List<ItemEffectDef> all() {
        return defs;
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<ItemEffectDef> out = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                JsonObject o = json.getAsJsonObject();
                Item item = ForgeRegistries.ITEMS.getValue(RadIds.parse(GsonHelper.m_13906_(o, "item")));
                // A file whose item id does not resolve, or resolves to this excluded Items
                // constant, is dropped without a warning.
                if (item == null || item == Items.f_41852_) {
                    return;
                }
                CompoundTag nbt = null;
                if (o.has("nbt")) {
                    JsonElement n = o.get("nbt");
                    // nbt may be an SNBT string or a JSON object. An object is turned back into
                    // its JSON text and parsed as SNBT, so {"CustomModelData":3} and
                    // "{CustomModelData:3}" give the same tag.
                    nbt = TagParser.m_129359_(n.isJsonPrimitive() ? n.getAsString() : n.toString());
                }
                // Missing fields fall back to effect bonk, stun_chance 0 (never stuns), stun_ticks
                // 20, cooldown_ticks 20 and the default text key.
                out.add(new ItemEffectDef(id.toString(), item, nbt,
                        GsonHelper.m_13851_(o, "effect", "bonk"),
                        GsonHelper.m_13820_(o, "stun_chance", 0F),
                        GsonHelper.m_13824_(o, "stun_ticks", 20),
                        GsonHelper.m_13824_(o, "cooldown_ticks", 20),
                        GsonHelper.m_13851_(o, "text", "rad_companion.items.bonk")));
            } catch (Exception e) {
                // Any parse failure, including a malformed nbt string, skips only this file.
                LOG.warn("[rad_companion] bad item effect {}: {}", id, e.getMessage());
            }
        });
        // Published only after every file has been processed, as an unmodifiable copy.
        defs = List.copyOf(out);
        LOG.info("[rad_companion] loaded {} item effect(s)", out.size());
    }

    public static void clear() {
        // After this, BonkHandler finds no match until the next reload publishes a list.
        defs = List.of();
    }

    // Reload hook of the parent listener; forwards to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        apply(files, manager, profiler);
    }
}
