/*
 * Makes a plot wing's exhibit displays and sign placards match the owner's codex unlocks. relicsOf
 * turns a codex wing id into an ordered relic list. sync walks the template's exhibits and maps
 * each 1-based index to a relic. For each exhibit it then keeps, respawns or removes a tagged item
 * display, rewrites the sign line, and adds or removes a wingId#index key in PlotData.trophies.
 * SanctumProgress relies on the same ordering.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryRegistry;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Makes a plot's exhibits match its owner's unlocks. A trophy is an item display
 * entity tagged {@link #TAG} with a sign line naming it; exhibits whose relic is not
 * unlocked show no item and an awaiting placard.
 *
 * <p>Exhibits map to relics by index into the wing's entries in codex order.
 */
public final class TrophyManager {

    /**
     * Only item displays carrying this tag near an exhibit cell are reused or removed, so other
     * entities there are never touched.
     */
    public static final String TAG = "rad_companion_trophy";
    private static final String AWAITING = "- awaiting -";
    /**
     * Labels longer than this are cut to 17 characters plus an ellipsis.
     */
    private static final int MAX_LABEL = 18;

    private TrophyManager() {}

    /** A codex wing's entries that have a relic icon, in codex order; empty for a blank or {@code *} id. */
    public static List<EntryDefinition> relicsOf(String wingId) {
        List<EntryDefinition> out = new ArrayList<>();
        if (wingId == null || wingId.isBlank() || wingId.equals("*")) {
            return out;
        }
        for (EntryDefinition def : EntryRegistry.allCodexSorted()) {
            // Entries with a blank relic icon are skipped, which shifts the exhibit index of every
            // later entry down by one.
            if (wingId.equals(def.archiveWing()) && !def.relicIcon().isBlank()) {
                out.add(def);
            }
        }
        return out;
    }

    /**
     * Reconcile one wing's exhibits against this plot's unlocks: place the trophies
     * owned, leave the rest empty, update the placards and the plot's trophy keys.
     * Exhibits in unloaded chunks are skipped. Each exhibit stands alone: one failing
     * logs and moves on.
     */
    public static void sync(ServerLevel level, PlotData plot, ServerPlayer owner,
                            WingReloadListener.Wing wing) {
        List<WingTemplate.Exhibit> exhibits = wing.template().exhibits();
        // A wing without exhibits changes nothing, not even the trophy keys.
        if (exhibits.isEmpty()) return;
        List<EntryDefinition> relics = relicsOf(wing.def().codexWing());
        Set<String> unlocked = MailboxManager.unlockedCodexIds(owner);
        BlockPos floor = PlotAllocator.wingCenter(SanctumTeleporter.plotOrigin(plot), wing.def()).m_7495_();

        for (WingTemplate.Exhibit ex : exhibits) {
            try {
                // An out-of-range index gives a null relic, which is handled as locked: the
                // display is cleared and the sign shows AWAITING.
                EntryDefinition relic = ex.index() >= 1 && ex.index() <= relics.size()
                        ? relics.get(ex.index() - 1) : null;
                boolean show = relic != null && unlocked.contains(relic.id());
                BlockPos displayPos = floor.m_7918_(ex.display().x(), ex.display().y(), ex.display().z());
                BlockPos signPos = floor.m_7918_(ex.sign().x(), ex.sign().y(), ex.sign().z());
                // When either position is unloaded the exhibit is skipped whole, and its trophy
                // key keeps its previous state.
                if (!level.m_46805_(displayPos) || !level.m_46805_(signPos)) continue;
                syncDisplay(level, displayPos, show ? relic : null);
                syncSign(level, signPos, ex.signLine(), show ? label(relic) : AWAITING);
                // For example, wing id hall and exhibit 3 give the key hall#3. The key is added or
                // removed to mirror whether the trophy is shown.
                String key = wing.def().id() + "#" + ex.index();
                if (show ? plot.trophies.add(key) : plot.trophies.remove(key)) {
                    com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData.get(owner.f_8924_).m_77762_();
                }
            } catch (RuntimeException e) {
                SanctumLog.error("trophy sync failed for " + wing.def().id() + " exhibit " + ex.index(), e);
            }
        }
    }

    private static String label(EntryDefinition relic) {
        String text = relic.relicLabel().isBlank() ? relic.title() : relic.relicLabel();
        // A 20-character title becomes its first 17 characters plus the ellipsis, 18 in all. Texts
        // of 18 or fewer characters are kept whole.
        return text.length() <= MAX_LABEL ? text : text.substring(0, MAX_LABEL - 1) + "…";
    }

    /** The display icon's item, or a fallback item if the id is invalid or not registered. */
    private static Item itemOf(EntryDefinition relic) {
        ResourceLocation id = ResourceLocation.m_135820_(relic.relicIcon());
        if (id == null) return Items.f_42517_;
        return BuiltInRegistries.f_257033_.m_6612_(id).orElse(Items.f_42517_);
    }

    private static void syncDisplay(ServerLevel level, BlockPos pos, EntryDefinition relic) {
        List<Display.ItemDisplay> existing = level.m_6443_(Display.ItemDisplay.class,
                new AABB(pos).m_82400_(0.2),
                e -> e.m_19880_().contains(TAG));
        if (relic == null) {
            existing.forEach(Entity::m_146870_);
            return;
        }
        Item item = itemOf(relic);
        // Already showing this item? Leave the entity as it is.
        ResourceLocation wantId = BuiltInRegistries.f_257033_.m_7981_(item);
        // A display is reused only when exactly one tagged display exists and its saved item id
        // equals the wanted id. Duplicates or a mismatch remove all of them and spawn one new
        // display.
        if (existing.size() == 1) {
            CompoundTag have = new CompoundTag();
            existing.get(0).m_20240_(have);
            if (wantId.toString().equals(have.m_128469_("item").m_128461_("id"))) {
                return;
            }
        }
        existing.forEach(Entity::m_146870_);

        // If creation returns null, the old displays are already gone and nothing replaces them.
        Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
        if (display == null) return;
        CompoundTag tag = new CompoundTag();
        // The tag is filled from the new display, then item, display mode, transformation and
        // brightness are set before the tag is written back.
        display.m_20240_(tag);
        tag.m_128365_("item", new ItemStack(item).m_41739_(new CompoundTag()));
        tag.m_128359_("item_display", "ground");
        CompoundTag transform = new CompoundTag();
        // The rotations are identity quaternions (0, 0, 0, 1), the scale is a uniform 1.1 and
        // there is no translation.
        transform.m_128365_("left_rotation", floats(0f, 0f, 0f, 1f));
        transform.m_128365_("right_rotation", floats(0f, 0f, 0f, 1f));
        transform.m_128365_("scale", floats(1.1f, 1.1f, 1.1f));
        transform.m_128365_("translation", floats(0f, 0f, 0f));
        tag.m_128365_("transformation", transform);
        CompoundTag brightness = new CompoundTag();
        // Block and sky brightness are both fixed at 15, so the trophy's lighting does not depend
        // on the room's light.
        brightness.m_128405_("block", 15);
        brightness.m_128405_("sky", 15);
        tag.m_128365_("brightness", brightness);
        display.m_20258_(tag);
        // Centred horizontally in the cell, 0.45 above its lower face.
        display.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.45, pos.m_123343_() + 0.5);
        display.m_20049_(TAG);
        if (level.m_7967_(display)) {
            SanctumFx.relic(level, pos);
        }
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(FloatTag.m_128566_(v));
        }
        return list;
    }

    private static void syncSign(ServerLevel level, BlockPos pos, int line, String text) {
        BlockEntity be = level.m_7702_(pos);
        // A missing or non-sign block entity is ignored, so that exhibit's placard gets no text.
        if (be instanceof SignBlockEntity sign) {
            // Skip writing when the line already matches.
            if (sign.m_277142_().m_277138_(line, false).getString().equals(text)) return;
            Component component = Component.m_237113_(text);
            sign.m_277073_(t -> t.m_276913_(line, component), true);
            sign.m_6596_();
        }
    }
}
