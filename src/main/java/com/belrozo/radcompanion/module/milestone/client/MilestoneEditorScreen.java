/*
 * Provides a client-side editor with three tabs for milestone, rank and per-category mastery
 * definitions, working on local copies of each list and sending edits to the server through
 * RadNetwork packets. Text boxes and dropdowns feed draft state. Rank and mastery drafts are
 * folded back into their lists by the apply*DraftToList methods before a selection change or save,
 * while milestones are saved one at a time from the form. Any box edit or dropdown pick sets a
 * dirty flag, and guardNavigation then holds tab switches, milestone switches and closing behind a
 * Save/Discard/Cancel modal. onEditorSynced swaps in fresh lists, clears the flags and rebuilds
 * the form. The layout coordinates computed in the setup method are shared by widget building,
 * drawing and hit-testing.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.CosmeticStyle;
import com.belrozo.radcompanion.module.milestone.data.MilestoneCategory;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneIds;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;
import com.belrozo.radcompanion.module.milestone.network.MilestoneDeleteC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveMasteryC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveRanksC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Every button and box is re-created by rebuildFormWidgets whenever the tab, the selection or a
 * label-affecting flag changes. The EditBox fields therefore always point at the boxes of the form
 * currently shown, and older instances are dropped.
 */
@OnlyIn(Dist.CLIENT)
public class MilestoneEditorScreen extends Screen {
    private static final int FRAME_SHADOW = 0x88000000;
    private static final int FRAME_OUTER  = 0xFF101218;
    private static final int FRAME_BEVEL_LIGHT = 0xFF3F4657;
    private static final int FRAME_SLATE = 0xFF282D38;
    private static final int FRAME_DARK  = 0xFF191C24;

    private static final int GOLD_BRIGHT = 0xFFE5C158;
    private static final int GOLD_MID    = 0xFFC59B38;
    private static final int GOLD_DARK   = 0xFF6B521A;

    private static final int TRAY_BG           = 0xFF13161C;
    private static final int CARD_BORDER       = 0xFF0E1016;
    private static final int CARD_BG           = 0xFF21252E;
    private static final int CARD_SELECTED_BORDER = 0xFF4FD1E5;
    private static final int CARD_SELECTED_BG     = 0xFF1A4F5C;
    private static final int CARD_SELECTED_TITLE  = 0xFF72F2FF;

    private static final int TEXT_PRIMARY = 0xFFE6E1D8;
    private static final int TEXT_MUTED   = 0xFF7B818E;

    /**
     * Tab indices also index the tab label array, which is why the constructor bounds initialTab
     * to 0..2.
     */
    private static final int TAB_MILESTONES = 0;
    private static final int TAB_RANKS      = 1;
    private static final int TAB_MASTERY    = 2;

    /**
     * Height of one list card. Scrolling, drawing and click mapping all advance by a separate
     * hard-coded 24, so changing this alone resizes cards without changing their spacing.
     */
    private static final int ROW_H = 22;

    private static final int DROP_ROW_H    = 15;
    /**
     * Caps the dropdown height. With seven rows the box is 7 * 15 + 4 = 109 px tall; longer option
     * lists scroll inside it.
     */
    private static final int DROP_MAX_ROWS = 7;

    /**
     * NONE means no dropdown is open. Only one kind can be open at a time, and the click, scroll
     * and render paths all branch on it.
     */
    private enum DropdownKind { NONE, CATEGORY, TRIGGER, RANK_COSMETIC, MASTERY_COSMETIC }

    /**
     * value is what gets written into the draft field and compared for the selected highlight;
     * label is only displayed; swatchColor fills the small bar left of the label.
     */
    private record DropdownOption(String value, String label, int swatchColor) {}

    /**
     * Values are stored verbatim in draftTriggerType. The list order is the row order, so a
     * click's row index maps straight into this list.
     */
    private static final List<DropdownOption> TRIGGER_OPTIONS = List.of(
            new DropdownOption("entity_kill", "Kill Entity (entity_kill)", 0xFFFF5555),
            new DropdownOption("dimension",   "Enter Dimension (dimension)", 0xFF4FD1E5),
            new DropdownOption("item_find",   "Obtain Item (item_find)",     0xFFE5C158),
            new DropdownOption("quest",       "FTB Quest (quest)",           0xFFC084FC),
            new DropdownOption("y_level",     "Reach Depth (y_level)",       0xFF55D688),
            new DropdownOption("manual",      "Manual / Command (manual)",   0xFF98A0AE)
    );

    /**
     * Working copies owned by this screen. They are mutated in place by edits and replaced
     * wholesale by onEditorSynced.
     */
    private List<MilestoneDefinition> allMilestones;
    private List<RankDefinition> allRanks;
    private List<CategoryMasteryDefinition> allMasteries;

    private int editorTab;
    /**
     * Milestones are selected by id rather than index because new and duplicated milestones are
     * inserted at index 0, which shifts every position.
     */
    private String selectedMilestoneId;
    /**
     * Ranks and masteries are selected by index. The rank index is recomputed after each re-sort
     * in applyRankDraftToList.
     */
    private int selectedRankIndex = 0;
    private int selectedMasteryIndex = 0;
    private String statusMessage;
    /**
     * Pixel offset of the side list. It is bounded every frame in the render method, because the
     * list can shrink between frames.
     */
    private double listScroll = 0;

    private boolean dirty = false;
    /**
     * First Del click sets this and relabels the button "Sure?"; only a second click while it is
     * true performs the delete.
     */
    private boolean confirmDelete = false;
    private boolean showUnsavedModal = false;
    /**
     * Action deferred by guardNavigation. The modal's Save & Go and Discard buttons run it; Cancel
     * and key 256 drop it.
     */
    private Runnable pendingNavigation = null;

    private DropdownKind openDropdown = DropdownKind.NONE;
    /**
     * Dropdown rectangle computed once in toggleDropdown and reused by the overlay drawing, click
     * mapping and wheel scrolling, so all three agree on the row positions.
     */
    private int dropX, dropY, dropW, dropH;
    private double dropScroll = 0;

    private EditBox idBox, nameBox, pointsBox, sortBox, iconBox, targetBox, thresholdBox, stageBox, mCoinIdBox, mCoinAmtBox, blessingBox, descBox;
    /**
     * Category and trigger are chosen through dropdowns rather than boxes, so their drafts live in
     * fields that survive form rebuilds.
     */
    private MilestoneCategory draftCategory = MilestoneCategory.BOSS;
    private String draftTriggerType = "entity_kill";
    /**
     * Button positions are kept in fields so the click lambdas can open the dropdown just below
     * the button that was pressed.
     */
    private int catBtnX, catBtnY, catBtnW, trigBtnX, trigBtnY, trigBtnW;

    private EditBox rIdBox, rNameBox, rMinPtsBox, rColorBox, rIconBox, rLuckBox, rCoinIdBox, rCoinAmtBox, rXpBox, rPerkBox;
    private String draftRankCosmetic = "";
    private int rCosBtnX, rCosBtnY, rCosBtnW;

    private EditBox cmTitleBox, cmSubBox, cmColorBox, cmIconBox, cmCoinIdBox, cmCoinAmtBox, cmXpBox;
    private String draftMasteryCosmetic = "";
    private int cmCosBtnX, cmCosBtnY, cmCosBtnW;

    /**
     * Panel, side-list and form geometry, set in the setup method and read by every layout,
     * drawing and hit-test routine.
     */
    private int x0, y0, panelW, panelH;
    private int sideX, sideY, sideW, sideH;
    private int formX, formY, formW;

    public MilestoneEditorScreen(
            List<MilestoneDefinition> milestones,
            List<RankDefinition> ranks,
            List<CategoryMasteryDefinition> masteries,
            String selectedId,
            int initialTab,
            String status
    ) {
        super(Component.m_237113_("Milestone & Rank Editor (Creative)"));
        this.allMilestones = new ArrayList<>(milestones);
        this.allRanks = new ArrayList<>(ranks);
        // A null or empty mastery list falls back to CategoryMasteryDefinition.defaults(), so the
        // mastery tab always has entries to edit.
        this.allMasteries = new ArrayList<>(masteries != null && !masteries.isEmpty() ? masteries : CategoryMasteryDefinition.defaults());
        this.selectedMilestoneId = selectedId;
        // The requested tab is bounded to 0..2, so an out-of-range value opens the nearest valid
        // tab.
        this.editorTab = Mth.m_14045_(initialTab, 0, 2);
        this.statusMessage = status != null ? status : "";
    }

    /**
     * Replaces the local lists and clears dirty, confirmDelete and any open dropdown. A null or
     * empty mastery list leaves the current masteries in place. Selection handling depends on the
     * current tab.
     */
    public void onEditorSynced(List<MilestoneDefinition> milestones, List<RankDefinition> ranks, List<CategoryMasteryDefinition> masteries, String newSelectedId, String status) {
        this.allMilestones = new ArrayList<>(milestones);
        this.allRanks = new ArrayList<>(ranks);
        if (masteries != null && !masteries.isEmpty()) this.allMasteries = new ArrayList<>(masteries);
        this.statusMessage = status != null ? status : "";
        this.dirty = false;
        this.confirmDelete = false;
        this.openDropdown = DropdownKind.NONE;
        // The milestone id is taken only on the milestone tab and only when non-blank; otherwise
        // the old id stays, and findSelectedMilestone returns null if that id is gone.
        if (editorTab == TAB_MILESTONES && newSelectedId != null && !newSelectedId.isBlank()) {
            this.selectedMilestoneId = newSelectedId;
        } else if (editorTab == TAB_RANKS) {
            // The old rank index is kept but bounded to the new size. For example, index 4 with a
            // returned list of 3 ranks becomes 2.
            this.selectedRankIndex = Mth.m_14045_(selectedRankIndex, 0, Math.max(0, allRanks.size() - 1));
        } else if (editorTab == TAB_MASTERY) {
            this.selectedMasteryIndex = Mth.m_14045_(selectedMasteryIndex, 0, Math.max(0, allMasteries.size() - 1));
        }
        // Drafts must be loaded before the rebuild, because the dropdown button labels built there
        // read the draft fields.
        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    @Override
    protected void m_7856_() {
        // The panel is centred and capped at 566x336. Worked example for an 800x500 screen: panelW
        // 566, panelH 336, x0 117, y0 82, sideX 129, sideY 148, sideH 258, formX 303, formW 117 +
        // 566 - 14 - 303 = 366.
        panelW = Math.min(this.f_96543_ - 20, 566);
        panelH = Math.min(this.f_96544_ - 16, 336);
        x0 = (this.f_96543_ - panelW) / 2;
        y0 = (this.f_96544_ - panelH) / 2;
        sideX = x0 + 12;
        sideY = y0 + 66;
        sideW = 162;
        sideH = panelH - 78;
        formX = sideX + sideW + 12;
        formY = y0 + 48;
        formW = x0 + panelW - 14 - formX;

        // With no selected id, the first milestone is picked so the form opens on an existing
        // entry.
        if ((selectedMilestoneId == null || selectedMilestoneId.isBlank()) && !allMilestones.isEmpty()) {
            selectedMilestoneId = allMilestones.get(0).id();
        }
        // Math.max(0, size - 1) keeps the upper bound from going negative when a list is empty.
        selectedRankIndex = Mth.m_14045_(selectedRankIndex, 0, Math.max(0, allRanks.size() - 1));
        selectedMasteryIndex = Mth.m_14045_(selectedMasteryIndex, 0, Math.max(0, allMasteries.size() - 1));

        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    /**
     * Linear search by id. It returns null when the id is absent, for example after a server-side
     * delete, and the first entry wins if two share an id.
     */
    private MilestoneDefinition findSelectedMilestone() {
        if (selectedMilestoneId == null) return null;
        for (MilestoneDefinition m : allMilestones) if (m.id().equals(selectedMilestoneId)) return m;
        return null;
    }

    /**
     * An empty list gives null. Otherwise the index is bounded again here, so a stale index still
     * returns an entry.
     */
    private RankDefinition findSelectedRank() {
        if (allRanks.isEmpty()) return null;
        return allRanks.get(Mth.m_14045_(selectedRankIndex, 0, allRanks.size() - 1));
    }

    private CategoryMasteryDefinition findSelectedMastery() {
        if (allMasteries.isEmpty()) return null;
        return allMasteries.get(Mth.m_14045_(selectedMasteryIndex, 0, allMasteries.size() - 1));
    }

    /**
     * Only loads the dropdown-backed drafts. Box contents are filled by the build*Form methods,
     * which read the selected record directly. With no milestone selected, the drafts default to
     * MISC and "manual".
     */
    private void loadSelectedIntoDraft() {
        if (editorTab == TAB_MILESTONES) {
            MilestoneDefinition m = findSelectedMilestone();
            draftCategory = m != null ? m.category() : MilestoneCategory.MISC;
            draftTriggerType = m != null ? m.triggerType() : "manual";
        } else if (editorTab == TAB_RANKS) {
            RankDefinition r = findSelectedRank();
            draftRankCosmetic = r != null && r.cosmeticUnlockId() != null ? r.cosmeticUnlockId() : "";
        } else {
            CategoryMasteryDefinition cm = findSelectedMastery();
            draftMasteryCosmetic = cm != null && cm.cosmeticUnlockId() != null ? cm.cosmeticUnlockId() : "";
        }
        // Any selection change cancels a half-finished delete confirmation and closes the
        // dropdown.
        confirmDelete = false;
        openDropdown = DropdownKind.NONE;
    }

    private void rebuildFormWidgets() {
        // Starts from an empty widget set via m_169413_, then re-creates every button and box from
        // the current state.
        this.m_169413_();
        openDropdown = DropdownKind.NONE;

        // The close button goes through guardNavigation, so unsaved edits prompt the modal before
        // m_7379_ runs.
        this.m_142416_(new SlateActionButton(
                x0 + panelW - 26, y0 + 8, 17, 15,
                Component.m_237113_("X").m_130940_(ChatFormatting.GRAY),
                button -> guardNavigation(this::m_7379_)
        ));

        // Tabs are laid out at x0 + 12 + i * 126, so the third tab starts at x0 + 264. The active
        // tab is drawn gold and passes true as the last button argument.
        String[] tabLabels = {"MILESTONES", "RANKS & REWARDS", "MASTERY"};
        int tabW = 122;
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            boolean active = editorTab == idx;
            this.m_142416_(new SlateActionButton(
                    x0 + 12 + i * (tabW + 4), y0 + 26, tabW, 17,
                    Component.m_237113_(tabLabels[i]).m_130940_(active ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                    button -> {
                        // Clicking the active tab does nothing. Switching tabs resets the scroll
                        // and clears dirty inside the deferred action, which only runs after the
                        // user saved, discarded, or had nothing pending.
                        if (editorTab != idx) guardNavigation(() -> {
                            editorTab = idx;
                            listScroll = 0;
                            dirty = false;
                            loadSelectedIntoDraft();
                            rebuildFormWidgets();
                        });
                    },
                    active
            ));
        }

        // The mastery tab has no New/Dup/Del buttons, so its list size is never changed from this
        // screen.
        if (editorTab != TAB_MASTERY) {
            this.m_142416_(new SlateActionButton(
                    sideX, y0 + 46, 51, 16,
                    Component.m_237113_("+New").m_130940_(ChatFormatting.GREEN),
                    button -> {
                        // New milestone is guarded because it replaces the form and would lose
                        // unsaved box text. createNewRank instead folds the current draft into the
                        // list first, so it needs no guard.
                        if (editorTab == TAB_MILESTONES) guardNavigation(this::createNewMilestone);
                        else createNewRank();
                    }
            ));
            this.m_142416_(new SlateActionButton(
                    sideX + 54, y0 + 46, 48, 16,
                    Component.m_237113_("Dup").m_130940_(ChatFormatting.AQUA),
                    button -> {
                        if (editorTab == TAB_MILESTONES) guardNavigation(this::duplicateMilestone);
                        else duplicateRank();
                    }
            ));
            // The label reflects confirmDelete, which is why handleDeleteClick rebuilds the
            // widgets after setting it.
            this.m_142416_(new SlateActionButton(
                    sideX + 105, y0 + 46, 57, 16,
                    Component.m_237113_(confirmDelete ? "Sure?" : "Del").m_130940_(confirmDelete ? ChatFormatting.RED : ChatFormatting.GRAY),
                    button -> handleDeleteClick()
            ));
        }

        if (editorTab == TAB_MILESTONES) buildMilestoneForm();
        else if (editorTab == TAB_RANKS) buildRankForm();
        else buildMasteryForm();
    }

    /**
     * Rows are spaced 26 px, starting 9 px below formY. The render method draws the row labels at
     * formY plus multiples of 26, so boxes sit under their labels; both offsets must change
     * together. Defaults fill the boxes when no milestone is selected.
     */
    private void buildMilestoneForm() {
        MilestoneDefinition cur = findSelectedMilestone();
        // Two equal columns with an 8 px gap. With formW 366 each half is 179 px.
        int halfW = (formW - 8) / 2;
        int y = formY + 9;

        idBox = addEditBox(formX, y, halfW, 15, cur != null ? cur.id() : "rad_companion:milestone_custom");
        nameBox = addEditBox(formX + halfW + 8, y, halfW, 15, cur != null ? cur.name() : "New Milestone");

        y += 26;
        catBtnX = formX; catBtnY = y; catBtnW = 118;
        this.m_142416_(new SlateActionButton(
                catBtnX, catBtnY, catBtnW, 16,
                Component.m_237113_("Cat: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(draftCategory.displayLabel() + " ▼").m_130940_(ChatFormatting.GOLD)),
                b -> toggleDropdown(DropdownKind.CATEGORY, catBtnX, catBtnY + 17, Math.max(catBtnW, 130))
        ));

        pointsBox = addEditBox(formX + 124, y, 52, 15, String.valueOf(cur != null ? cur.points() : 15));
        sortBox = addEditBox(formX + 182, y, 52, 15, String.valueOf(cur != null ? cur.sortOrder() : 100));
        // The threshold box takes the remaining width from formX + 240; with formW 366 that is 126
        // px.
        thresholdBox = addEditBox(formX + 240, y, formW - 240, 15, String.valueOf(cur != null ? cur.triggerThreshold() : 0));

        y += 26;
        iconBox = addEditBox(formX, y, formW - 24, 15, cur != null ? cur.icon() : "minecraft:nether_star");

        y += 26;
        trigBtnX = formX; trigBtnY = y; trigBtnW = 122;
        this.m_142416_(new SlateActionButton(
                trigBtnX, trigBtnY, trigBtnW, 16,
                Component.m_237113_("Trig: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(draftTriggerType + " ▼").m_130940_(ChatFormatting.AQUA)),
                b -> toggleDropdown(DropdownKind.TRIGGER, trigBtnX, trigBtnY + 17, 196)
        ));
        targetBox = addEditBox(formX + 128, y, formW - 128, 15, cur != null ? cur.triggerTarget() : "");

        y += 26;
        stageBox = addEditBox(formX, y, 134, 15, cur != null ? cur.grantGameStage() : "");
        mCoinIdBox = addEditBox(formX + 140, y, formW - 190, 15, cur != null ? cur.rewardCoinId() : "");
        // The quantity box is pinned to the right edge at formW - 44. The coin id box, formW - 190
        // wide starting at +140, leaves a 6 px gap before it.
        mCoinAmtBox = addEditBox(formX + formW - 44, y, 44, 15, String.valueOf(cur != null ? cur.rewardCoinAmount() : 0));

        y += 26;
        blessingBox = addEditBox(formX, y, formW, 15, cur != null ? cur.blessingMessage() : "");

        y += 26;
        descBox = addEditBox(formX, y, formW, 15, cur != null ? cur.description() : "");
        // The description box gets a second m_94199_ call, with 300, after addEditBox gave every
        // box 180.
        descBox.m_94199_(300);

        int btnY = y0 + panelH - 28;
        this.m_142416_(new SlateActionButton(
                formX, btnY, 126, 18,
                Component.m_237113_(dirty ? "Save & Export*" : "Save & Export").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                b -> sendSaveMilestone(false)
        ));
        // Same save path as the first button, but the packet carries testUnlock = true.
        this.m_142416_(new SlateActionButton(
                formX + 132, btnY, 134, 18,
                Component.m_237113_("Save & Test Unlock").m_130940_(ChatFormatting.AQUA),
                b -> sendSaveMilestone(true)
        ));
    }

    /**
     * The rank form uses 30 px row steps, then 28 px after the cosmetic button. The render method
     * mirrors these offsets for the labels, colour swatch and icon preview.
     */
    private void buildRankForm() {
        RankDefinition cur = findSelectedRank();
        int halfW = (formW - 8) / 2;
        int y = formY + 10;

        rIdBox = addEditBox(formX, y, halfW, 16, cur != null ? cur.id() : "custom_rank");
        rNameBox = addEditBox(formX + halfW + 8, y, halfW, 16, cur != null ? cur.name() : "Custom Rank");

        y += 30;
        rMinPtsBox = addEditBox(formX, y, 76, 16, String.valueOf(cur != null ? cur.minPoints() : 100));
        // The colour is masked to 24 bits and printed as six hex digits; 0xE5C158 shows as
        // "#E5C158".
        rColorBox = addEditBox(formX + 84, y, 86, 16, cur != null ? String.format("#%06X", cur.colorRgb() & 0xFFFFFF) : "#E5C158");
        rLuckBox = addEditBox(formX + 202, y, 68, 16, cur != null ? String.valueOf(cur.luckBonus()) : "0.0");

        y += 30;
        rIconBox = addEditBox(formX, y, formW - 26, 16, cur != null ? cur.icon() : "minecraft:iron_sword");

        y += 30;
        rCosBtnX = formX; rCosBtnY = y; rCosBtnW = formW;
        // A blank draft shows "None"; any other id is shown through
        // CosmeticStyle.fromId(...).displayName().
        String cosLabel = draftRankCosmetic.isBlank() ? "None" : CosmeticStyle.fromId(draftRankCosmetic).displayName();
        this.m_142416_(new SlateActionButton(
                rCosBtnX, rCosBtnY, rCosBtnW, 17,
                Component.m_237113_("Cosmetic Unlock: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(cosLabel + "  ▼").m_130940_(ChatFormatting.AQUA)),
                b -> toggleDropdown(DropdownKind.RANK_COSMETIC, rCosBtnX, rCosBtnY + 18, rCosBtnW)
        ));

        y += 28;
        // The right-hand boxes are anchored to the form's right edge: coins at formW - 126 (56
        // wide) and XP at formW - 62 (62 wide), leaving formW - 134 for the coin id.
        rCoinIdBox = addEditBox(formX, y, formW - 134, 16, cur != null ? cur.rewardCoinId() : "kubejs:gold_coin");
        rCoinAmtBox = addEditBox(formX + formW - 126, y, 56, 16, String.valueOf(cur != null ? cur.rewardCoinAmount() : 1));
        rXpBox = addEditBox(formX + formW - 62, y, 62, 16, String.valueOf(cur != null ? cur.rewardXpPoints() : 100));

        y += 28;
        rPerkBox = addEditBox(formX, y, formW, 16, cur != null ? cur.perkSummary() : "");

        int btnY = y0 + panelH - 28;
        this.m_142416_(new SlateActionButton(
                formX, btnY, 168, 18,
                Component.m_237113_(dirty ? "Save All Ranks & Export*" : "Save All Ranks & Export").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                b -> sendSaveAllRanks()
        ));
        this.m_142416_(new SlateActionButton(
                formX + 174, btnY, 94, 18,
                Component.m_237113_("Apply Draft").m_130940_(ChatFormatting.AQUA),
                b -> {
                    // Stages the draft into the local list, which also re-sorts the ranks; the
                    // rebuild then shows the entry at its new position. Nothing is sent to the
                    // server here.
                    applyRankDraftToList();
                    statusMessage = "Draft staged (click Save to export)";
                    rebuildFormWidgets();
                }
        ));
    }

    /**
     * Mirrors the rank form layout. Only one mastery at a time is edited, and its category is
     * fixed.
     */
    private void buildMasteryForm() {
        CategoryMasteryDefinition cur = findSelectedMastery();
        int halfW = (formW - 8) / 2;
        int y = formY + 10;

        cmTitleBox = addEditBox(formX, y, halfW, 16, cur != null ? cur.title() : "Master");
        // This box is 28 px narrower than its column, leaving room for the accent swatch the
        // render method draws at the form's right edge.
        cmColorBox = addEditBox(formX + halfW + 8, y, halfW - 28, 16, cur != null ? String.format("#%06X", cur.accentColorRgb() & 0xFFFFFF) : "#E5C158");

        y += 30;
        cmSubBox = addEditBox(formX, y, formW, 16, cur != null ? cur.subtitle() : "");

        y += 30;
        cmIconBox = addEditBox(formX, y, formW - 26, 16, cur != null ? cur.icon() : "minecraft:nether_star");

        y += 30;
        cmCosBtnX = formX; cmCosBtnY = y; cmCosBtnW = formW;
        String cosLabel = draftMasteryCosmetic.isBlank() ? "None" : CosmeticStyle.fromId(draftMasteryCosmetic).displayName();
        this.m_142416_(new SlateActionButton(
                cmCosBtnX, cmCosBtnY, cmCosBtnW, 17,
                Component.m_237113_("Mastery Aura Unlock: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(cosLabel + "  ▼").m_130940_(ChatFormatting.AQUA)),
                b -> toggleDropdown(DropdownKind.MASTERY_COSMETIC, cmCosBtnX, cmCosBtnY + 18, cmCosBtnW)
        ));

        y += 28;
        cmCoinIdBox = addEditBox(formX, y, formW - 134, 16, cur != null ? cur.bonusCoinId() : "kubejs:gold_coin");
        cmCoinAmtBox = addEditBox(formX + formW - 126, y, 56, 16, String.valueOf(cur != null ? cur.bonusCoinAmount() : 5));
        cmXpBox = addEditBox(formX + formW - 62, y, 62, 16, String.valueOf(cur != null ? cur.bonusXp() : 300));

        int btnY = y0 + panelH - 28;
        this.m_142416_(new SlateActionButton(
                formX, btnY, 176, 18,
                Component.m_237113_(dirty ? "Save Masteries & Export*" : "Save Masteries & Export").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                b -> sendSaveAllMasteries()
        ));
        this.m_142416_(new SlateActionButton(
                formX + 182, btnY, 94, 18,
                Component.m_237113_("Apply Draft").m_130940_(ChatFormatting.AQUA),
                b -> {
                    // Stages the mastery draft locally only; sending waits for the Save Masteries
                    // button.
                    applyMasteryDraftToList();
                    statusMessage = "Mastery draft staged";
                    rebuildFormWidgets();
                }
        ));
    }

    /**
     * Clicking the button of the already-open kind closes it. Otherwise the box is sized to at
     * most seven rows: five categories give 5 * 15 + 4 = 79 px, six triggers give 94 px. It is
     * then kept inside the panel.
     */
    private void toggleDropdown(DropdownKind kind, int x, int y, int w) {
        if (openDropdown == kind) {
            openDropdown = DropdownKind.NONE;
            return;
        }
        openDropdown = kind;
        dropScroll = 0;
        dropW = w;
        int visibleRows = Math.min(DROP_MAX_ROWS, getDropdownOptions(kind).size());
        dropH = visibleRows * DROP_ROW_H + 4;
        // Shifts the box left so its right edge stays at least 8 px inside the panel.
        dropX = Math.min(x, x0 + panelW - dropW - 8);
        // If the box would pass 8 px above the panel bottom, it opens upward instead. The anchor y
        // is the button bottom, so subtracting dropH plus 18 ends it just above the button, with a
        // floor of y0 + 10.
        if (y + dropH > y0 + panelH - 8) {
            dropY = Math.max(y0 + 10, y - dropH - 18);
        } else {
            dropY = y;
        }
    }

    /**
     * Builds the option list fresh on each call. Drawing and click mapping call it separately, so
     * the order must stay deterministic for a clicked row to match the drawn row.
     */
    private List<DropdownOption> getDropdownOptions(DropdownKind kind) {
        return switch (kind) {
            case CATEGORY -> {
                List<DropdownOption> opts = new ArrayList<>();
                for (MilestoneCategory c : MilestoneCategory.values()) {
                    int col = switch (c) {
                        case DIMENSION -> 0xFF4FD1E5;
                        case BOSS      -> 0xFFFF5555;
                        case ITEM      -> 0xFFE5C158;
                        case QUEST     -> 0xFFC084FC;
                        case MISC      -> 0xFF55D688;
                    };
                    // The stored value is the enum constant name, which is what
                    // applyDropdownSelection passes to MilestoneCategory.valueOf.
                    opts.add(new DropdownOption(c.name(), c.displayLabel() + " (" + c.shortLabel() + ")", col));
                }
                yield opts;
            }
            case TRIGGER -> TRIGGER_OPTIONS;
            case RANK_COSMETIC, MASTERY_COSMETIC -> {
                List<DropdownOption> opts = new ArrayList<>();
                // An empty value stands for "no cosmetic". CosmeticStyle.NONE is skipped, so blank
                // is the only way the none choice is stored.
                opts.add(new DropdownOption("", "None (No Cosmetic)", TEXT_MUTED));
                for (CosmeticStyle st : CosmeticStyle.values()) {
                    if (st != CosmeticStyle.NONE) {
                        opts.add(new DropdownOption(st.id(), st.displayName() + " (" + st.requirementLabel() + ")", st.accentColor()));
                    }
                }
                yield opts;
            }
            // Reached only for NONE; the empty list makes the overlay draw nothing.
            default -> List.of();
        };
    }

    /**
     * Supplies the stored value the overlay compares against to highlight the current choice; null
     * cosmetic drafts count as blank.
     */
    private String getCurrentDropdownValue(DropdownKind kind) {
        return switch (kind) {
            case CATEGORY -> draftCategory.name();
            case TRIGGER -> draftTriggerType;
            case RANK_COSMETIC -> draftRankCosmetic != null ? draftRankCosmetic : "";
            case MASTERY_COSMETIC -> draftMasteryCosmetic != null ? draftMasteryCosmetic : "";
            default -> "";
        };
    }

    /**
     * Stores the picked value, marks the form dirty and closes the dropdown. It then writes the
     * whole form back into the list, because the following rebuild re-reads boxes from the list
     * and would otherwise discard typed text.
     */
    private void applyDropdownSelection(DropdownKind kind, String value) {
        switch (kind) {
            case CATEGORY -> draftCategory = MilestoneCategory.valueOf(value);
            case TRIGGER -> draftTriggerType = value;
            case RANK_COSMETIC -> draftRankCosmetic = value;
            case MASTERY_COSMETIC -> draftMasteryCosmetic = value;
            default -> { return; }
        }
        dirty = true;
        openDropdown = DropdownKind.NONE;

        if (editorTab == TAB_MILESTONES) {
            MilestoneDefinition cur = findSelectedMilestone();
            if (cur != null && idBox != null) {
                // Unparseable numbers fall back to the current record's values; for example, "abc"
                // in the points box keeps cur.points(). The id is taken raw from the box here,
                // whereas sendSaveMilestone canonicalises it.
                MilestoneDefinition updated = new MilestoneDefinition(
                        idBox.m_94155_(), nameBox.m_94155_(), draftCategory,
                        Math.max(0, parseInt(pointsBox.m_94155_(), cur.points())),
                        iconBox.m_94155_(), descBox.m_94155_(), draftTriggerType,
                        targetBox.m_94155_(), parseInt(thresholdBox.m_94155_(), cur.triggerThreshold()),
                        blessingBox.m_94155_(), stageBox.m_94155_(),
                        mCoinIdBox.m_94155_(), Math.max(0, parseInt(mCoinAmtBox.m_94155_(), cur.rewardCoinAmount())),
                        parseInt(sortBox.m_94155_(), cur.sortOrder())
                );
                // cur was taken from this list, so it is normally found. selectedMilestoneId
                // follows the typed id so findSelectedMilestone can locate the replaced entry.
                int idx = allMilestones.indexOf(cur);
                if (idx >= 0) {
                    allMilestones.set(idx, updated);
                    selectedMilestoneId = updated.id();
                }
            }
        } else if (editorTab == TAB_RANKS) {
            // Rank and mastery tabs go through their normal draft-apply path, which picks up the
            // new cosmetic draft.
            applyRankDraftToList();
        } else if (editorTab == TAB_MASTERY) {
            applyMasteryDraftToList();
        }
        rebuildFormWidgets();
    }

    /**
     * Creates a box with a 180-character limit and registers it. The initial value is applied
     * before the dirty-setting lambda is attached, so filling a fresh form does not mark it dirty.
     * A null value becomes "".
     */
    private EditBox addEditBox(int x, int y, int w, int h, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, h, Component.m_237119_());
        box.m_94199_(180);
        box.m_94144_(value != null ? value : "");
        box.m_94151_(s -> dirty = true);
        this.m_142416_(box);
        return box;
    }

    /**
     * Two-click delete. Milestones are deleted on the server and the local list changes only when
     * a sync arrives. Ranks are removed locally and need a save. On the mastery tab this method
     * does nothing.
     */
    private void handleDeleteClick() {
        if (editorTab == TAB_MILESTONES) {
            MilestoneDefinition cur = findSelectedMilestone();
            if (cur == null) return;
            if (!confirmDelete) {
                confirmDelete = true;
                rebuildFormWidgets();
            } else {
                // confirmDelete stays true here; it is cleared when onEditorSynced or a selection
                // change reloads the draft.
                RadNetwork.sendToServer(new MilestoneDeleteC2SPacket(cur.id()));
            }
        } else if (editorTab == TAB_RANKS) {
            // At least one rank must always remain, so the last one is refused before any
            // confirmation.
            if (allRanks.size() <= 1) {
                statusMessage = "Cannot delete last remaining rank";
                return;
            }
            if (!confirmDelete) {
                confirmDelete = true;
                rebuildFormWidgets();
            } else {
                // Removes at the bounded index, then bounds again. With 3 ranks and index 2
                // selected, one rank is left at index 1 and index 1 is selected.
                allRanks.remove(Mth.m_14045_(selectedRankIndex, 0, allRanks.size() - 1));
                selectedRankIndex = Mth.m_14045_(selectedRankIndex, 0, allRanks.size() - 1);
                confirmDelete = false;
                dirty = true;
                loadSelectedIntoDraft();
                rebuildFormWidgets();
            }
        }
    }

    /**
     * The id must survive MilestoneIds.canonical or nothing is sent. Bad numbers fall back to 15
     * points, threshold 0, 0 coins and sort 100. dirty is not cleared here; the following
     * onEditorSynced clears it. Returns whether the save was sent.
     */
    private boolean sendSaveMilestone(boolean testUnlock) {
        String id = MilestoneIds.canonical(idBox.m_94155_());
        if (id == null) { statusMessage = "Invalid milestone ID"; return false; }
        MilestoneDefinition def = new MilestoneDefinition(
                id, nameBox.m_94155_(), draftCategory, Math.max(0, parseInt(pointsBox.m_94155_(), 15)),
                iconBox.m_94155_(), descBox.m_94155_(), draftTriggerType, targetBox.m_94155_(),
                parseInt(thresholdBox.m_94155_(), 0), blessingBox.m_94155_(),
                stageBox.m_94155_().trim(), mCoinIdBox.m_94155_().trim(), Math.max(0, parseInt(mCoinAmtBox.m_94155_(), 0)),
                parseInt(sortBox.m_94155_(), 100)
        );
        RadNetwork.sendToServer(new MilestoneSaveC2SPacket(def, testUnlock));
        return true;
    }

    /**
     * Folds the rank form into the list, then re-sorts by minPoints and re-finds the edited entry
     * by id. For example, ranks at 0, 100 and 200 with index 0 edited to 150 become 100, 150, 200,
     * and the selection moves to index 1. The null check covers calls made before any rank form
     * was built.
     */
    private void applyRankDraftToList() {
        if (allRanks.isEmpty() || rIdBox == null) return;
        int idx = Mth.m_14045_(selectedRankIndex, 0, allRanks.size() - 1);
        RankDefinition updated = new RankDefinition(
                rIdBox.m_94155_().trim().toLowerCase(),
                rNameBox.m_94155_().trim(),
                Math.max(0, parseInt(rMinPtsBox.m_94155_(), 0)),
                parseHexRgb(rColorBox.m_94155_(), 0xE5C158),
                rIconBox.m_94155_().trim(),
                Math.max(0.0, parseDouble(rLuckBox.m_94155_(), 0.0)),
                draftRankCosmetic,
                rCoinIdBox.m_94155_().trim(),
                Math.max(0, parseInt(rCoinAmtBox.m_94155_(), 0)),
                Math.max(0, parseInt(rXpBox.m_94155_(), 0)),
                rPerkBox.m_94155_().trim()
        );
        allRanks.set(idx, updated);
        String keepId = updated.id();
        allRanks.sort(Comparator.comparingInt(RankDefinition::minPoints));
        for (int i = 0; i < allRanks.size(); i++) {
            if (allRanks.get(i).id().equals(keepId)) { selectedRankIndex = i; break; }
        }
    }

    /**
     * The category is copied from the existing entry, so the mastery order and coverage never
     * change here; unlike ranks, there is no re-sort.
     */
    private void applyMasteryDraftToList() {
        if (allMasteries.isEmpty() || cmTitleBox == null) return;
        int idx = Mth.m_14045_(selectedMasteryIndex, 0, allMasteries.size() - 1);
        CategoryMasteryDefinition old = allMasteries.get(idx);
        allMasteries.set(idx, new CategoryMasteryDefinition(
                old.category(),
                cmTitleBox.m_94155_().trim(),
                cmSubBox.m_94155_().trim(),
                cmIconBox.m_94155_().trim(),
                parseHexRgb(cmColorBox.m_94155_(), 0xE5C158),
                cmCoinIdBox.m_94155_().trim(),
                Math.max(0, parseInt(cmCoinAmtBox.m_94155_(), 0)),
                Math.max(0, parseInt(cmXpBox.m_94155_(), 0)),
                draftMasteryCosmetic
        ));
    }

    private void sendSaveAllRanks() {
        // Folds in the pending draft first, so the packet contains what the form shows.
        applyRankDraftToList();
        RadNetwork.sendToServer(new MilestoneSaveRanksC2SPacket(allRanks));
    }

    private void sendSaveAllMasteries() {
        // Applies the open form before sending, for the same reason as the rank save.
        applyMasteryDraftToList();
        RadNetwork.sendToServer(new MilestoneSaveMasteryC2SPacket(allMasteries));
    }

    private void createNewMilestone() {
        // The suffix comes from the list size; with 4 milestones the new id ends in "_5". The
        // entry is inserted at the top and exists only locally until saved.
        String base = "rad_companion:milestone_custom_" + (allMilestones.size() + 1);
        MilestoneDefinition fresh = new MilestoneDefinition(base, "New Milestone", MilestoneCategory.BOSS, 20, "minecraft:nether_star", "", "entity_kill", "", 0, "", "", "", 0, 100);
        allMilestones.add(0, fresh);
        selectedMilestoneId = fresh.id();
        dirty = true;
        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    private void duplicateMilestone() {
        MilestoneDefinition cur = findSelectedMilestone();
        if (cur == null) return;
        // The copy gets "_copy" appended to its id and sortOrder + 1, and it is inserted at the
        // top.
        String copyId = cur.id() + "_copy";
        MilestoneDefinition dup = new MilestoneDefinition(copyId, cur.name() + " (Copy)", cur.category(), cur.points(), cur.icon(), cur.description(), cur.triggerType(), cur.triggerTarget(), cur.triggerThreshold(), cur.blessingMessage(), cur.grantGameStage(), cur.rewardCoinId(), cur.rewardCoinAmount(), cur.sortOrder() + 1);
        allMilestones.add(0, dup);
        selectedMilestoneId = dup.id();
        dirty = true;
        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    private void createNewRank() {
        // Applying first keeps pending edits and leaves the list sorted, so the last entry has the
        // highest minPoints. If that is 400, the new rank starts at 500, and appending keeps the
        // list in order.
        applyRankDraftToList();
        int nextPts = allRanks.isEmpty() ? 0 : allRanks.get(allRanks.size() - 1).minPoints() + 100;
        RankDefinition fresh = new RankDefinition("rank_" + (allRanks.size() + 1), "New Rank", nextPts, 0xE5C158, "minecraft:nether_star", 0.5, "", "kubejs:gold_coin", 2, 200, "+0.50 Luck");
        allRanks.add(fresh);
        selectedRankIndex = allRanks.size() - 1;
        dirty = true;
        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    private void duplicateRank() {
        applyRankDraftToList();
        RankDefinition cur = findSelectedRank();
        if (cur == null) return;
        // The copy sits 50 points above the original but is appended at the end. For example,
        // duplicating the 0-point rank among 0, 100, 200 places a 50-point rank after 200 until
        // the next apply re-sorts the list.
        RankDefinition dup = new RankDefinition(cur.id() + "_copy", cur.name() + " II", cur.minPoints() + 50, cur.colorRgb(), cur.icon(), cur.luckBonus(), cur.cosmeticUnlockId(), cur.rewardCoinId(), cur.rewardCoinAmount(), cur.rewardXpPoints(), cur.perkSummary());
        allRanks.add(dup);
        selectedRankIndex = allRanks.size() - 1;
        dirty = true;
        loadSelectedIntoDraft();
        rebuildFormWidgets();
    }

    /**
     * A clean form runs the action at once. Otherwise the action is parked and the modal is shown;
     * the click handler later runs it or drops it.
     */
    private void guardNavigation(Runnable action) {
        if (!dirty) { action.run(); return; }
        openDropdown = DropdownKind.NONE;
        pendingNavigation = action;
        showUnsavedModal = true;
    }

    /**
     * Fills are painted back to front, each inset from the last: an offset shadow, a 1 px outer
     * line, a 1 px bevel, the slate body, then a dark inner panel 5 px in.
     */
    private void drawSlateFrame(GuiGraphics g) {
        g.m_280509_(x0 + 4, y0 + 4, x0 + panelW + 4, y0 + panelH + 4, FRAME_SHADOW);
        g.m_280509_(x0 - 3, y0 - 3, x0 + panelW + 3, y0 + panelH + 3, FRAME_OUTER);
        g.m_280509_(x0 - 2, y0 - 2, x0 + panelW + 2, y0 + panelH + 2, FRAME_BEVEL_LIGHT);
        g.m_280509_(x0, y0, x0 + panelW, y0 + panelH, FRAME_SLATE);
        g.m_280509_(x0 + 5, y0 + 5, x0 + panelW - 5, y0 + panelH - 5, FRAME_DARK);

        drawCornerRivet(g, x0 + 1, y0 + 1);
        drawCornerRivet(g, x0 + panelW - 5, y0 + 1);
        drawCornerRivet(g, x0 + 1, y0 + panelH - 5);
        drawCornerRivet(g, x0 + panelW - 5, y0 + panelH - 5);
    }

    /**
     * Three squares of 4, 3 and 2 px share a top-left corner, giving a dark-to-bright gold step.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: frame, title, status, side list, scrollbar and labels first, then
        // the widgets, then the dropdown and modal on top.
        this.m_280273_(g);
        drawSlateFrame(g);

        g.m_280614_(this.f_96547_, Component.m_237113_("MILESTONE & RANK EDITOR  ").m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true)).m_7220_(Component.m_237113_("[CREATIVE]").m_130940_(ChatFormatting.AQUA)), x0 + 12, y0 + 11, GOLD_BRIGHT, true);
        if (!statusMessage.isBlank()) {
            // The status text is cut to 210 px and placed at x0 + panelW - 242, so it ends before
            // the close button.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(statusMessage, 210), x0 + panelW - 242, y0 + 11, 0xFF55D688, false);
        }

        g.m_280509_(sideX - 1, sideY - 1, sideX + sideW + 1, sideY + sideH + 1, FRAME_OUTER);
        g.m_280509_(sideX, sideY, sideX + sideW, sideY + sideH, TRAY_BG);

        // Rows are ROW_H tall with a 2px gap between them
        int count = (editorTab == TAB_MILESTONES) ? allMilestones.size() : (editorTab == TAB_RANKS ? allRanks.size() : allMasteries.size());
        // With 20 milestones the list is 480 px tall; with sideH 258 that gives maxScroll 480 -
        // 254 = 226. The scroll is re-bounded every frame because deletes or syncs can shorten the
        // list.
        int totalH = count * 24;
        int maxScroll = Math.max(0, totalH - (sideH - 4));
        listScroll = Mth.m_14008_(listScroll, 0.0, maxScroll);

        g.m_280588_(sideX + 1, sideY + 1, sideX + sideW - 1, sideY + sideH - 1);
        int dy = sideY + 2 - (int) listScroll;

        if (editorTab == TAB_MILESTONES) {
            for (MilestoneDefinition m : allMilestones) {
                // Rows wholly outside the tray are skipped; partly visible rows are drawn and
                // trimmed by the region set just above.
                if (dy + ROW_H >= sideY && dy <= sideY + sideH) {
                    boolean sel = m.id().equals(selectedMilestoneId);
                    g.m_280509_(sideX + 2, dy, sideX + sideW - 5, dy + ROW_H, sel ? CARD_SELECTED_BORDER : CARD_BORDER);
                    g.m_280509_(sideX + 3, dy + 1, sideX + sideW - 6, dy + ROW_H - 1, sel ? CARD_SELECTED_BG : CARD_BG);
                    ItemStack icon = MilestoneClientHandler.resolveIcon(m.icon(), Items.f_42686_);
                    g.m_280480_(icon, sideX + 5, dy + 3);
                    g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(m.name(), sideW - 34), sideX + 24, dy + 7, sel ? CARD_SELECTED_TITLE : TEXT_PRIMARY, false);
                }
                dy += 24;
            }
        } else if (editorTab == TAB_RANKS) {
            for (int i = 0; i < allRanks.size(); i++) {
                RankDefinition r = allRanks.get(i);
                if (dy + ROW_H >= sideY && dy <= sideY + sideH) {
                    boolean sel = i == selectedRankIndex;
                    g.m_280509_(sideX + 2, dy, sideX + sideW - 5, dy + ROW_H, sel ? CARD_SELECTED_BORDER : CARD_BORDER);
                    g.m_280509_(sideX + 3, dy + 1, sideX + sideW - 6, dy + ROW_H - 1, sel ? CARD_SELECTED_BG : CARD_BG);
                    ItemStack icon = MilestoneClientHandler.resolveIcon(r.icon(), Items.f_42383_);
                    g.m_280480_(icon, sideX + 5, dy + 3);
                    // Rank names use the rank's own colour with full alpha added, so a stored
                    // 24-bit value is never drawn transparent.
                    g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(r.name(), sideW - 66), sideX + 24, dy + 7, 0xFF000000 | r.colorRgb(), true);
                    String pts = r.minPoints() + "p";
                    // The points tag is right-aligned by subtracting its measured width from the
                    // tray's right edge.
                    g.m_280056_(this.f_96547_, pts, sideX + sideW - 10 - this.f_96547_.m_92895_(pts), dy + 7, GOLD_BRIGHT, false);
                }
                dy += 24;
            }
        } else {
            for (int i = 0; i < allMasteries.size(); i++) {
                CategoryMasteryDefinition cm = allMasteries.get(i);
                if (dy + ROW_H >= sideY && dy <= sideY + sideH) {
                    boolean sel = i == selectedMasteryIndex;
                    g.m_280509_(sideX + 2, dy, sideX + sideW - 5, dy + ROW_H, sel ? CARD_SELECTED_BORDER : CARD_BORDER);
                    g.m_280509_(sideX + 3, dy + 1, sideX + sideW - 6, dy + ROW_H - 1, sel ? CARD_SELECTED_BG : CARD_BG);
                    ItemStack icon = MilestoneClientHandler.resolveIcon(cm.icon(), Items.f_42686_);
                    g.m_280480_(icon, sideX + 5, dy + 3);
                    g.m_280056_(this.f_96547_, cm.category().shortLabel() + " — " + this.f_96547_.m_92834_(cm.title(), sideW - 68), sideX + 24, dy + 7, 0xFF000000 | cm.accentColorRgb(), true);
                }
                dy += 24;
            }
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int sbX = sideX + sideW - 3;
            g.m_280509_(sbX, sideY + 2, sbX + 2, sideY + sideH - 2, 0xFF1F232C);
            // The thumb is proportional to the visible fraction, with a 16 px minimum. With sideH
            // 258 and totalH 480 it is 66564 / 480 = 138 px, and at full scroll its top sits at
            // sideY + 2 + 116.
            int thumbH = Math.max(16, (int) ((double) sideH * sideH / totalH));
            int thumbY = sideY + 2 + (int) (listScroll / maxScroll * (sideH - 4 - thumbH));
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, GOLD_MID);
        }

        // Labels use the same row offsets as the build*Form methods, minus the 9 or 10 px box
        // offset, so each label sits just above its box.
        int halfW = (formW - 8) / 2;
        int y = formY;
        if (editorTab == TAB_MILESTONES) {
            g.m_280056_(this.f_96547_, "Milestone ID", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Display Name", formX + halfW + 8, y, TEXT_MUTED, false);
            y += 26;
            g.m_280056_(this.f_96547_, "Points", formX + 124, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Sort", formX + 182, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Threshold (Y)", formX + 240, y, TEXT_MUTED, false);
            y += 26;
            g.m_280056_(this.f_96547_, "Icon Item ID (Live Preview)", formX, y, TEXT_MUTED, false);
            // The preview reads the icon box every frame, so it follows typing without a rebuild.
            ItemStack preview = MilestoneClientHandler.resolveIcon(iconBox != null ? iconBox.m_94155_() : "", Items.f_42686_);
            g.m_280509_(formX + formW - 20, y + 8, formX + formW, y + 28, FRAME_OUTER);
            g.m_280509_(formX + formW - 19, y + 9, formX + formW - 1, y + 27, CARD_BG);
            g.m_280480_(preview, formX + formW - 18, y + 10);
            y += 26;
            g.m_280056_(this.f_96547_, "Trigger Target (Entity / Dim / Item / Quest ID)", formX + 128, y, TEXT_MUTED, false);
            y += 26;
            g.m_280056_(this.f_96547_, "Grant GameStage (Opt)", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Vault Coin ID (Opt)", formX + 140, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Qty", formX + formW - 44, y, TEXT_MUTED, false);
            y += 26;
            g.m_280056_(this.f_96547_, "Optional Blessing Message (Gold Italic Chat)", formX, y, TEXT_MUTED, false);
            y += 26;
            g.m_280056_(this.f_96547_, "Description / Objective Hint", formX, y, TEXT_MUTED, false);
        } else if (editorTab == TAB_RANKS) {
            g.m_280056_(this.f_96547_, "Rank ID", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Rank Display Name", formX + halfW + 8, y, TEXT_MUTED, false);
            y += 30;
            g.m_280056_(this.f_96547_, "Min Points", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Color (#RRGGBB)", formX + 84, y, TEXT_MUTED, false);
            // The swatch re-parses the colour box every frame; invalid text shows the gold
            // fallback.
            int swRgb = parseHexRgb(rColorBox != null ? rColorBox.m_94155_() : "#E5C158", 0xE5C158);
            g.m_280509_(formX + 175, y + 9, formX + 195, y + 27, FRAME_OUTER);
            g.m_280509_(formX + 176, y + 10, formX + 194, y + 26, 0xFF000000 | swRgb);
            g.m_280056_(this.f_96547_, "Luck Bonus", formX + 202, y, TEXT_MUTED, false);
            y += 30;
            g.m_280056_(this.f_96547_, "Rank Icon Item ID (Live Preview)", formX, y, TEXT_MUTED, false);
            ItemStack preview = MilestoneClientHandler.resolveIcon(rIconBox != null ? rIconBox.m_94155_() : "", Items.f_42383_);
            g.m_280509_(formX + formW - 20, y + 9, formX + formW, y + 29, FRAME_OUTER);
            g.m_280509_(formX + formW - 19, y + 10, formX + formW - 1, y + 28, CARD_BG);
            g.m_280480_(preview, formX + formW - 18, y + 11);
            y += 30;
            g.m_280056_(this.f_96547_, "Rank Cosmetic Unlock", formX, y, TEXT_MUTED, false);
            y += 28;
            g.m_280056_(this.f_96547_, "Reward Coin ID", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Coins", formX + formW - 126, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "XP Pts", formX + formW - 62, y, TEXT_MUTED, false);
            y += 28;
            g.m_280056_(this.f_96547_, "Perk Summary (Shown on Timeline Detail Card)", formX, y, TEXT_MUTED, false);
        } else {
            g.m_280056_(this.f_96547_, "Mastery Badge Title", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Accent (#RRGGBB)", formX + halfW + 8, y, TEXT_MUTED, false);
            int swRgb = parseHexRgb(cmColorBox != null ? cmColorBox.m_94155_() : "#E5C158", 0xE5C158);
            g.m_280509_(formX + formW - 20, y + 9, formX + formW, y + 27, FRAME_OUTER);
            g.m_280509_(formX + formW - 19, y + 10, formX + formW - 1, y + 26, 0xFF000000 | swRgb);
            y += 30;
            g.m_280056_(this.f_96547_, "Mastery Subtitle", formX, y, TEXT_MUTED, false);
            y += 30;
            g.m_280056_(this.f_96547_, "Badge Icon Item ID (Live Preview)", formX, y, TEXT_MUTED, false);
            ItemStack preview = MilestoneClientHandler.resolveIcon(cmIconBox != null ? cmIconBox.m_94155_() : "", Items.f_42686_);
            g.m_280509_(formX + formW - 20, y + 9, formX + formW, y + 29, FRAME_OUTER);
            g.m_280509_(formX + formW - 19, y + 10, formX + formW - 1, y + 28, CARD_BG);
            g.m_280480_(preview, formX + formW - 18, y + 11);
            y += 30;
            g.m_280056_(this.f_96547_, "Optional Mastery Cosmetic Aura", formX, y, TEXT_MUTED, false);
            y += 28;
            g.m_280056_(this.f_96547_, "Bonus Vault Coin ID", formX, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Coins", formX + formW - 126, y, TEXT_MUTED, false);
            g.m_280056_(this.f_96547_, "Bonus XP", formX + formW - 62, y, TEXT_MUTED, false);
        }

        // While the modal or a dropdown is open, the widgets get -1 mouse coordinates, so nothing
        // underneath shows hover.
        super.m_88315_(g, (showUnsavedModal || openDropdown != DropdownKind.NONE) ? -1 : mouseX, (showUnsavedModal || openDropdown != DropdownKind.NONE) ? -1 : mouseY, partialTick);

        // The dropdown is hidden whenever the modal is up, matching the click handler, which gives
        // the modal priority.
        if (!showUnsavedModal && openDropdown != DropdownKind.NONE) {
            renderDropdownOverlay(g, mouseX, mouseY);
        }
        if (showUnsavedModal) {
            renderUnsavedChangesModal(g, mouseX, mouseY);
        }
    }

    /**
     * Draws the open dropdown raised by 260 on the third axis between the pose push and pop, so it
     * lies over the widgets. The row geometry here must match the click mapping in m_6375_.
     */
    private void renderDropdownOverlay(GuiGraphics g, int mouseX, int mouseY) {
        List<DropdownOption> opts = getDropdownOptions(openDropdown);
        if (opts.isEmpty()) return;
        String currentVal = getCurrentDropdownValue(openDropdown);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 260.0F);

        g.m_280509_(dropX - 2, dropY - 2, dropX + dropW + 2, dropY + dropH + 2, FRAME_OUTER);
        g.m_280509_(dropX - 1, dropY - 1, dropX + dropW + 1, dropY + dropH + 1, GOLD_BRIGHT);
        g.m_280509_(dropX, dropY, dropX + dropW, dropY + dropH, 0xFF14171F);

        int viewH = dropH - 4;
        int totalH = opts.size() * DROP_ROW_H;
        int maxScroll = Math.max(0, totalH - viewH);
        dropScroll = Mth.m_14008_(dropScroll, 0.0, maxScroll);

        g.m_280588_(dropX + 1, dropY + 2, dropX + dropW - 1, dropY + dropH - 2);
        // Rows start 2 px inside the box and are shifted up by the scroll offset.
        int ry = dropY + 2 - (int) Math.round(dropScroll);
        for (DropdownOption opt : opts) {
            if (ry + DROP_ROW_H >= dropY + 2 && ry <= dropY + dropH - 2) {
                boolean selected = opt.value().equals(currentVal);
                // The hover rectangle's top is clamped to the visible area, so a row scrolled
                // partly above the box cannot light up from outside it.
                boolean hovered = inRect(mouseX, mouseY, dropX + 1, Math.max(dropY + 2, ry), dropW - 6, DROP_ROW_H);

                // Hover takes precedence over the selected highlight, both for the background and
                // for the text colour.
                if (hovered) {
                    g.m_280509_(dropX + 1, ry, dropX + dropW - 4, ry + DROP_ROW_H, CARD_SELECTED_BG);
                } else if (selected) {
                    g.m_280509_(dropX + 1, ry, dropX + dropW - 4, ry + DROP_ROW_H, FRAME_SLATE);
                }

                g.m_280509_(dropX + 4, ry + 3, dropX + 7, ry + DROP_ROW_H - 3, opt.swatchColor());
                int txtCol = hovered ? CARD_SELECTED_TITLE : (selected ? GOLD_BRIGHT : TEXT_PRIMARY);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(opt.label(), dropW - 18), dropX + 11, ry + 3, txtCol, false);
            }
            ry += DROP_ROW_H;
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int sbX = dropX + dropW - 3;
            g.m_280509_(sbX, dropY + 2, sbX + 2, dropY + dropH - 2, 0xFF1F232C);
            // Same proportional thumb as the side list, but with a 12 px minimum.
            int thumbH = Math.max(12, (int) ((double) viewH * viewH / totalH));
            int thumbY = dropY + 2 + (int) (dropScroll / maxScroll * (viewH - thumbH));
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, GOLD_MID);
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Drawn at depth 400, above the dropdown's 260. The 248x88 size and the three button
     * rectangles are repeated in m_6375_, so any change must be made in both places. On an 800x500
     * screen the box starts at 276,206 and the buttons at y 267.
     */
    private void renderUnsavedChangesModal(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB8000000);
        int mw = 248;
        int mh = 88;
        int mx = (this.f_96543_ - mw) / 2;
        int my = (this.f_96544_ - mh) / 2;

        g.m_280509_(mx - 3, my - 3, mx + mw + 3, my + mh + 3, FRAME_OUTER);
        g.m_280509_(mx - 2, my - 2, mx + mw + 2, my + mh + 2, GOLD_BRIGHT);
        g.m_280509_(mx, my, mx + mw, my + mh, FRAME_DARK);

        g.m_280653_(this.f_96547_, Component.m_237113_("Unsaved Changes").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), mx + mw / 2, my + 11, GOLD_BRIGHT);
        g.m_280137_(this.f_96547_, "Save changes before switching?", mx + mw / 2, my + 29, TEXT_PRIMARY);

        int btnY = my + mh - 27;
        drawModalButton(g, mx + 12, btnY, 84, 18, "Save & Go", 0xFF1E4D32, 0xFF286944, GOLD_BRIGHT, mouseX, mouseY);
        drawModalButton(g, mx + 102, btnY, 66, 18, "Discard", 0xFF5C1E22, 0xFF7D2A2F, 0xFFFF7777, mouseX, mouseY);
        drawModalButton(g, mx + 174, btnY, 62, 18, "Cancel", CARD_BG, 0xFF2B313E, TEXT_PRIMARY, mouseX, mouseY);

        g.m_280168_().m_85849_();
    }

    /**
     * Hover is taken from the raw mouse position, so modal buttons highlight even though the
     * widgets underneath get -1 coordinates.
     */
    private void drawModalButton(GuiGraphics g, int x, int y, int w, int h, String label, int bg, int hoverBg, int textCol, int mx, int my) {
        boolean hov = inRect(mx, my, x, y, w, h);
        g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, hov ? GOLD_BRIGHT : GOLD_DARK);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, hov ? hoverBg : bg);
        g.m_280137_(this.f_96547_, label, x + w / 2, y + (h - 8) / 2, textCol);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (showUnsavedModal) {
            if (button == 0) {
                int mw = 248;
                int mh = 88;
                int mx = (this.f_96543_ - mw) / 2;
                int my = (this.f_96544_ - mh) / 2;
                int btnY = my + mh - 27;

                if (inRect(mouseX, mouseY, mx + 12, btnY, 84, 18)) {
                    // Saves the current tab, clears dirty and runs the parked action at once,
                    // without waiting for the server's reply.
                    Runnable action = pendingNavigation;
                    showUnsavedModal = false;
                    pendingNavigation = null;
                    // A milestone id that sendSaveMilestone refuses sends nothing, so the draft
                    // stays, still dirty, and the navigation is dropped.
                    if (editorTab == TAB_MILESTONES) {
                        if (!sendSaveMilestone(false)) return true;
                    } else if (editorTab == TAB_RANKS) sendSaveAllRanks();
                    else sendSaveAllMasteries();
                    dirty = false;
                    if (action != null) action.run();
                    return true;
                }
                if (inRect(mouseX, mouseY, mx + 102, btnY, 66, 18)) {
                    // Drops unsaved box edits by clearing dirty and running the parked action
                    // without any save.
                    Runnable action = pendingNavigation;
                    showUnsavedModal = false;
                    pendingNavigation = null;
                    dirty = false;
                    if (action != null) action.run();
                    return true;
                }
                if (inRect(mouseX, mouseY, mx + 174, btnY, 62, 18)) {
                    showUnsavedModal = false;
                    pendingNavigation = null;
                    return true;
                }
            }
            // Any other click, including other mouse buttons, is consumed so nothing behind the
            // modal reacts.
            return true;
        }

        if (openDropdown != DropdownKind.NONE && button == 0) {
            if (inRect(mouseX, mouseY, dropX, dropY, dropW, dropH)) {
                List<DropdownOption> opts = getDropdownOptions(openDropdown);
                // Maps the click to a row. For example, mouseY = dropY + 40 with dropScroll 15
                // gives (38 + 15) / 15 = 3, the fourth option.
                int idx = (int) ((mouseY - (dropY + 2) + dropScroll) / DROP_ROW_H);
                if (idx >= 0 && idx < opts.size()) {
                    applyDropdownSelection(openDropdown, opts.get(idx).value());
                }
                return true;
            }
            // A click outside the open dropdown only closes it and is consumed, so it never
            // reaches the widget underneath.
            openDropdown = DropdownKind.NONE;
            return true;
        }

        // Widgets get the click before the list, so boxes and buttons beside the tray are not
        // treated as list clicks.
        if (super.m_6375_(mouseX, mouseY, button)) return true;

        if (button == 0 && inRect(mouseX, mouseY, sideX + 1, sideY + 1, sideW - 2, sideH - 2)) {
            // Each 24 px stride covers a 22 px card and a 2 px gap, so a click in the gap selects
            // the row above it.
            int idx = (int) ((mouseY - (sideY + 2) + listScroll) / 24.0);
            if (editorTab == TAB_MILESTONES && idx >= 0 && idx < allMilestones.size()) {
                String nextId = allMilestones.get(idx).id();
                // Switching milestones is guarded because unsaved box text would be lost. Ranks
                // and masteries instead fold the draft into the list first, keeping the edit
                // locally without a prompt.
                guardNavigation(() -> {
                    selectedMilestoneId = nextId;
                    dirty = false;
                    loadSelectedIntoDraft();
                    rebuildFormWidgets();
                });
                return true;
            } else if (editorTab == TAB_RANKS && idx >= 0 && idx < allRanks.size()) {
                RankDefinition clicked = allRanks.get(idx);
                applyRankDraftToList();
                int next = allRanks.indexOf(clicked);
                if (next >= 0) selectedRankIndex = next;
                loadSelectedIntoDraft();
                rebuildFormWidgets();
                return true;
            } else if (editorTab == TAB_MASTERY && idx >= 0 && idx < allMasteries.size()) {
                applyMasteryDraftToList();
                selectedMasteryIndex = idx;
                loadSelectedIntoDraft();
                rebuildFormWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The modal blocks wheel input entirely.
        if (showUnsavedModal) return true;
        if (openDropdown != DropdownKind.NONE && inRect(mouseX, mouseY, dropX, dropY, dropW, dropH)) {
            int totalH = getDropdownOptions(openDropdown).size() * DROP_ROW_H;
            int maxScroll = Math.max(0, totalH - (dropH - 4));
            // One wheel notch moves the dropdown by one 15 px row.
            if (maxScroll > 0) dropScroll = Mth.m_14008_(dropScroll - delta * DROP_ROW_H, 0.0, maxScroll);
            return true;
        }
        if (inRect(mouseX, mouseY, sideX, sideY, sideW, sideH)) {
            int count = (editorTab == TAB_MILESTONES) ? allMilestones.size() : (editorTab == TAB_RANKS ? allRanks.size() : allMasteries.size());
            int totalH = count * 24;
            int maxScroll = Math.max(0, totalH - (sideH - 4));
            if (maxScroll > 0) {
                // One wheel notch moves the side list 18 px. The event is consumed only when the
                // list can scroll; otherwise it passes to super.
                listScroll = Mth.m_14008_(listScroll - delta * 18.0, 0.0, maxScroll);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // Escape is handled in m_7933_ so unsaved changes can be guarded
    @Override
    public boolean m_6913_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 backs out one layer per press: it cancels the modal as the Cancel button would,
        // otherwise closes the dropdown, otherwise asks to close through guardNavigation.
        if (keyCode == 256) {
            if (showUnsavedModal) { showUnsavedModal = false; pendingNavigation = null; return true; }
            if (openDropdown != DropdownKind.NONE) { openDropdown = DropdownKind.NONE; return true; }
            guardNavigation(this::m_7379_);
            return true;
        }
        // While the modal is shown, all other keys are consumed so the boxes behind it cannot be
        // edited.
        if (showUnsavedModal) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Half-open bounds: a point on the right or bottom edge is outside, so adjacent rectangles
     * never both match.
     */
    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static int parseInt(String raw, int fallback) {
        // Trims before parsing. Any failure, including null input, returns the fallback. Negative
        // results pass through, and callers wrap them in Math.max(0, ...) where needed.
        try { return Integer.parseInt(raw.trim()); } catch (Exception e) { return fallback; }
    }

    private static double parseDouble(String raw, double fallback) {
        try { return Double.parseDouble(raw.trim()); } catch (Exception e) { return fallback; }
    }

    /**
     * Strips every '#', parses as base 16 and keeps the low 24 bits: "#FF8800" gives 0xFF8800 and
     * "#12" gives 0x000012. An eight-digit value such as "FFE5C158" overflows int parsing and
     * returns the fallback.
     */
    private static int parseHexRgb(String raw, int fallback) {
        if (raw == null) return fallback;
        String clean = raw.trim().replace("#", "");
        try { return Integer.parseInt(clean, 16) & 0xFFFFFF; } catch (Exception e) { return fallback; }
    }

    @Override
    public boolean m_7043_() { return false; }
}
