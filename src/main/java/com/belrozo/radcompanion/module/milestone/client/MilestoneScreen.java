/*
 * Client-side panel with three tabs that shows the milestone snapshot held by
 * MilestoneClientState: a paged rank timeline with reward claiming, a filterable and sortable
 * milestone list with a detail pane, and a paged grid of cosmetic styles. Every frame reads the
 * snapshot afresh, but buttons are rebuilt by rebuildTabWidgets only when a field they depend on
 * changes, so each button's label, colour and enabled flag are fixed when it is built.
 * syncSelectionFromSnapshot must run before a rebuild whenever the snapshot, filter or sort
 * changes, because it refills filteredMilestones and repairs the selection that drawing and clicks
 * both rely on. Player actions never edit the snapshot locally; they only send
 * MilestoneActionC2SPacket messages, and onSnapshotUpdated is where a newer snapshot is taken in.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.core.client.GuiBorderParticles;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.CosmeticStyle;
import com.belrozo.radcompanion.module.milestone.data.MilestoneCategory;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;
import com.belrozo.radcompanion.module.milestone.network.MilestoneActionC2SPacket;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MilestoneScreen extends Screen {

    // ── Colour palette (dark slate + gold) ────────────────────────────────
    private static final int FRAME_SHADOW = 0x88000000;
    private static final int FRAME_OUTER = 0xFF101218;
    private static final int FRAME_BEVEL_LIGHT = 0xFF3F4657;
    private static final int FRAME_SLATE = 0xFF282D38;
    private static final int FRAME_DARK = 0xFF191C24;
    private static final int GOLD_BRIGHT = 0xFFE5C158;
    private static final int GOLD_MID = 0xFFC59B38;
    private static final int GOLD_DARK = 0xFF6B521A;
    private static final int TRAY_BG = 0xFF13161C;
    private static final int CARD_BORDER = 0xFF0E1016;
    private static final int CARD_BG = 0xFF21252E;
    private static final int CARD_BG_ALT = 0xFF1C2028;
    private static final int CARD_HOVER = 0xFF2B313E;
    /**
     * The timeline connector between unlocked ranks uses the same literal value inline, and an
     * unmastered category's progress fill also uses this colour.
     */
    private static final int CARD_SELECTED_BORDER = 0xFF4FD1E5;
    private static final int CARD_SELECTED_BG = 0xFF1A4F5C;
    private static final int CARD_SELECTED_TITLE = 0xFF72F2FF;
    private static final int TEXT_PRIMARY = 0xFFE6E1D8;
    private static final int TEXT_MUTED = 0xFF7B818E;
    private static final int TEXT_LOCKED = 0xFF565B66;

    // ── Tabs ──────────────────────────────────────────────────────────────
    private static final int TAB_TIMELINE = 0;
    /**
     * These values are the indices into tabNames in rebuildTabWidgets and match the 0..2 range the
     * constructor and onSnapshotUpdated accept.
     */
    private static final int TAB_MILESTONES = 1;
    private static final int TAB_COSMETICS = 2;
    /**
     * Any value other than TAB_TIMELINE or TAB_MILESTONES falls through to the cosmetics branch in
     * building, rendering and input.
     */
    private int activeTab;

    // ── State ─────────────────────────────────────────────────────────────
    private int timelineOffset = 0;
    /**
     * Index into snap.ranks(); -1 means nothing chosen yet, and syncSelectionFromSnapshot then
     * replaces it with the current rank's index. It is also reset when it falls outside a shorter
     * rank list.
     */
    private int selectedRankIndex = -1;
    /**
     * May hold a stale page number; buildCosmeticWidgets clamps it to the page count before it is
     * used.
     */
    private int cosmeticPage = 0;
    /**
     * null means the "All" pill, so no milestone is filtered out.
     */
    private MilestoneCategory categoryFilter = null;
    /**
     * Only affects order in filteredMilestones, which is recomputed by syncSelectionFromSnapshot;
     * flipping it without a sync would leave the list unsorted.
     */
    private boolean sortByRecent = false;
    /**
     * Left edge of the sort button, written only when the milestones tab widgets are built; 0
     * means it has not been placed yet, and the counter then aligns to the panel's right margin.
     */
    private int sortBtnX = 0;
    /**
     * Milestone ids, not list indices, are stored so the selection survives re-filtering and
     * re-sorting as long as the milestone stays in the filtered list.
     */
    private String selectedMilestoneId = null;
    /**
     * Pixel offset into the list; kept within 0..maxScroll when rendering and wheeling, where
     * maxScroll depends on the row count.
     */
    private double listScroll = 0;

    // ── Particle system for action feedback ───────────────────────────────
    private final GuiBorderParticles borderParticles = new GuiBorderParticles();
    /**
     * Ordered view of the snapshot's milestones under the current filter and sort; row i on
     * screen, the click index and the scrollbar math all map to filteredMilestones.get(i).
     */
    private final java.util.List<MilestoneDefinition> filteredMilestones = new ArrayList<>();

    // ── Layout (computed in m_7856_) ──────────────────────────────────────
    private int x0, y0, panelW, panelH;
    /**
     * Both derive from y0 and panelH, so they are only valid after m_7856_ has set the panel
     * position.
     */
    private int contentY, contentH;
    /**
     * The list occupies 54% of the inner width on the left; the detail pane takes the rest from
     * listX + listW + 10 to the panel's right margin.
     */
    private int listX, listY, listW, listH;

    /**
     * With five nodes visible, the selected rank is placed in the middle slot by
     * syncSelectionFromSnapshot, which subtracts 2 from its index.
     */
    private static final int VISIBLE_NODES = 5;
    /**
     * Rows are spaced 30px apart, ROW_H plus a 2px gap; that 30 is repeated as a literal in the
     * render, click and wheel code and must change with ROW_H.
     */
    private static final int ROW_H = 28;
    /**
     * Cards are laid out two per row, so six per page gives three rows.
     */
    private static final int COSMETIC_PAGE_SIZE = 6;
    /**
     * Timestamps are shown in the system default zone by formatTimestamp.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public MilestoneScreen(int initialTab) {
        super(Component.m_237113_("Milestone Tracker"));
        // An out-of-range tab number is pulled into 0..2 instead of rejected, so 5 opens the
        // cosmetics tab.
        this.activeTab = Mth.m_14045_(initialTab, 0, 2);
    }

    /**
     * Unlike the constructor, an out-of-range request such as -1 leaves the current tab as it is
     * instead of being pulled into range.
     */
    public void onSnapshotUpdated(int requestedTab) {
        if (requestedTab >= 0 && requestedTab <= 2)
            this.activeTab = requestedTab;
        // Runs before the rebuild so the new buttons see the repaired selection and the refreshed
        // filtered list; button handlers capture snapshot values, so without the rebuild they
        // would keep sending old ones.
        syncSelectionFromSnapshot();
        rebuildTabWidgets();
    }

    @Override
    protected void m_7856_() {
        // Responsive sizing
        this.panelW = Math.min(this.f_96543_ - 28, 504);
        // Panel is capped at 504x294 and keeps a 14px margin on each side on small windows; in a
        // 600x400 window it is 504x294 at x0 = 48, y0 = 53.
        this.panelH = Math.min(this.f_96544_ - 28, 294);
        this.x0 = (this.f_96543_ - this.panelW) / 2;
        this.y0 = (this.f_96544_ - this.panelH) / 2;

        // Layout offsets
        this.contentY = this.y0 + 50;
        // With panelH 294, contentH is 234 and listH becomes 206, listY sitting 24px below
        // contentY.
        this.contentH = this.panelH - 60;
        this.listX = this.x0 + 14;
        this.listY = this.contentY + 24;
        // For panelW 504 this is (466 * 0.54) = 251.64, truncated to 251px.
        this.listW = (int) ((this.panelW - 38) * 0.54);
        this.listH = this.contentH - 28;

        // Layout must be set first, since the rebuilt buttons are positioned from x0, y0, panelW
        // and panelH.
        syncSelectionFromSnapshot();
        rebuildTabWidgets();
    }

    // ── Selection sync ────────────────────────────────────────────────────
    private void syncSelectionFromSnapshot() {
        // Rebuilds derived selection state from the latest snapshot without discarding choices
        // that are still valid.
        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();
        List<RankDefinition> ranks = snap.ranks();
        if (!ranks.isEmpty()) {
            RankDefinition cur = snap.currentRank();
            // indexOf returns -1 when the current rank is not in the list; Math.max turns that
            // into 0 so the first rank is chosen.
            int curIdx = cur != null ? Math.max(0, ranks.indexOf(cur)) : 0;
            // A selection the player made earlier is kept as long as it is still a valid index.
            if (selectedRankIndex < 0 || selectedRankIndex >= ranks.size()) {
                selectedRankIndex = curIdx;
            }
            int maxOff = Math.max(0, ranks.size() - VISIBLE_NODES);
            // Centres the selection in the five visible nodes; with 8 ranks and index 6, maxOff is
            // 3 and 6 - 2 = 4 is clamped down to 3, showing ranks 3..7.
            timelineOffset = Mth.m_14045_(selectedRankIndex - 2, 0, maxOff);
        }

        // Refilled in snapshot order, so with sorting off the list follows the order of
        // snap.milestones().
        filteredMilestones.clear();
        for (MilestoneDefinition m : snap.milestones()) {
            if (categoryFilter != null && m.category() != categoryFilter)
                continue;
            filteredMilestones.add(m);
        }
        if (sortByRecent) {
            // Unlocked milestones go first, newest unlock first; ties and all locked entries
            // return 0, and since List.sort is stable they keep their snapshot order.
            filteredMilestones.sort((a, b) -> {
                boolean uA = snap.unlockedMilestones().contains(a.id());
                boolean uB = snap.unlockedMilestones().contains(b.id());
                if (uA != uB)
                    return uA ? -1 : 1;
                if (uA) {
                    long tsA = snap.unlockedAt(a.id());
                    long tsB = snap.unlockedAt(b.id());
                    if (tsA != tsB)
                        return Long.compare(tsB, tsA);
                }
                return 0;
            });
        }

        // If the selected id is no longer in the filtered list, the first row is selected and
        // scrolling resets to the top; an empty list leaves nothing selected.
        boolean found = false;
        for (MilestoneDefinition m : filteredMilestones) {
            if (m.id().equals(selectedMilestoneId)) {
                found = true;
                break;
            }
        }
        if (!found) {
            selectedMilestoneId = filteredMilestones.isEmpty() ? null : filteredMilestones.get(0).id();
            listScroll = 0;
        }
    }

    // ── Widget rebuild ────────────────────────────────────────────────────
    private void rebuildTabWidgets() {
        // Recreates the full button set from current fields on every call; each handler that
        // changes state calls back into this method so labels and enabled flags stay in step.
        this.m_169413_();
        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();

        // Close button
        this.m_142416_(new SlateActionButton(
                this.x0 + this.panelW - 26, this.y0 + 8, 17, 15,
                Component.m_237113_("X").m_130940_(ChatFormatting.GRAY),
                b -> this.m_7379_()));

        // Editor button (only in creative mode)
        Minecraft mc = Minecraft.m_91087_();
        // The same condition widens the header's right margin in m_88315_ so the points text stays
        // clear of this button.
        if (mc.f_91074_ != null && mc.f_91074_.m_7500_()) {
            this.m_142416_(new SlateActionButton(
                    this.x0 + this.panelW - 64, this.y0 + 8, 34, 15,
                    Component.m_237113_("Edit").m_130940_(ChatFormatting.GOLD),
                    b -> RadNetwork
                            .sendToServer(new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.OPEN_EDITOR,
                                    selectedMilestoneId != null ? selectedMilestoneId : ""))));
        }

        // Tab buttons
        String[] tabNames = { "TIMELINE", "MILESTONES", "COSMETICS" };
        // Three tabs with 2px gaps share panelW - 32; at 504 each is 157px and the last ends 15px
        // short of the right edge.
        int tabW = (this.panelW - 32) / 3;
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            String label = tabNames[i];
            // The timeline tab shows a count of unclaimed rank rewards, e.g. "TIMELINE [2]".
            if (i == TAB_TIMELINE && snap.unclaimedRankRewardCount() > 0)
                label += " [" + snap.unclaimedRankRewardCount() + "]";
            boolean isActive = this.activeTab == idx;
            Component cmp = Component.m_237113_(label)
                    .m_130940_(isActive ? ChatFormatting.GOLD : ChatFormatting.GRAY);
            this.m_142416_(new SlateActionButton(
                    this.x0 + 14 + i * (tabW + 2), this.y0 + 27, tabW, 17, cmp,
                    b -> {
                        this.activeTab = idx;
                        rebuildTabWidgets();
                    }, isActive));
        }

        if (this.activeTab == TAB_TIMELINE)
            buildTimelineWidgets(snap);
        else if (this.activeTab == TAB_MILESTONES)
            buildMilestoneWidgets(snap);
        else
            buildCosmeticWidgets(snap);
    }

    /**
     * Arrow buttons page the timeline one rank at a time; the claim and aura buttons sit in the
     * detail strip that renderTimelineTab draws at panelH - 72.
     */
    private void buildTimelineWidgets(MilestoneSnapshot snap) {
        int maxOff = Math.max(0, snap.ranks().size() - VISIBLE_NODES);
        int arrowY = this.contentY + 46;

        SlateActionButton prevBtn = this.m_142416_(new SlateActionButton(
                this.x0 + 13, arrowY, 18, 22,
                Component.m_237113_("<").m_130940_(ChatFormatting.GOLD),
                b -> {
                    if (timelineOffset > 0) {
                        timelineOffset--;
                        rebuildTabWidgets();
                    }
                }));
        // The arrow at the first page is built but left disabled through this flag; the handler
        // also guards against going below 0.
        prevBtn.f_93623_ = timelineOffset > 0;

        SlateActionButton nextBtn = this.m_142416_(new SlateActionButton(
                this.x0 + this.panelW - 31, arrowY, 18, 22,
                Component.m_237113_(">").m_130940_(ChatFormatting.GOLD),
                b -> {
                    if (timelineOffset < maxOff) {
                        timelineOffset++;
                        rebuildTabWidgets();
                    }
                }));
        nextBtn.f_93623_ = timelineOffset < maxOff;

        int detailY = this.y0 + this.panelH - 72;

        RankDefinition selRank = getSelectedRank(snap);
        if (selRank != null) {
            // A rank counts as unlocked purely by comparing total points with its threshold; the
            // same test is used when drawing nodes and details.
            boolean unlocked = snap.totalPoints() >= selRank.minPoints();
            boolean claimed = snap.claimedRanks().contains(selRank.id());
            boolean canClaim = unlocked && selRank.hasClaimableReward() && !claimed;
            // Label priority: no reward beats claimed, claimed beats unlocked; for example an
            // unlocked rank with an already claimed reward reads "CLAIMED".
            String claimLbl = !selRank.hasClaimableReward() ? "NO REWARD"
                    : (claimed ? "CLAIMED" : (unlocked ? "CLAIM REWARD" : "LOCKED"));
            ChatFormatting claimCol = canClaim ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY;
            final String rankId = selRank.id();
            int burstX = this.x0 + this.panelW - 70, burstY = detailY + 19;
            SlateActionButton claimBtn = this.m_142416_(new SlateActionButton(
                    this.x0 + this.panelW - 118, detailY + 10, 96, 18,
                    Component.m_237113_(claimLbl).m_130944_(claimCol, ChatFormatting.BOLD),
                    b -> {
                        // The gold burst plays at once on click, before the server answers the
                        // claim.
                        borderParticles.spawnBurst(burstX, burstY, GOLD_BRIGHT, 22);
                        RadNetwork.sendToServer(
                                new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.CLAIM_RANK_REWARD,
                                        rankId));
                    }));
            // Enabled only when the rank is unlocked, has a reward and is not yet claimed,
            // matching the gold label.
            claimBtn.f_93623_ = canClaim;
        }

        // Cosmetic Toggle
        boolean auraOn = snap.cosmeticEnabled();
        Component auraLbl = Component.m_237113_("Aura: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(auraOn ? "ON" : "OFF")
                        .m_130940_(auraOn ? ChatFormatting.GREEN : ChatFormatting.RED));
        // The aura toggle sends an empty id; the server decides what toggling means, and the label
        // updates only when a new snapshot triggers a rebuild.
        this.m_142416_(new SlateActionButton(
                this.x0 + this.panelW - 98, detailY + 33, 76, 17, auraLbl,
                b -> RadNetwork.sendToServer(
                        new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.TOGGLE_COSMETIC, ""))));
    }

    private void buildMilestoneWidgets(MilestoneSnapshot snap) {
        String[] labels = { "All", "Bosses", "Dims", "Items", "Quests", "Misc" };
        MilestoneCategory[] cats = { null, MilestoneCategory.BOSS, MilestoneCategory.DIMENSION,
                MilestoneCategory.ITEM, MilestoneCategory.QUEST, MilestoneCategory.MISC };
        int pillX = this.x0 + 14;

        for (int i = 0; i < labels.length; i++) {
            final MilestoneCategory target = cats[i];
            // The "All" pill, whose target is null, never shows the mastery star.
            boolean mastered = target != null && snap.isCategoryMastered(target);
            String txt = mastered ? labels[i] + " ★" : labels[i];
            // Pill width fits the label plus 12px padding, with a 34px minimum; pills are placed
            // left to right 3px apart.
            int w = Math.max(34, this.f_96547_.m_92895_(txt) + 12);
            boolean active = (categoryFilter == target);

            this.m_142416_(new SlateActionButton(pillX, this.contentY + 2, w, 17,
                    Component.m_237113_(txt).m_130940_(
                            active ? ChatFormatting.GOLD : (mastered ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                    b -> {
                        // Changing the filter resets scrolling, then re-syncs so
                        // filteredMilestones and the selection match before the pills are rebuilt
                        // with the new active state.
                        categoryFilter = target;
                        listScroll = 0;
                        syncSelectionFromSnapshot();
                        rebuildTabWidgets();
                    }, active));
            pillX += w + 3;
        }

        // Sort Button
        String sortText = sortByRecent ? "Sort: Recent" : "Sort: Default";
        int sortW = Math.max(74, this.f_96547_.m_92895_(sortText) + 12);
        // Records the button's left edge so renderMilestonesTab can fit the unlocked counter to
        // its left.
        this.sortBtnX = this.x0 + this.panelW - 14 - sortW;
        Component sortLbl = Component.m_237113_("Sort: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(sortByRecent ? "Recent" : "Default")
                        .m_130940_(sortByRecent ? ChatFormatting.AQUA : ChatFormatting.GOLD));
        this.m_142416_(new SlateActionButton(this.sortBtnX, this.contentY + 2, sortW, 17, sortLbl,
                b -> {
                    sortByRecent = !sortByRecent;
                    listScroll = 0;
                    syncSelectionFromSnapshot();
                    rebuildTabWidgets();
                }, sortByRecent));
    }

    /**
     * The two toggles and every card button capture on, subtle and the active cosmetic from this
     * snapshot, so each click sends values as of the last rebuild.
     */
    private void buildCosmeticWidgets(MilestoneSnapshot snap) {
        boolean on = snap.cosmeticEnabled();
        boolean subtle = snap.cosmeticSubtle();

        // Sends SET_COSMETIC with the current style, the inverted enabled flag and the unchanged
        // intensity.
        this.m_142416_(new SlateActionButton(
                this.x0 + 14, this.contentY + 3, 84, 17,
                Component.m_237113_("Aura: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(on ? "ON" : "OFF")
                                .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED)),
                b -> RadNetwork
                        .sendToServer(new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.SET_COSMETIC,
                                snap.activeCosmetic(), !on, subtle))));

        this.m_142416_(new SlateActionButton(
                this.x0 + 102, this.contentY + 3, 114, 17,
                Component.m_237113_("Intensity: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(subtle ? "Subtle" : "Normal")
                                .m_130940_(ChatFormatting.AQUA)),
                b -> RadNetwork
                        .sendToServer(new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.SET_COSMETIC,
                                snap.activeCosmetic(), on, !subtle))));

        CosmeticStyle[] styles = CosmeticStyle.values();
        // Ceiling division with a floor of one page; 7 styles give ceil(7 / 6) = 2 pages, and 0
        // styles still give 1.
        int totalPages = Math.max(1, (int) Math.ceil(styles.length / (double) COSMETIC_PAGE_SIZE));
        // Repairs a page number left over from a longer style list before it is used to slice the
        // grid.
        cosmeticPage = Mth.m_14045_(cosmeticPage, 0, totalPages - 1);

        if (totalPages > 1) {
            SlateActionButton pPrev = this.m_142416_(new SlateActionButton(
                    this.x0 + this.panelW - 70, this.contentY + 3, 24, 17,
                    Component.m_237113_("<").m_130940_(ChatFormatting.GOLD),
                    b -> {
                        if (cosmeticPage > 0) {
                            cosmeticPage--;
                            rebuildTabWidgets();
                        }
                    }));
            pPrev.f_93623_ = cosmeticPage > 0;

            SlateActionButton pNext = this.m_142416_(new SlateActionButton(
                    this.x0 + this.panelW - 38, this.contentY + 3, 24, 17,
                    Component.m_237113_(">").m_130940_(ChatFormatting.GOLD),
                    b -> {
                        if (cosmeticPage < totalPages - 1) {
                            cosmeticPage++;
                            rebuildTabWidgets();
                        }
                    }));
            pNext.f_93623_ = cosmeticPage < totalPages - 1;
        }

        // Page 1 of 7 styles covers indices 6 up to 7, so a single card is built there.
        int start = cosmeticPage * COSMETIC_PAGE_SIZE;
        int end = Math.min(styles.length, start + COSMETIC_PAGE_SIZE);
        int cardW = (this.panelW - 38) / 2;
        int cardH = 42;

        // Card positions must match renderCosmeticsTab exactly: two columns, cardW + 10 apart, and
        // rows cardH + 6 apart from contentY + 27.
        for (int idx = start; idx < end; idx++) {
            CosmeticStyle st = styles[idx];
            int local = idx - start;
            int col = local % 2, row = local / 2;
            int cx = this.x0 + 14 + col * (cardW + 10);
            int cy = this.contentY + 27 + row * (cardH + 6);

            boolean unlocked = st.isUnlocked(snap.totalPoints(), snap.masteredCategories());
            boolean equipped = st.id().equals(snap.activeCosmetic());
            String btnText = equipped ? "Equipped" : (unlocked ? "Equip" : st.requirementLabel());

            SlateActionButton btn = this.m_142416_(new SlateActionButton(
                    cx + cardW - 64, cy + 12, 58, 17,
                    Component.m_237113_(btnText).m_130940_(
                            equipped ? ChatFormatting.AQUA : (unlocked ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY)),
                    b -> RadNetwork
                            .sendToServer(new MilestoneActionC2SPacket(MilestoneActionC2SPacket.Action.SET_COSMETIC,
                                    st.id(), true, subtle)),
                    equipped));
            // Locked and already equipped styles keep a visible but disabled button showing the
            // requirement or "Equipped".
            btn.f_93623_ = unlocked && !equipped;
        }
    }

    /**
     * Draws the panel as nested rectangles: a shadow offset 4px down and right, an outer edge 3px
     * beyond the panel, a bevel 2px beyond, the slate body and a darker inset 5px inside, with a
     * rivet in each corner.
     */
    private void drawSlateFrame(GuiGraphics g) {
        g.m_280509_(this.x0 + 4, this.y0 + 4, this.x0 + this.panelW + 4, this.y0 + this.panelH + 4, FRAME_SHADOW);
        g.m_280509_(this.x0 - 3, this.y0 - 3, this.x0 + this.panelW + 3, this.y0 + this.panelH + 3, FRAME_OUTER);
        g.m_280509_(this.x0 - 2, this.y0 - 2, this.x0 + this.panelW + 2, this.y0 + this.panelH + 2, FRAME_BEVEL_LIGHT);
        g.m_280509_(this.x0, this.y0, this.x0 + this.panelW, this.y0 + this.panelH, FRAME_SLATE);
        g.m_280509_(this.x0 + 5, this.y0 + 5, this.x0 + this.panelW - 5, this.y0 + this.panelH - 5, FRAME_DARK);
        drawCornerRivet(g, this.x0 + 1, this.y0 + 1);
        drawCornerRivet(g, this.x0 + this.panelW - 5, this.y0 + 1);
        drawCornerRivet(g, this.x0 + 1, this.y0 + this.panelH - 5);
        drawCornerRivet(g, this.x0 + this.panelW - 5, this.y0 + this.panelH - 5);
    }

    /**
     * Three squares of 4, 3 and 2px share the top-left corner, giving a stepped gold highlight.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The snapshot is read fresh each frame, so text and colours update even before buttons
        // are rebuilt.
        this.m_280273_(g);
        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();

        drawSlateFrame(g);
        g.m_280614_(this.f_96547_,
                Component.m_237113_("MILESTONE TRACKER").m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true)),
                this.x0 + 14, this.y0 + 11, GOLD_BRIGHT, true);

        RankDefinition cur = snap.currentRank();
        RankDefinition next = snap.nextRank();
        String ptsStr = next != null
                ? snap.totalPoints() + " / " + next.minPoints() + " pts"
                : snap.totalPoints() + " pts (MAX)";
        // The header text's right edge shifts left by 70px when the Edit button exists and by 32px
        // otherwise, leaving 6px before the Edit button at panelW - 64 or the close button at
        // panelW - 26.
        int rightEdge = this.x0 + this.panelW
                - (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_7500_() ? 70 : 32);
        int ptsW = this.f_96547_.m_92895_(ptsStr);
        g.m_280056_(this.f_96547_, ptsStr, rightEdge - ptsW, this.y0 + 11, GOLD_BRIGHT, true);

        if (cur != null) {
            String rankStr = "Rank: " + cur.name();
            int rW = this.f_96547_.m_92895_(rankStr);
            // "Rank: " is placed so it ends exactly where the coloured rank name begins, both
            // right-aligned 10px before the points text.
            g.m_280056_(this.f_96547_, "Rank: ", rightEdge - ptsW - rW - 10, this.y0 + 11, TEXT_MUTED, true);
            g.m_280056_(this.f_96547_, cur.name(),
                    rightEdge - ptsW - this.f_96547_.m_92895_(cur.name()) - 10,
                    this.y0 + 11, 0xFF000000 | cur.colorRgb(), true);
        }

        // A 1px gold divider under the tab row separates the header from tab content at y0 + 47.
        g.m_280509_(this.x0 + 10, this.y0 + 47, this.x0 + this.panelW - 10, this.y0 + 48, GOLD_DARK);

        if (this.activeTab == TAB_TIMELINE)
            renderTimelineTab(g, snap, mouseX, mouseY);
        else if (this.activeTab == TAB_MILESTONES)
            renderMilestonesTab(g, snap, mouseX, mouseY);
        else
            renderCosmeticsTab(g, snap);

        // The inherited call comes after the tab content so the buttons appear above the trays,
        // and particles come last so they sit above everything.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        borderParticles.render(g, this.x0 - 3, this.y0 - 3, this.panelW + 6, this.panelH + 6);
    }

    // ── Timeline tab ─────────────────────────────────────────────────────
    private void renderTimelineTab(GuiGraphics g, MilestoneSnapshot snap, int mouseX, int mouseY) {
        // With no ranks nothing is drawn, not even the detail strip, though the aura toggle button
        // is still built.
        List<RankDefinition> ranks = snap.ranks();
        if (ranks.isEmpty())
            return;

        int trayX = this.x0 + 12, trayY = this.contentY + 6;
        int trayW = this.panelW - 24, trayH = 114;
        g.m_280509_(trayX - 1, trayY - 1, trayX + trayW + 1, trayY + trayH + 1, FRAME_OUTER);
        g.m_280509_(trayX, trayY, trayX + trayW, trayY + trayH, TRAY_BG);

        int trackX0 = this.x0 + 40, trackX1 = this.x0 + this.panelW - 40;
        int trackY = this.contentY + 56;

        // Fewer than five nodes are drawn on the last page when the list is short, e.g. 3 ranks
        // show 3 nodes.
        int count = Math.min(VISIBLE_NODES, ranks.size() - timelineOffset);
        // Spreads 44px nodes between trackX0 and trackX1; at panelW 504 the span is 424 - 44 =
        // 380, so five nodes sit 95px apart and the last ends exactly at trackX1.
        int step = count > 1 ? (trackX1 - trackX0 - 44) / (count - 1) : 0;
        g.m_280509_(trackX0 + 18, trackY - 2, trackX1 - 18, trackY + 2, FRAME_SLATE);

        for (int i = 0; i < count; i++) {
            int rIdx = timelineOffset + i;
            RankDefinition r = ranks.get(rIdx);
            int nx = trackX0 + i * step, ny = trackY - 22;
            boolean unlocked = snap.totalPoints() >= r.minPoints();
            boolean selected = (rIdx == selectedRankIndex);

            // The bright link runs from the previous node's right edge to this node and is drawn
            // only when this rank is unlocked.
            if (i > 0 && unlocked) {
                int prevX = trackX0 + (i - 1) * step;
                g.m_280509_(prevX + 44, trackY - 2, nx, trackY + 2, 0xFF4FD1E5);
            }

            int borderCol = selected ? CARD_SELECTED_BORDER : (unlocked ? GOLD_MID : CARD_BORDER);
            int fillCol = selected ? CARD_SELECTED_BG : ((i % 2 == 0) ? CARD_BG : CARD_BG_ALT);

            // A translucent halo 2px wider than the node marks the selected rank.
            if (selected)
                g.m_280509_(nx - 2, ny - 2, nx + 46, ny + 46, 0x554FD1E5);
            g.m_280509_(nx, ny, nx + 44, ny + 44, borderCol);
            g.m_280509_(nx + 2, ny + 2, nx + 42, ny + 42, fillCol);

            ItemStack icon = MilestoneClientHandler.resolveIcon(r.icon(), Items.f_42383_);
            g.m_280480_(icon, nx + 14, ny + 14);

            if (unlocked)
                g.m_280056_(this.f_96547_, "✓", nx + 33, ny + 32, GOLD_BRIGHT, true);
            else
                g.m_280056_(this.f_96547_, "🔒", nx + 31, ny + 32, TEXT_LOCKED, false);

            int nameCol = selected ? CARD_SELECTED_TITLE : (unlocked ? (0xFF000000 | r.colorRgb()) : TEXT_MUTED);
            // Name and points are centred under the node at ny + 49 and ny + 60, within the 68px
            // tall click area used in m_6375_.
            g.m_280137_(this.f_96547_, r.name(), nx + 22, ny + 49, nameCol);
            g.m_280137_(this.f_96547_, r.minPoints() + " pts", nx + 22, ny + 60,
                    unlocked ? GOLD_BRIGHT : TEXT_LOCKED);
        }

        int detailX = this.x0 + 12, detailY = this.y0 + this.panelH - 72;
        int detailW = this.panelW - 24, detailH = 58;
        g.m_280509_(detailX - 1, detailY - 1, detailX + detailW + 1, detailY + detailH + 1, FRAME_OUTER);
        g.m_280509_(detailX, detailY, detailX + detailW, detailY + detailH, GOLD_DARK);
        g.m_280509_(detailX + 1, detailY + 1, detailX + detailW - 1, detailY + detailH - 1, CARD_BG);

        RankDefinition sel = getSelectedRank(snap);
        if (sel != null) {
            boolean unlocked = snap.totalPoints() >= sel.minPoints();
            g.m_280056_(this.f_96547_, sel.name(), detailX + 10, detailY + 8, 0xFF000000 | sel.colorRgb(), true);

            String status = sel.minPoints() + " pts  •  " + (unlocked ? "Unlocked" : "Locked");
            g.m_280056_(this.f_96547_, status, detailX + 10, detailY + 21, unlocked ? GOLD_BRIGHT : TEXT_LOCKED,
                    false);

            String perk = sel.perkSummary().isBlank() ? "Milestone Rank Tier" : sel.perkSummary();
            // The perk text is cut to detailW - 228 so it stays left of the reward column, which
            // starts at panelW - 230.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(perk, detailW - 228),
                    detailX + 10, detailY + 36, TEXT_MUTED, false);

            int rewX = this.x0 + this.panelW - 230;
            if (sel.rewardCoinAmount() > 0) {
                ItemStack coin = MilestoneClientHandler.resolveIcon(sel.rewardCoinId(), Items.f_42587_);
                g.m_280480_(coin, rewX, detailY + 9);
                String coinName = coin.m_41786_().getString();
                String coinLbl = this.f_96547_.m_92834_(sel.rewardCoinAmount() + "x " + coinName, 86);
                g.m_280056_(this.f_96547_, coinLbl, rewX + 20, detailY + 13, GOLD_BRIGHT, false);

                // The hover box is 106px wide and 20px tall around the coin icon and label.
                if (mouseX >= rewX && mouseX <= rewX + 106 && mouseY >= detailY + 8 && mouseY <= detailY + 28) {
                    g.m_280666_(this.f_96547_, List.of(
                            Component.m_237113_("+" + sel.rewardCoinAmount() + "x " + coinName)
                                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                            Component.m_237113_("Deposits directly into Cloud Vault").m_130940_(ChatFormatting.GRAY)),
                            mouseX, mouseY);
                }
            }
            if (sel.rewardXpPoints() > 0)
                g.m_280056_(this.f_96547_, "XP +" + sel.rewardXpPoints(), rewX + 2, detailY + 34, 0xFF55D688, false);
        }
    }

    // ── Milestones tab ───────────────────────────────────────────────────
    private void renderMilestonesTab(GuiGraphics g, MilestoneSnapshot snap, int mouseX, int mouseY) {
        // Both counters count every milestone in the snapshot, not just the filtered ones.
        String fullCounter = snap.unlockedMilestones().size() + " / " + snap.milestones().size() + " UNLOCKED";
        String shortCounter = snap.unlockedMilestones().size() + "/" + snap.milestones().size();
        // Before the sort button is placed, the counter aligns with the panel's right margin.
        int counterRight = this.sortBtnX > 0 ? this.sortBtnX - 8 : this.x0 + this.panelW - 14;
        // The long form is used only if its left edge stays at or right of x0 + 280, so it cannot
        // run into the filter pills; otherwise "3/10" replaces "3 / 10 UNLOCKED".
        String counter = (counterRight - this.f_96547_.m_92895_(fullCounter) >= this.x0 + 280) ? fullCounter
                : shortCounter;
        g.m_280056_(this.f_96547_, counter, counterRight - this.f_96547_.m_92895_(counter),
                this.contentY + 6, GOLD_BRIGHT, true);

        g.m_280509_(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, FRAME_OUTER);
        g.m_280509_(listX, listY, listX + listW, listY + listH, TRAY_BG);

        // Rows are ROW_H tall with a 2px gap, so each one takes 30px
        int totalH = filteredMilestones.size() * 30;
        // Leaves 2px padding at top and bottom; 10 rows give totalH 300 and, with listH 206,
        // maxScroll 300 - 202 = 98.
        int maxScroll = Math.max(0, totalH - (listH - 4));
        listScroll = Mth.m_14008_(listScroll, 0, maxScroll);
        MilestoneDefinition hoveredMilestone = null;

        // Drawing of rows is bounded to the tray interior; the matching call after the loop must
        // stay paired with this one.
        g.m_280588_(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        int drawY = listY + 2 - (int) listScroll;

        for (int i = 0; i < filteredMilestones.size(); i++) {
            MilestoneDefinition m = filteredMilestones.get(i);
            // Rows entirely above or below the tray are skipped, but drawY still advances for
            // every row so positions stay aligned with indices.
            if (drawY + ROW_H >= listY && drawY <= listY + listH) {
                boolean unlocked = snap.unlockedMilestones().contains(m.id());
                boolean selected = m.id().equals(selectedMilestoneId);
                // The hover test uses the row's visible part only, so a half-hidden row cannot be
                // hovered from outside the tray; the 6px strip on the right is left for the
                // scrollbar.
                boolean hovered = mouseX >= listX && mouseX <= listX + listW - 6
                        && mouseY >= Math.max(drawY, listY) && mouseY <= Math.min(drawY + ROW_H, listY + listH);
                if (hovered)
                    hoveredMilestone = m;

                int border = selected ? CARD_SELECTED_BORDER : CARD_BORDER;
                int bg = selected ? CARD_SELECTED_BG : (hovered ? CARD_HOVER : ((i % 2 == 0) ? CARD_BG : CARD_BG_ALT));
                g.m_280509_(listX + 2, drawY, listX + listW - 6, drawY + ROW_H, border);
                g.m_280509_(listX + 3, drawY + 1, listX + listW - 7, drawY + ROW_H - 1, bg);

                ItemStack icon = MilestoneClientHandler.resolveIcon(m.icon(), Items.f_42686_);
                g.m_280480_(icon, listX + 6, drawY + 6);

                int titleCol = selected ? CARD_SELECTED_TITLE : (unlocked ? TEXT_PRIMARY : TEXT_LOCKED);
                String ptsTxt = "+" + m.points() + " pts";
                int ptsW = this.f_96547_.m_92895_(ptsTxt);
                String nameStr = this.f_96547_.m_92834_(m.name(), listW - 58 - ptsW);

                g.m_280056_(this.f_96547_, nameStr, listX + 27, drawY + 10, titleCol, unlocked || selected);
                g.m_280056_(this.f_96547_, ptsTxt, listX + listW - 26 - ptsW, drawY + 10,
                        unlocked ? GOLD_BRIGHT : TEXT_LOCKED, false);
                g.m_280056_(this.f_96547_, unlocked ? "✓" : "🔒", listX + listW - 20, drawY + 10,
                        unlocked ? GOLD_BRIGHT : TEXT_LOCKED, unlocked);
            }
            // Matches the 30px stride the click handler divides by.
            drawY += 30;
        }
        g.m_280618_();

        // The completion tooltip is shown only for milestones with a positive unlock timestamp.
        if (hoveredMilestone != null) {
            long ts = snap.unlockedAt(hoveredMilestone.id());
            if (ts > 0)
                g.m_280557_(this.f_96547_,
                        Component.m_237113_("Completed: " + formatTimestamp(ts)).m_130940_(ChatFormatting.GREEN),
                        mouseX, mouseY);
        }

        if (maxScroll > 0) {
            int sbX = listX + listW - 4;
            g.m_280509_(sbX, listY + 2, sbX + 2, listY + listH - 2, 0xFF1F232C);
            // Thumb height is proportional to the visible share with an 18px minimum; for listH
            // 206 and totalH 300 it is 141px, and at listScroll 49 of 98 it sits (0.5 * 61) = 30px
            // down the track.
            int thumbH = Math.max(18, (int) ((double) listH * listH / totalH));
            int thumbY = listY + 2 + (int) ((listScroll / maxScroll) * (listH - 4 - thumbH));
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, GOLD_MID);
        }

        // The detail pane fills the width from 10px right of the list to the panel's right margin;
        // at panelW 504 rw is 215.
        int rx = listX + listW + 10, rw = (this.x0 + this.panelW - 14) - rx;
        g.m_280509_(rx - 1, listY - 1, rx + rw + 1, listY + listH + 1, FRAME_OUTER);
        g.m_280509_(rx, listY, rx + rw, listY + listH, GOLD_DARK);
        g.m_280509_(rx + 1, listY + 1, rx + rw - 1, listY + listH - 1, CARD_BG);

        MilestoneDefinition sel = getSelectedMilestone();
        if (sel != null) {
            boolean unlocked = snap.unlockedMilestones().contains(sel.id());
            ItemStack icon = MilestoneClientHandler.resolveIcon(sel.icon(), Items.f_42686_);

            g.m_280509_(rx + 8, listY + 8, rx + 28, listY + 28, FRAME_OUTER);
            g.m_280509_(rx + 9, listY + 9, rx + 27, listY + 27, TRAY_BG);
            g.m_280480_(icon, rx + 10, listY + 10);

            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(sel.name(), rw - 40), rx + 33, listY + 10,
                    unlocked ? CARD_SELECTED_TITLE : TEXT_PRIMARY, true);
            String meta = sel.category().displayLabel() + " • +" + sel.points() + " pts • "
                    + (unlocked ? "Unlocked" : "Locked");
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(meta, rw - 40), rx + 33, listY + 22,
                    unlocked ? GOLD_BRIGHT : TEXT_LOCKED, false);

            g.m_280509_(rx + 10, listY + 35, rx + rw - 10, listY + 36, GOLD_DARK);

            int dy = listY + 41;

            if (unlocked) {
                long completedTs = snap.unlockedAt(sel.id());
                if (completedTs > 0) {
                    String dateStr = "Completed: " + formatTimestamp(completedTs);
                    g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(dateStr, rw - 20),
                            rx + 10, dy, 0xFF55D688, false);
                    dy += 12;
                }
            }

            String desc = sel.description().isBlank() ? defaultHintFor(sel) : sel.description();
            List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(Component.m_237113_(desc), rw - 20);
            for (int i = 0; i < Math.min(wrapped.size(), 4); i++) {
                g.m_280649_(this.f_96547_, wrapped.get(i), rx + 10, dy, TEXT_MUTED, false);
                dy += 11;
            }

            if (sel.hasCoinReward()) {
                // The reward line follows the description but is capped so it never goes below
                // listY + listH - 66, above the category section that begins at barY - 5.
                int rewY = Math.min(dy + 4, listY + listH - 66);
                ItemStack coin = MilestoneClientHandler.resolveIcon(sel.rewardCoinId(), Items.f_42587_);
                g.m_280480_(coin, rx + 10, rewY - 2);
                String coinName = coin.m_41786_().getString();
                String rewTxt = "Reward: +" + sel.rewardCoinAmount() + "x " + coinName;
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(rewTxt, rw - 38), rx + 30, rewY + 2, GOLD_BRIGHT,
                        false);
            }

            // Category totals are counted over all snapshot milestones, ignoring the active
            // filter.
            int catDone = 0, catTotal = 0;
            for (MilestoneDefinition m : snap.milestones()) {
                if (m.category() == sel.category()) {
                    catTotal++;
                    if (snap.unlockedMilestones().contains(m.id()))
                        catDone++;
                }
            }
            boolean mastered = snap.isCategoryMastered(sel.category());
            CategoryMasteryDefinition cm = snap.masteryFor(sel.category());

            int barY = listY + listH - 42;
            g.m_280509_(rx + 10, barY - 5, rx + rw - 10, barY - 4, GOLD_DARK);

            String catLine = sel.category().shortLabel() + ": " + catDone + " / " + catTotal;
            g.m_280056_(this.f_96547_, catLine, rx + 10, barY, TEXT_PRIMARY, false);

            // When mastered the title is shown with a star; otherwise a "100%" hint is shown, cut
            // so it does not overlap the category count on the left.
            if (mastered) {
                String badge = "★ " + cm.title();
                g.m_280056_(this.f_96547_, badge, rx + rw - 10 - this.f_96547_.m_92895_(badge), barY, GOLD_BRIGHT,
                        true);
            } else {
                String hint = this.f_96547_.m_92834_("100%: " + cm.title(),
                        rw - 24 - this.f_96547_.m_92895_(catLine));
                g.m_280056_(this.f_96547_, hint,
                        rx + rw - 10 - this.f_96547_.m_92895_(hint), barY, TEXT_LOCKED, false);
            }

            int bw = rw - 20;
            g.m_280509_(rx + 10, barY + 12, rx + 10 + bw, barY + 18, FRAME_OUTER);
            g.m_280509_(rx + 11, barY + 13, rx + 10 + bw - 1, barY + 17, TRAY_BG);

            if (catTotal > 0) {
                // The fill scales the inner bar width by the completed share; with rw 215 the
                // inner width is 193, so 3 of 8 done gives round(72.375) = 72px.
                int fw = (int) Math.round((bw - 2) * ((double) catDone / catTotal));
                g.m_280509_(rx + 11, barY + 13, rx + 11 + fw, barY + 17,
                        mastered ? GOLD_BRIGHT : CARD_SELECTED_BORDER);
            }

            String bonusLine = "Mastery Bonus: +" + cm.bonusCoinAmount() + " Vault Coins & +" + cm.bonusXp() + " XP";
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(bonusLine, rw - 20), rx + 10, barY + 23,
                    mastered ? 0xFF55D688 : TEXT_MUTED, false);
        }
    }

    // ── Cosmetics tab ─────────────────────────────────────────────────────
    private void renderCosmeticsTab(GuiGraphics g, MilestoneSnapshot snap) {
        // The page count is recomputed here the same way as in buildCosmeticWidgets; the page
        // indicator only appears when there is more than one page.
        CosmeticStyle[] styles = CosmeticStyle.values();
        int totalPages = Math.max(1, (int) Math.ceil(styles.length / (double) COSMETIC_PAGE_SIZE));
        if (totalPages > 1) {
            String pg = (cosmeticPage + 1) + "/" + totalPages;
            g.m_280056_(this.f_96547_, pg, this.x0 + this.panelW - 104, this.contentY + 7, TEXT_MUTED, false);
        }

        int trayX = this.x0 + 12, trayY = this.contentY + 24;
        // The tray spans from contentY + 24 to the bottom of the content area, behind the cards
        // drawn at the same positions as their buttons.
        int trayW = this.panelW - 24, trayH = this.contentH - 26;
        g.m_280509_(trayX - 1, trayY - 1, trayX + trayW + 1, trayY + trayH + 1, FRAME_OUTER);
        g.m_280509_(trayX, trayY, trayX + trayW, trayY + trayH, TRAY_BG);

        int start = cosmeticPage * COSMETIC_PAGE_SIZE;
        int end = Math.min(styles.length, start + COSMETIC_PAGE_SIZE);
        int cardW = (this.panelW - 38) / 2, cardH = 42;

        for (int idx = start; idx < end; idx++) {
            CosmeticStyle st = styles[idx];
            int local = idx - start, col = local % 2, row = local / 2;
            int cx = this.x0 + 14 + col * (cardW + 10), cy = this.contentY + 27 + row * (cardH + 6);
            boolean unlocked = st.isUnlocked(snap.totalPoints(), snap.masteredCategories());
            boolean equipped = st.id().equals(snap.activeCosmetic());

            g.m_280509_(cx, cy, cx + cardW, cy + cardH, equipped ? CARD_SELECTED_BORDER : CARD_BORDER);
            g.m_280509_(cx + 1, cy + 1, cx + cardW - 1, cy + cardH - 1,
                    equipped ? CARD_SELECTED_BG : CARD_BG);
            // A 4px accent strip on the card's left uses the style's colour only when it is
            // unlocked; locked styles get a grey strip.
            g.m_280509_(cx + 4, cy + 6, cx + 8, cy + cardH - 6,
                    unlocked ? st.accentColor() : 0xFF444A54);

            g.m_280056_(this.f_96547_, st.displayName(), cx + 14, cy + 8,
                    equipped ? CARD_SELECTED_TITLE : (unlocked ? TEXT_PRIMARY : TEXT_LOCKED), unlocked);
            // The description is cut to cardW - 84 so it ends before the 58px equip button placed
            // at cardW - 64.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(st.description(), cardW - 84),
                    cx + 14, cy + 22, TEXT_MUTED, false);
        }
    }

    // ── Input handling ───────────────────────────────────────────────────
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first; only clicks they do not take reach the node and row hit
        // tests.
        if (super.m_6375_(mouseX, mouseY, button))
            return true;
        // Only the primary button selects nodes or rows.
        if (button != 0)
            return false;

        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();

        if (this.activeTab == TAB_TIMELINE) {
            List<RankDefinition> ranks = snap.ranks();
            int trackX0 = this.x0 + 40, trackX1 = this.x0 + this.panelW - 40, trackY = this.contentY + 56;
            int count = Math.min(VISIBLE_NODES, ranks.size() - timelineOffset);
            int step = count > 1 ? (trackX1 - trackX0 - 44) / (count - 1) : 0;

            for (int i = 0; i < count; i++) {
                int nx = trackX0 + i * step, ny = trackY - 22;
                // The hit box covers the 44px node plus the name and points text below it, 68px
                // tall in all.
                if (mouseX >= nx && mouseX <= nx + 44 && mouseY >= ny && mouseY <= ny + 68) {
                    selectedRankIndex = timelineOffset + i;
                    rebuildTabWidgets();
                    return true;
                }
            }
        } else if (this.activeTab == TAB_MILESTONES) {
            if (mouseX >= listX && mouseX <= listX + listW - 6 && mouseY >= listY && mouseY <= listY + listH) {
                // Converts the click position to a row index using the same 2px padding and 30px
                // stride as drawing; a click 65px below listY with scroll 20 gives (63 + 20) / 30
                // = 2, the third row.
                int idx = (int) ((mouseY - (listY + 2) + listScroll) / 30.0);
                if (idx >= 0 && idx < filteredMilestones.size()) {
                    // No rebuild is needed here: the Edit button reads selectedMilestoneId when
                    // clicked, and the detail pane reads it each frame.
                    selectedMilestoneId = filteredMilestones.get(idx).id();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        MilestoneSnapshot snap = MilestoneClientState.getSnapshot();
        if (this.activeTab == TAB_TIMELINE) {
            int maxOff = Math.max(0, snap.ranks().size() - VISIBLE_NODES);
            // One wheel notch moves the timeline one rank; scrolling down (negative delta) moves
            // toward later ranks, and the result stays within 0..maxOff.
            int next = Mth.m_14045_(timelineOffset + (delta < 0 ? 1 : -1), 0, maxOff);
            if (next != timelineOffset) {
                timelineOffset = next;
                rebuildTabWidgets();
                return true;
            }
        } else if (this.activeTab == TAB_MILESTONES) {
            int totalH = filteredMilestones.size() * 30;
            int maxScroll = Math.max(0, totalH - (listH - 4));
            if (maxScroll > 0) {
                // Each notch scrolls 18px; a downward notch of -1 adds 18 to listScroll, bounded
                // by maxScroll.
                listScroll = Mth.m_14008_(listScroll - delta * 18.0, 0, maxScroll);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Returns null only for an empty rank list; a -1 or out-of-range index is pulled to the
     * nearest valid rank.
     */
    private RankDefinition getSelectedRank(MilestoneSnapshot snap) {
        List<RankDefinition> ranks = snap.ranks();
        if (ranks.isEmpty())
            return null;
        return ranks.get(Mth.m_14045_(selectedRankIndex, 0, ranks.size() - 1));
    }

    /**
     * Looks only in the filtered list, so a milestone hidden by the filter is never returned even
     * if its id is still stored.
     */
    private MilestoneDefinition getSelectedMilestone() {
        if (selectedMilestoneId == null)
            return null;
        for (MilestoneDefinition m : filteredMilestones) {
            if (m.id().equals(selectedMilestoneId))
                return m;
        }
        return null;
    }

    /**
     * Non-positive timestamps yield an empty string; callers already check for a positive value
     * before formatting.
     */
    private static String formatTimestamp(long epochMillis) {
        if (epochMillis <= 0)
            return "";
        return DATE_FMT.format(
                java.time.Instant.ofEpochMilli(epochMillis)
                        .atZone(java.time.ZoneId.systemDefault()));
    }

    /**
     * Text used when a milestone has a blank description, chosen by its trigger type; unknown
     * types get the generic line.
     */
    private static String defaultHintFor(MilestoneDefinition m) {
        return switch (m.triggerType()) {
            case "dimension" -> "Discover dimension: " + m.triggerTarget();
            case "entity_kill" -> "Defeat: " + m.triggerTarget();
            case "item_find" -> "Obtain: " + m.triggerTarget();
            case "y_level" -> "Reach depth Y <= " + m.triggerThreshold();
            case "quest" -> "Complete the linked FTB Quests chapter.";
            default -> "Special progression milestone.";
        };
    }

    /**
     * Returns a constant false; no state of this screen changes it.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
