/*
 * Client entry points that apply incoming milestone data and UI requests. Definitions and progress
 * are merged into MilestoneClientState and pushed to an open MilestoneScreen, editor payloads go
 * straight to MilestoneEditorScreen, remote cosmetic choices are stored, and toasts are queued. A
 * screen opens only when the caller asks for it, and a screen that is already open is refreshed in
 * place instead of being replaced. Item icons are resolved from registry ids through a
 * size-bounded cache, which MilestoneClientState.clear also empties.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class MilestoneClientHandler {
    private MilestoneClientHandler() {}

    public static void handleDefs(MilestoneSnapshot defs) {
        MilestoneClientState.updateDefs(defs);
        Minecraft mc = Minecraft.m_91087_();
        // -1 is the tab value this class passes whenever no tab was requested, here and in
        // handleSync.
        if (mc.f_91080_ instanceof MilestoneScreen existing) {
            existing.onSnapshotUpdated(-1);
        }
    }

    public static void handleSync(MilestoneSnapshot progress, int initialTab, boolean openScreen) {
        MilestoneClientState.updateProgress(progress);
        // Every progress sync retries the sidebar badge attach, which returns at once after the
        // first success.
        FtbMilestoneBadgeBridge.ensureAttached();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof MilestoneScreen existing) {
            // The requested tab reaches an open screen only when openScreen is set; otherwise the
            // screen refreshes with -1.
            existing.onSnapshotUpdated(openScreen ? initialTab : -1);
        } else if (openScreen) {
            mc.m_91152_(new MilestoneScreen(initialTab));
        }
    }

    public static void handleEditorSync(List<MilestoneDefinition> milestones,
                                        List<RankDefinition> ranks,
                                        List<CategoryMasteryDefinition> masteries,
                                        String selectedId,
                                        boolean openScreen,
                                        int initialTab,
                                        String status) {
        Minecraft mc = Minecraft.m_91087_();
        // Editor data is not kept in the client state, so when no editor is open and openScreen is
        // false the payload is dropped.
        if (mc.f_91080_ instanceof MilestoneEditorScreen existing) {
            existing.onEditorSynced(milestones, ranks, masteries, selectedId, status);
        } else if (openScreen) {
            mc.m_91152_(new MilestoneEditorScreen(milestones, ranks, masteries, selectedId, initialTab, status));
        }
    }

    public static void handleRemoteCosmetic(UUID uuid, String cosmeticId, boolean enabled, boolean subtle) {
        MilestoneClientState.updateRemoteCosmetic(uuid, cosmeticId, enabled, subtle);
    }

    public static void handleToast(boolean isRankUp, String title, String subtitle, String iconItemId) {
        Minecraft mc = Minecraft.m_91087_();
        // Rank-ups and plain milestones use different fallback items when iconItemId does not
        // resolve.
        ItemStack icon = resolveIcon(iconItemId, isRankUp ? Items.f_42686_ : Items.f_151049_);
        mc.m_91300_().m_94922_(new SlateMilestoneToast(isRankUp, title, subtitle, icon));
    }

    /**
     * Keys have the form "requested id|fallback registry key"; resolved stacks are shared between
     * callers rather than copied.
     */
    private static final java.util.Map<String, ItemStack> ICON_CACHE = new java.util.HashMap<>();

    public static void clearIconCache() {
        ICON_CACHE.clear();
    }

    public static ItemStack resolveIcon(String itemId, net.minecraft.world.item.Item fallback) {
        // For example, "minecraft:diamond" with a fallback keyed "minecraft:x" gives
        // "minecraft:diamond|minecraft:x"; a null id shares the key of an empty one.
        String key = (itemId == null ? "" : itemId) + "|" + ForgeRegistries.ITEMS.getKey(fallback);
        ItemStack cached = ICON_CACHE.get(key);
        if (cached != null) return cached;

        // Past 2048 entries the whole map is dropped instead of evicting single entries, which
        // bounds memory at the cost of re-resolving.
        if (ICON_CACHE.size() > 2048) {
            ICON_CACHE.clear();
        }

        ItemStack resolved = resolveIconUncached(itemId, fallback);
        // Fallback results are cached too, so an id that never resolves costs one registry lookup
        // per key.
        ICON_CACHE.put(key, resolved);
        return resolved;
    }

    private static ItemStack resolveIconUncached(String itemId, net.minecraft.world.item.Item fallback) {
        if (itemId != null && !itemId.isBlank()) {
            String normalized = itemId.trim();
            // Coin ids in the thermal namespace are redirected to the kubejs namespace with the
            // same path, e.g. "thermal:gold_coin" becomes "kubejs:gold_coin".
            if (normalized.startsWith("thermal:") && normalized.endsWith("_coin")) {
                normalized = "kubejs:" + normalized.substring("thermal:".length());
            }
            ResourceLocation rl = ResourceLocation.m_135820_(normalized);
            // A null parse result falls through to the fallback instead of throwing.
            if (rl != null) {
                net.minecraft.world.item.Item found = ForgeRegistries.ITEMS.getValue(rl);
                // Both a registry miss and the item equal to Items.f_41852_ fall back.
                if (found != null && found != Items.f_41852_) return new ItemStack(found);
            }
        }
        return new ItemStack(fallback);
    }

    /**
     * Toast with a layered gold frame, corner rivets, an icon card on the left and two text lines
     * clipped to fit.
     */
    private static final class SlateMilestoneToast implements Toast {
        private static final long DISPLAY_TIME_MS = 4800L;

        // Slate palette (ARGB)
        private static final int FRAME_OUTER    = 0xFF101218;
        private static final int FRAME_DARK     = 0xF2191C24;
        private static final int CARD_BG        = 0xFF21252E;
        private static final int GOLD_BRIGHT    = 0xFFE5C158;
        private static final int GOLD_MID       = 0xFFC59B38;
        private static final int GOLD_DARK      = 0xFF6B521A;
        private static final int CYAN_ACCENT    = 0xFF4FD1E5;

        private final boolean isRankUp;
        private final String title;
        private final String subtitle;
        private final ItemStack icon;

        SlateMilestoneToast(boolean isRankUp, String title, String subtitle, ItemStack icon) {
            this.isRankUp = isRankUp;
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }

        /**
         * Redrawn every frame; rectangles are layered from outermost to innermost, each inset one
         * pixel, so each layer leaves a one-pixel ring of the one before. Returns HIDE once 4800
         * ms have passed since the toast became visible.
         */
        @Override
        public Visibility m_7172_(GuiGraphics g, ToastComponent toastComponent, long timeSinceLastVisible) {
            Font font = toastComponent.m_94929_().f_91062_;
            int w = this.m_7828_();
            int h = this.m_94899_();

            // Rank-ups get a cyan title and other milestones a gold one.
            int titleCol = isRankUp ? CYAN_ACCENT : GOLD_BRIGHT;

            g.m_280509_(0, 0, w, h, FRAME_OUTER);
            g.m_280509_(1, 1, w - 1, h - 1, GOLD_DARK);
            g.m_280509_(2, 2, w - 2, h - 2, GOLD_MID);
            g.m_280509_(3, 3, w - 3, h - 3, FRAME_DARK);

            drawRivet(g, 1, 1);
            drawRivet(g, w - 4, 1);
            drawRivet(g, 1, h - 4);
            drawRivet(g, w - 4, h - 4);

            // The card spans x 7 to 27 with its inner fill at 8 to 26, framing the icon drawn at
            // (9, 9).
            g.m_280509_(7, 7, 27, h - 7, FRAME_OUTER);
            g.m_280509_(8, 8, 26, h - 8, CARD_BG);
            g.m_280480_(icon, 9, 9);

            // Both lines are cut to w - 38 = 156 pixels; starting at x 32, text ends by x 188, six
            // pixels inside the 194-pixel width.
            String head = font.m_92834_(title, w - 38);
            String sub = font.m_92834_(subtitle, w - 38);
            g.m_280056_(font, head, 32, 7, titleCol, true);
            g.m_280056_(font, sub, 32, 19, 0xFFE6E1D8, false);

            return timeSinceLastVisible >= DISPLAY_TIME_MS ? Visibility.HIDE : Visibility.SHOW;
        }

        /**
         * A 3x3 dark square topped by a 2x2 bright one at its top-left corner; placed at 1 and w -
         * 4, it ends at w - 1 and so stays inside the outer border.
         */
        private static void drawRivet(GuiGraphics g, int x, int y) {
            g.m_280509_(x, y, x + 3, y + 3, GOLD_DARK);
            g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
        }

        /**
         * Fixed 194x34 size; the offsets in the drawing method assume these values.
         */
        @Override public int m_7828_() { return 194; }
        @Override public int m_94899_() { return 34; }
    }
}
