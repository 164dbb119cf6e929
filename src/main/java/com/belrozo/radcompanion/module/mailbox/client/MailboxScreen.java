/*
 * Shows a two-page book screen that lists mail or codex entries on the left and the selected
 * entry's text on the right, built from the snapshot held by MailboxClientState. Every data change
 * goes through rebuildData, which turns the snapshot into filtered DisplayRow objects and keeps or
 * resets the selection. After that, rebuildWidgetsForTab recreates the tab, filter and action
 * buttons for the new selection. The layout method sets the pixel geometry that scrolling, click
 * hit tests and drawing all read, so it must run before any focus or scroll step. Read, claim,
 * delete and archive-wing actions are sent to the server as packets, and the screen redraws when a
 * later snapshot arrives through onSnapshotUpdated.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.EntryState;
import com.belrozo.radcompanion.module.mailbox.data.ItemRewardFactory;
import com.belrozo.radcompanion.module.mailbox.data.MailReward;
import com.belrozo.radcompanion.module.mailbox.data.MailboxSnapshot;
import com.belrozo.radcompanion.module.mailbox.data.MailboxTextFormatter;
import com.belrozo.radcompanion.module.mailbox.network.MailboxActionC2SPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The Post Office &amp; Lore Codex UI, drawn as an open pixel-art book.
 * <p>
 * The left page lists mail or codex entries; the right parchment page shows the
 * selected entry. Marking read, claiming, deleting and opening an archive wing
 * are sent to the server as {@link MailboxActionC2SPacket}s.
 * </p>
 * <p>
 * The screen rebuilds its data model from {@link MailboxClientState} every time a
 * fresh snapshot arrives, so the list updates while the book is open.
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public class MailboxScreen extends Screen {

    // --- Book palette -------------------------------------------------------------
    private static final int FRAME_OUTER   = 0xFF101218;
    /**
     * Frame colours are ARGB with full alpha; drawBookFrame paints the outer, bevel, slate and
     * inner layers in that order, so each later rectangle sits on top of the earlier one.
     */
    private static final int FRAME_BEVEL_LIGHT = 0xFF3F4657;
    private static final int FRAME_SLATE   = 0xFF282D38;
    private static final int FRAME_DARK    = 0xFF191C24;
    private static final int SPINE_DARK    = 0xFF12141B;
    private static final int SPINE_MID     = 0xFF232731;
    private static final int GOLD_BRIGHT   = 0xFFE5C158;
    private static final int GOLD_MID      = 0xFFC59B38;
    private static final int GOLD_DARK     = 0xFF6B521A;

    // Left index page (cool slate)
    private static final int CARD_BORDER        = 0xFF0E1016;
    private static final int CARD_BG            = 0xFF21252E;
    private static final int CARD_BG_ALT        = 0xFF1C2028;
    private static final int CARD_HOVER         = 0xFF2B313E;
    private static final int CARD_SELECTED_BORDER = 0xFF4FD1E5;
    private static final int CARD_SELECTED_BG   = 0xFF1A4F5C;
    private static final int CARD_SELECTED_TITLE = 0xFF72F2FF;

    // Right parchment page (warm ivory)
    private static final int LEATHER_RECESS     = 0xFF332418;
    private static final int PARCHMENT_BORDER   = 0xFF5E472D;
    private static final int PARCHMENT_EDGE     = 0xFFDCC8A0;
    private static final int PARCHMENT_BG       = 0xFFEFE0BE;
    private static final int PARCHMENT_STAIN    = 0xFFE5D2AA;

    // Ink
    private static final int INK_PRIMARY        = 0xFF231A12;
    private static final int INK_MUTED          = 0xFF5E4B36;
    private static final int INK_RULE           = 0xFFB89E74;

    /**
     * Pixel height of one list row. Click hit tests, wheel bounds, scrollListToIndex and card
     * drawing all use it; cards are drawn 3 px shorter so that a gap shows between rows.
     */
    private static final int ROW_H = 32;

    /**
     * Mail-only list filters, shown as three pill buttons in declaration order; label is the
     * button text.
     */
    private enum MailFilter {
        ALL("All"), UNREAD("Unread"), REWARDS("Rewards");
        final String label;
        MailFilter(String label) { this.label = label; }
    }

    private EntryKind activeTab;
    private MailFilter mailFilter = MailFilter.ALL;
    /**
     * 0 shows every era; 1 to 3 keep only definitions whose era() equals the value. Codex
     * definitions with any other era appear only under 0.
     */
    private int codexEraFilter = 0; // 0=All, 1-3 = Era
    private String selectedId = null;
    /**
     * Entry id handed to the constructor; the first layout pass consumes it and then clears it to
     * "" so it is applied once.
     */
    private String pendingFocusId = "";
    /**
     * True until the first layout pass. Later passes keep the current selection and do not
     * refocus.
     */
    private boolean autoFocusOnInit = true;
    /**
     * Pixel offset of the list viewport; rendering bounds it to the range 0 to (rows * ROW_H -
     * listH).
     */
    private double listScroll = 0;
    /**
     * Pixel offset of the reader body; it is reset to 0 whenever the selection changes, and its
     * upper bound is applied only while drawing the page.
     */
    private double readerScroll = 0;
    /**
     * Rows currently listed, in display order. The row index times ROW_H gives each row's vertical
     * offset.
     */
    private final List<DisplayRow> currentRows = new ArrayList<>();
    /**
     * Both maps are refilled from the snapshot on every rebuildData; hasAnyClaimableMail reads
     * mailDefMap, so it relies on rebuildData having run first.
     */
    private final Map<String, com.belrozo.radcompanion.module.mailbox.data.EntryDefinition> mailDefMap = new HashMap<>();
    private final Map<String, com.belrozo.radcompanion.module.mailbox.data.EntryState> codexStateMap = new HashMap<>();

    /**
     * Layout rectangles set by the layout method. With f_96543_=640 and f_96544_=360 they come out
     * as bookW 560, bookH 324, bookX 40, bookY 26, leftW 205, rightX 267 and rightW 321.
     */
    private int bookX, bookY, bookW, bookH;
    private int leftX, leftY, leftW, leftH;
    private int rightX, rightY, rightW, rightH;
    private int listTopY, listH;
    private int pageTopY, pageH;

    public MailboxScreen(EntryKind initialTab) {
        // Opens with no focus target; the blank id makes the first layout fall back to codex
        // auto-focus or to a plain rebuild.
        this(initialTab, "");
    }

    /** Opens with an optional entry id to focus. */
    public MailboxScreen(EntryKind initialTab, String focusEntryId) {
        super(Component.m_237113_("Post Office & Lore Codex"));
        // A null tab falls back to MAIL and a null focus id to "", so later code can call isBlank
        // without a null check.
        this.activeTab = initialTab != null ? initialTab : EntryKind.MAIL;
        this.pendingFocusId = focusEntryId != null ? focusEntryId : "";
    }

    /** Rebuild live data when the snapshot updates while the screen is open. */
    public void onSnapshotUpdated(EntryKind requestedTab) {
        // Passes a blank focus id, so the two-argument overload decides between codex auto-focus
        // and a plain rebuild.
        onSnapshotUpdated(requestedTab, "");
    }

    /** Rebuild live data + optionally focus/highlight an entry when a new one arrives. */
    public void onSnapshotUpdated(EntryKind requestedTab, String focusEntryId) {
        // A null tab keeps the current tab. In that case a blank focus id leads to a plain rebuild
        // even when the codex is showing, because the auto-focus branch checks requestedTab and
        // not activeTab.
        if (requestedTab != null) {
            this.activeTab = requestedTab;
        }
        // A non-blank id is selected and marked read if it is still unread. applyFocusEntry calls
        // rebuildData itself, so no branch rebuilds twice.
        if (focusEntryId != null && !focusEntryId.isBlank()) {
            applyFocusEntry(focusEntryId, true);
        } else if (requestedTab == EntryKind.CODEX) {
            applyAutoCodexFocus();
        } else {
            rebuildData();
        }
        // Widgets are recreated last because the claim, delete and archive buttons depend on the
        // selection that the branch above just set.
        rebuildWidgetsForTab();
    }

    @Override
    protected void m_7856_() {
        // Book spread centered on screen; the tabs sit just above it.
        bookW = Math.min(this.f_96543_ - 28, 560);
        bookH = Math.min(this.f_96544_ - 36, 332);
        bookX = (this.f_96543_ - bookW) / 2;
        bookY = (this.f_96544_ - bookH) / 2 + 8;

        leftX  = bookX + 12;
        leftY  = bookY + 14;
        // For bookW 560, (560 - 34) * 0.39 = 205.14, which truncates to 205.
        leftW  = (int) ((bookW - 34) * 0.39);
        leftH  = bookH - 26;

        rightX = leftX + leftW + 10;
        rightY = leftY;
        // The right page fills whatever the left page and the 10 px spine gap leave, ending 12 px
        // inside the book edge.
        rightW = bookX + bookW - 12 - rightX;
        rightH = leftH;

        // 22 px under the left page top leaves room for the 17 px filter pills; listH subtracts
        // that and the space for the footer and Claim All row.
        listTopY = leftY + 22;
        listH    = leftH - 46;
        pageTopY = rightY + 2;
        pageH    = rightH - 34;

        // Only the first pass applies the pending focus or codex auto-focus. Later passes just
        // rebuild data, so the existing selection stays if its row still exists.
        if (this.autoFocusOnInit) {
            this.autoFocusOnInit = false;
            if (!pendingFocusId.isBlank()) {
                // The target is copied and the field cleared before focusing, so the id cannot be
                // applied a second time.
                String target = pendingFocusId;
                pendingFocusId = "";
                applyFocusEntry(target, true);
            } else if (this.activeTab == EntryKind.CODEX) {
                applyAutoCodexFocus();
            } else {
                rebuildData();
            }
        } else {
            rebuildData();
        }
        rebuildWidgetsForTab();
    }

    // --- Auto-focus helpers -----------------------------------------------------

    private void applyAutoCodexFocus() {
        String recentUnread = findMostRecentCodexId(true);
        String target = recentUnread != null ? recentUnread : findMostRecentCodexId(false);
        if (target != null && !target.isBlank()) {
            applyFocusEntry(target, false);
        } else {
            rebuildData();
        }
    }

    /** @param unreadOnly when true, only considers entries with {@code read == false}. */
    private String findMostRecentCodexId(boolean unreadOnly) {
        // Returns the id of the codex state with the largest receivedAt, or null when nothing
        // qualifies. Because the comparison is strict, the first of several equal timestamps in
        // snapshot order wins.
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        EntryState best = null;
        for (EntryState st : snap.codexStates()) {
            if (unreadOnly && st.read()) continue;
            if (best == null || st.receivedAt() > best.receivedAt()) {
                best = st;
            }
        }
        return best != null ? best.id() : null;
    }

    /**
     * Resets the active tab's filter so the entry is visible, selects it, scrolls the
     * list into view and optionally marks it read.
     */
    private void applyFocusEntry(String entryId, boolean markReadIfUnread) {
        // The filter is reset before rebuilding so the target row can be in currentRows. If the id
        // is not among the codex definitions, the era filter is left as it was.
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        if (activeTab == EntryKind.CODEX) {
            for (EntryDefinition def : snap.codexDefinitions()) {
                if (def.id().equals(entryId)) {
                    // Make sure era filter doesn't hide the entry we're focusing.
                    if (def.era() >= 1 && def.era() <= 3) {
                        this.codexEraFilter = def.era();
                    } else {
                        this.codexEraFilter = 0;
                    }
                    break;
                }
            }
        } else {
            this.mailFilter = MailFilter.ALL;
        }

        // If the id is still not listed after this rebuild, the loop below finds nothing and the
        // selection stays as rebuildData chose it.
        rebuildData();

        for (int i = 0; i < currentRows.size(); i++) {
            DisplayRow row = currentRows.get(i);
            if (row.id().equals(entryId)) {
                this.selectedId = entryId;
                this.readerScroll = 0;
                scrollListToIndex(i);
                // Only unlocked rows with an unread state send MARK_READ. Mail rows always qualify
                // once unread; locked codex rows have a null state and never do.
                if (markReadIfUnread && row.unlocked() && row.state() != null && !row.state().read()) {
                    RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.MARK_READ, entryId));
                }
                return;
            }
        }
    }

    /**
     * Scrolls the list the least amount needed to bring the row fully into view. Example: 10 rows
     * make totalH 320; with listH 230, maxScroll is 90. For index 8 the row spans 256 to 288,
     * which is below 0 + 230, so listScroll becomes 288 - 230 = 58.
     */
    private void scrollListToIndex(int index) {
        int totalH = currentRows.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - listH);
        // When every row fits, the list stays at offset 0 whatever index is asked for.
        if (maxScroll <= 0) {
            listScroll = 0;
            return;
        }
        int rowTop = index * ROW_H;
        int rowBottom = rowTop + ROW_H;
        if (rowTop < listScroll) {
            listScroll = Mth.m_14008_(rowTop, 0.0, maxScroll);
        } else if (rowBottom > listScroll + listH) {
            listScroll = Mth.m_14008_(rowBottom - listH, 0.0, maxScroll);
        }
    }

    /**
     * Turns the current snapshot into display rows for the active tab and filter. Mail rows follow
     * snapshot mailStates order and are always unlocked. Codex rows follow definition order, and a
     * definition with no state shows as locked.
     */
    private void rebuildData() {
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        mailDefMap.clear();
        for (EntryDefinition def : snap.mailDefinitions()) {
            mailDefMap.put(def.id(), def);
        }
        codexStateMap.clear();
        for (EntryState st : snap.codexStates()) {
            codexStateMap.put(st.id(), st);
        }

        currentRows.clear();
        if (activeTab == EntryKind.MAIL) {
            for (EntryState st : snap.mailStates()) {
                // Mail states that are deleted, or that have no matching definition, are never
                // listed, whatever the filter.
                if (st.deleted()) continue;
                EntryDefinition def = mailDefMap.get(st.id());
                if (def == null) continue;
                if (mailFilter == MailFilter.UNREAD && st.read()) continue;
                // The Rewards filter keeps only letters that have rewards and are not yet claimed,
                // the same test hasAnyClaimableMail uses.
                if (mailFilter == MailFilter.REWARDS && (st.claimed() || def.rewards().isEmpty())) continue;
                currentRows.add(new DisplayRow(st.id(), def, st, true));
            }
        } else {
            for (EntryDefinition def : snap.codexDefinitions()) {
                if (codexEraFilter > 0 && def.era() != codexEraFilter) continue;
                com.belrozo.radcompanion.module.mailbox.data.EntryState st = codexStateMap.get(def.id());
                currentRows.add(new DisplayRow(def.id(), def, st, st != null));
            }
        }

        // The selection survives a rebuild only while its id is still listed; otherwise it moves
        // to the first row, or to null for an empty list, and the reader scroll returns to the
        // top.
        boolean found = false;
        for (DisplayRow row : currentRows) {
            if (row.id().equals(selectedId)) { found = true; break; }
        }
        if (!found) {
            selectedId = currentRows.isEmpty() ? null : currentRows.get(0).id();
            readerScroll = 0;
        }
    }

    private void rebuildWidgetsForTab() {
        // Widgets are added fresh on every call, so this runs after each data or selection change
        // instead of updating existing buttons.
        this.m_169413_();
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        int unreadMail = MailboxClientState.getUnreadMailCount();
        int unreadCodex = MailboxClientState.getUnreadCodexCount();

        // --- Top bar: tabs + close X ---
        int tabY = bookY - 18;
        Component mailTabLbl = Component.m_237113_("Post Office" + (unreadMail > 0 ? " [" + unreadMail + "]" : ""))
                .m_130940_(activeTab == EntryKind.MAIL ? ChatFormatting.GOLD : ChatFormatting.GRAY);
        Component codexTabLbl = Component.m_237113_("Lore Codex" + (unreadCodex > 0 ? " [!]" : ""))
                .m_130940_(activeTab == EntryKind.CODEX ? ChatFormatting.GOLD : ChatFormatting.GRAY);
        this.m_142416_(Button.m_253074_(mailTabLbl, b -> switchTab(EntryKind.MAIL))
                .m_252987_(bookX + 16, tabY, 108, 17).m_253136_());
        this.m_142416_(Button.m_253074_(codexTabLbl, b -> switchTab(EntryKind.CODEX))
                .m_252987_(bookX + 128, tabY, 108, 17).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("X").m_130940_(ChatFormatting.GRAY), b -> this.m_7379_())
                .m_252987_(bookX + bookW - 22, tabY, 18, 17).m_253136_());

        if (activeTab == EntryKind.MAIL) {
            // Mail filters
            int pillW = (leftW - 4) / 3;
            MailFilter[] filters = MailFilter.values();
            for (int i = 0; i < filters.length; i++) {
                final MailFilter f = filters[i];
                Component lbl = Component.m_237113_(f.label).m_130940_(mailFilter == f ? ChatFormatting.GOLD : ChatFormatting.GRAY);
                // A filter click resets the list scroll and rebuilds both the rows and the
                // widgets, so the pill colours and the action bar follow the new selection.
                this.m_142416_(Button.m_253074_(lbl, b -> {
                    mailFilter = f;
                    listScroll = 0;
                    rebuildData();
                    rebuildWidgetsForTab();
                }).m_252987_(leftX + i * (pillW + 2), leftY, pillW, 17).m_253136_());
            }

            boolean anyClaimable = hasAnyClaimableMail();
            // Claim All sends an empty id, and its enabled flag comes from hasAnyClaimableMail
            // over every non-deleted mail, not just the filtered rows.
            Button claimAllBtn = this.m_142416_(Button.m_253074_(
                    Component.m_237113_("Claim All").m_130940_(anyClaimable ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY),
                    b -> RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.CLAIM_ALL, "")))
                    .m_252987_(leftX + leftW - 62, leftY + leftH - 20, 62, 18).m_253136_());
            claimAllBtn.f_93623_ = anyClaimable;
        } else {
            // Codex era filters
            String[] eraLabels = { "All", "Era I", "Era II", "Era III" };
            // Four era pills: (205 - 6) / 4 = 49 px each, 2 px apart. The pill index is the
            // codexEraFilter value, so "All" maps to 0.
            int pillW = (leftW - 6) / 4;
            for (int i = 0; i < eraLabels.length; i++) {
                final int eraIdx = i;
                Component lbl = Component.m_237113_(eraLabels[i]).m_130940_(codexEraFilter == eraIdx ? ChatFormatting.GOLD : ChatFormatting.GRAY);
                this.m_142416_(Button.m_253074_(lbl, b -> {
                    codexEraFilter = eraIdx;
                    listScroll = 0;
                    rebuildData();
                    rebuildWidgetsForTab();
                }).m_252987_(leftX + i * (pillW + 2), leftY, pillW, 17).m_253136_());
            }
        }

        // Reader actions
        DisplayRow selected = getSelectedRow();
        int barY = rightY + rightH - 22;
        if (activeTab == EntryKind.MAIL && selected != null) {
            // Mail rows always carry a non-null state, so state() here cannot be null. The button
            // reads "No Rewards", "Claimed" or "Claim Reward" in that order of precedence.
            boolean hasRewards = !selected.def().rewards().isEmpty();
            boolean canClaim = hasRewards && !selected.state().claimed();
            String claimText = !hasRewards ? "No Rewards" : selected.state().claimed() ? "Claimed" : "Claim Reward";
            // The id is captured now, so the button keeps acting on this letter even if the
            // selection changes before it is pressed.
            String targetId = selected.id();

            Button claimBtn = this.m_142416_(Button.m_253074_(
                    Component.m_237113_(claimText).m_130940_(canClaim ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                    b -> RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.CLAIM_REWARD, targetId)))
                    .m_252987_(rightX, barY, 86, 18).m_253136_());
            claimBtn.f_93623_ = canClaim;

            // Delete is enabled only once nothing is left to claim: the reward is claimed or the
            // letter has no rewards.
            boolean canDelete = selected.state().claimed() || !hasRewards;
            Button deleteBtn = this.m_142416_(Button.m_253074_(
                    Component.m_237113_("Delete").m_130940_(canDelete ? ChatFormatting.RED : ChatFormatting.DARK_GRAY),
                    b -> RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.DELETE, targetId)))
                    .m_252987_(rightX + rightW - 52, barY, 52, 18).m_253136_());
            deleteBtn.f_93623_ = canDelete;
        } else if (activeTab == EntryKind.CODEX && selected != null && selected.unlocked()
                && snap.sanctumEnabled() && !selected.def().archiveWing().isBlank()) {
            String targetId = selected.id();
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("View Archive Wing").m_130940_(ChatFormatting.GOLD),
                    b -> {
                        // The packet is sent before m_7379_, the same call the X button makes.
                        RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.OPEN_ARCHIVE_WING, targetId));
                        this.m_7379_();
                    })
                    .m_252987_(rightX, barY, 108, 18).m_253136_());
        }
    }

    private void switchTab(EntryKind tab) {
        // Clicking the tab already shown does nothing, so its scroll and selection stay as they
        // are.
        if (activeTab == tab) return;
        activeTab = tab;
        // Clearing the selection lets the codex auto-focus or rebuildData choose the first row for
        // the new tab.
        selectedId = null;
        listScroll = 0;
        readerScroll = 0;
        if (tab == EntryKind.CODEX) {
            applyAutoCodexFocus();
        } else {
            rebuildData();
        }
        rebuildWidgetsForTab();
    }

    /**
     * Returns null when nothing is selected or the selected id is not among the current rows.
     */
    private DisplayRow getSelectedRow() {
        if (selectedId == null) return null;
        for (DisplayRow row : currentRows) {
            if (row.id().equals(selectedId)) return row;
        }
        return null;
    }

    /**
     * Scans all mail states, ignoring the list filter; it uses mailDefMap as last filled by
     * rebuildData.
     */
    private boolean hasAnyClaimableMail() {
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        for (EntryState st : snap.mailStates()) {
            if (st.deleted() || st.claimed()) continue;
            EntryDefinition def = mailDefMap.get(st.id());
            if (def != null && !def.rewards().isEmpty()) return true;
        }
        return false;
    }

    // --- Input ------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left-button clicks inside the list viewport map to a row index. Example: a click 40 px
        // below listTopY with listScroll 58 gives (40 + 58) / 32 = 3, the fourth row.
        if (button == 0 && mouseX >= leftX && mouseX <= leftX + leftW && mouseY >= listTopY && mouseY <= listTopY + listH) {
            int relY = (int) (mouseY - listTopY + listScroll);
            int idx = relY / ROW_H;
            if (idx >= 0 && idx < currentRows.size()) {
                DisplayRow clicked = currentRows.get(idx);
                selectedId = clicked.id();
                readerScroll = 0;
                // Locked codex rows can still be selected to show the undiscovered page, but they
                // never send MARK_READ.
                if (clicked.unlocked() && clicked.state() != null && !clicked.state().read()) {
                    RadNetwork.sendToServer(new MailboxActionC2SPacket(MailboxActionC2SPacket.Action.MARK_READ, clicked.id()));
                }
                // Widgets are rebuilt so the action bar reflects the newly selected row; the row
                // data itself is left as it was until the next snapshot.
                rebuildWidgetsForTab();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel input over the list moves it 22 px per unit of delta, bounded to the same
        // maxScroll the renderer uses.
        if (mouseX >= leftX && mouseX <= leftX + leftW && mouseY >= listTopY && mouseY <= listTopY + listH) {
            int totalH = currentRows.size() * ROW_H;
            int maxScroll = Math.max(0, totalH - listH);
            listScroll = Mth.m_14008_(listScroll - delta * 22, 0, maxScroll);
            return true;
        }
        if (mouseX >= rightX && mouseX <= rightX + rightW && mouseY >= pageTopY && mouseY <= pageTopY + pageH) {
            // Over the reader only the lower bound is applied here; the body's real height is
            // known only while drawing, and renderRightParchmentPage applies the upper bound.
            readerScroll = Math.max(0, readerScroll - delta * 18);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: frame first, then both pages, then the widgets through super so
        // the buttons appear above the pages.
        m_280273_(g);

        drawBookFrame(g);
        renderLeftIndexPage(g, mouseX, mouseY);
        renderRightParchmentPage(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // --- Brass-framed book spread ------------------------------------------------

    private void drawBookFrame(GuiGraphics g) {
        // Soft drop shadow
        g.m_280509_(bookX + 4, bookY + 4, bookX + bookW + 4, bookY + bookH + 4, 0x88000000);
        // Outer dark frame
        g.m_280509_(bookX - 3, bookY - 3, bookX + bookW + 3, bookY + bookH + 3, FRAME_OUTER);
        // Bevel ring
        g.m_280509_(bookX - 2, bookY - 2, bookX + bookW + 2, bookY + bookH + 2, FRAME_BEVEL_LIGHT);
        // Slate face
        g.m_280509_(bookX, bookY, bookX + bookW, bookY + bookH, FRAME_SLATE);
        // Inner panel
        g.m_280509_(bookX + 5, bookY + 5, bookX + bookW - 5, bookY + bookH - 5, FRAME_DARK);

        // Gold corner rivets
        drawCornerRivet(g, bookX + 1, bookY + 1);
        drawCornerRivet(g, bookX + bookW - 5, bookY + 1);
        drawCornerRivet(g, bookX + 1, bookY + bookH - 5);
        drawCornerRivet(g, bookX + bookW - 5, bookY + bookH - 5);

        // Recessed central spine
        int spineX = leftX + leftW + 3;
        g.m_280509_(spineX, bookY + 5, spineX + 4, bookY + bookH - 5, SPINE_DARK);
        g.m_280509_(spineX + 1, bookY + 6, spineX + 3, bookY + bookH - 6, SPINE_MID);

        // Decorative clasp brads at top/bottom of spine
        g.m_280509_(spineX - 1, bookY + 24, spineX + 5, bookY + 27, GOLD_DARK);
        g.m_280509_(spineX - 1, bookY + bookH - 27, spineX + 5, bookY + bookH - 24, GOLD_DARK);

        // Title plaque beside the tabs, only drawn when it fits before the close button
        int plaqueW = 132;
        int plaqueH = 20;
        // The plaque aims just right of centre but is pushed to at least bookX + 242, past the
        // codex tab that ends at bookX + 236. It is drawn only if it ends before bookX + bookW -
        // 26, left of the close button. With bookW 400 it is pushed to 282 and ends at 414, which
        // is not less than 414, so it is skipped.
        int plaqueX = bookX + (bookW - plaqueW) / 2 + 40;
        int plaqueY = bookY - 19;
        if (plaqueX < bookX + 242) {
            plaqueX = bookX + 242;
        }
        if (plaqueX + plaqueW < bookX + bookW - 26) {
            g.m_280509_(plaqueX - 1, plaqueY - 1, plaqueX + plaqueW + 1, plaqueY + plaqueH + 1, FRAME_OUTER);
            g.m_280509_(plaqueX, plaqueY, plaqueX + plaqueW, plaqueY + plaqueH, GOLD_DARK);
            g.m_280509_(plaqueX + 1, plaqueY + 1, plaqueX + plaqueW - 1, plaqueY + plaqueH - 1, FRAME_SLATE);
            ItemStack crest = new ItemStack(activeTab == EntryKind.CODEX ? Items.f_42690_ : Items.f_42614_);
            g.m_280480_(crest, plaqueX + 6, plaqueY + 2);
            String title = activeTab == EntryKind.CODEX ? "Lore Codex" : "Post Office";
            g.m_280056_(this.f_96547_, title, plaqueX + 26, plaqueY + 6, GOLD_BRIGHT, true);
        }
    }

    /**
     * Three nested squares of 4, 3 and 2 px, all anchored at the top-left corner, give a stepped
     * gold highlight.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    // --- Left side: index page (mail/codex list) ---------------------------------

    private void renderLeftIndexPage(GuiGraphics g, int mouseX, int mouseY) {
        // Inset sheet with hairline border
        g.m_280509_(leftX - 1, listTopY - 1, leftX + leftW + 1, listTopY + listH + 1, FRAME_OUTER);
        g.m_280509_(leftX, listTopY, leftX + leftW, listTopY + listH, 0xFF13161C);

        int totalH = currentRows.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - listH);
        listScroll = Mth.m_14008_(listScroll, 0, maxScroll);

        // Paired with m_280618_ after the row loop; both calls must stay matched around the row
        // drawing.
        g.m_280588_(leftX, listTopY, leftX + leftW, listTopY + listH);
        if (currentRows.isEmpty()) {
            String emptyMsg = activeTab == EntryKind.MAIL ? "Inbox is empty." : "No codex entries.";
            g.m_280137_(this.f_96547_, emptyMsg, leftX + leftW / 2, listTopY + listH / 2 - 4, 0xFF777C86);
        } else {
            int curY = listTopY - (int) Math.round(listScroll);
            for (int i = 0; i < currentRows.size(); i++) {
                DisplayRow row = currentRows.get(i);
                // Rows entirely above or below the viewport are skipped; curY still advances, so
                // the later rows keep their positions.
                if (curY + ROW_H >= listTopY && curY <= listTopY + listH) {
                    boolean selected = row.id().equals(selectedId);
                    // The hover band is the part of the row inside the viewport, so a row that is
                    // partly scrolled out cannot be hovered from the filter pills or the footer.
                    boolean hovered = mouseX >= leftX && mouseX < leftX + leftW && mouseY >= Math.max(listTopY, curY) && mouseY < Math.min(listTopY + listH, curY + ROW_H);

                    int cardX = leftX + 2;
                    int cardY = curY + 2;
                    int cardW = leftW - 6;
                    int cardH = ROW_H - 3;

                    int borderCol = selected ? CARD_SELECTED_BORDER : CARD_BORDER;
                    // Fill priority is selected, then hovered, then alternating by row index.
                    int fillCol = selected ? CARD_SELECTED_BG : (hovered ? CARD_HOVER : (i % 2 == 0 ? CARD_BG : CARD_BG_ALT));
                    g.m_280509_(cardX, cardY, cardX + cardW, cardY + cardH, borderCol);
                    g.m_280509_(cardX + 1, cardY + 1, cardX + cardW - 1, cardY + cardH - 1, fillCol);

                    // Locked rows show a fixed item. Unlocked rows resolve their own icon, with a
                    // different fallback item for each tab.
                    ItemStack icon = row.unlocked()
                            ? ItemRewardFactory.resolveIcon(row.def().icon(), activeTab == EntryKind.CODEX ? Items.f_42614_ : Items.f_42516_)
                            : new ItemStack(Items.f_42025_);
                    g.m_280480_(icon, cardX + 4, cardY + 6);

                    int textX = cardX + 24;
                    boolean showNewBadge = activeTab == EntryKind.CODEX && row.unlocked()
                            && row.state() != null && !row.state().read();
                    // Reserve room for the status glyph (and the NEW badge for codex)
                    int badgeReserve = showNewBadge ? 28 : 14;
                    int maxTextW = cardW - 24 - badgeReserve;
                    if (row.unlocked()) {
                        String title = this.f_96547_.m_92834_(MailboxTextFormatter.strip(row.def().title()), maxTextW);
                        int titleCol = selected
                                ? CARD_SELECTED_TITLE
                                : (row.state() != null && !row.state().read() ? 0xFFFFF5D6 : 0xFFE6E1D8);
                        g.m_280056_(this.f_96547_, title, textX, cardY + 5, titleCol, true);

                        String sub = activeTab == EntryKind.MAIL
                                ? row.def().sender()
                                : (row.def().era() > 0 ? "Era " + romanEra(row.def().era()) : "Lore");
                        // The mail subtitle is the sender, coloured by voiceColor; codex rows show
                        // their era or "Lore".
                        int subCol = selected ? 0xFFB8EBF2 : (activeTab == EntryKind.MAIL ? voiceColor(row.def().voice()) : 0xFF9AA1AD);
                        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(sub, maxTextW), textX, cardY + 16, subCol, false);

                        int glyphX = cardX + cardW - 12;
                        if (activeTab == EntryKind.MAIL && row.state() != null) {
                            // Mail glyph priority: an unclaimed reward shows ▲, else unread shows
                            // ●, else ✓.
                            if (!row.state().claimed() && !row.def().rewards().isEmpty()) {
                                g.m_280056_(this.f_96547_, "▲", glyphX, cardY + 9, 0xFFFF6B4A, true);
                            } else if (!row.state().read()) {
                                g.m_280056_(this.f_96547_, "●", glyphX, cardY + 9, 0xFF55D688, true);
                            } else {
                                g.m_280056_(this.f_96547_, "✓", glyphX, cardY + 9, GOLD_BRIGHT, true);
                            }
                        } else if (showNewBadge) {
                            String badge = "NEW";
                            // The badge width follows the text width plus 6 px padding and is
                            // right-aligned 3 px inside the card.
                            int bw = this.f_96547_.m_92895_(badge) + 6;
                            int bx = cardX + cardW - bw - 3;
                            int by = cardY + 8;
                            g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 12, GOLD_DARK);
                            g.m_280509_(bx, by, bx + bw, by + 11, GOLD_BRIGHT);
                            g.m_280056_(this.f_96547_, badge, bx + 3, by + 2, 0xFF181A1F, false);
                        } else {
                            g.m_280056_(this.f_96547_, "✓", glyphX, cardY + 9, GOLD_BRIGHT, true);
                        }
                    } else {
                        g.m_280056_(this.f_96547_, "???", textX, cardY + 5, 0xFF7B818E, false);
                        String eraLabel = row.def().era() > 0 ? "Era " + romanEra(row.def().era()) + " • Locked" : "Locked";
                        g.m_280056_(this.f_96547_, eraLabel, textX, cardY + 16, 0xFF565B66, false);
                    }
                }
                curY += ROW_H;
            }
        }
        g.m_280618_();

        // Minimal scrollbar
        if (maxScroll > 0) {
            int barX = leftX + leftW - 3;
            // The thumb height is listH in proportion to totalH, at least 18 px. Example: listH
            // 230 and totalH 320 give 165; at listScroll 58 of 90 the thumb starts (58 / 90) * 65
            // = 41 px down.
            int thumbH = Math.max(18, (int) ((double) listH * listH / totalH));
            int thumbY = listTopY + (int) ((listScroll / maxScroll) * (listH - thumbH));
            g.m_280509_(barX, listTopY, barX + 2, listTopY + listH, 0xFF1F232C);
            g.m_280509_(barX, thumbY, barX + 2, thumbY + thumbH, GOLD_MID);
        }

        // Terse index footer
        int footerY = leftY + leftH - 15;
        if (activeTab == EntryKind.MAIL) {
            int unread = MailboxClientState.getUnreadMailCount();
            // The total counts every non-deleted mail state in the snapshot, not only the rows
            // that pass the current filter.
            int total = (int) MailboxClientState.getSnapshot().mailStates().stream().filter(st -> !st.deleted()).count();
            if (unread > 0) {
                g.m_280056_(this.f_96547_, "NEW ", leftX + 2, footerY, GOLD_BRIGHT, true);
                g.m_280056_(this.f_96547_, unread + " / " + total, leftX + 26, footerY, 0xFFB8BFC9, false);
            } else {
                g.m_280056_(this.f_96547_, total + " LETTERS", leftX + 2, footerY, 0xFF9AA1AD, false);
            }
        } else {
            // Unlocked is the number of codex states and total is the number of codex definitions,
            // shown as "unlocked / total UNLOCKED".
            int unlocked = MailboxClientState.getSnapshot().codexStates().size();
            int total = MailboxClientState.getSnapshot().codexDefinitions().size();
            String prefix = MailboxClientState.getUnreadCodexCount() > 0 ? "NEW " : "";
            int x = leftX + 2;
            if (!prefix.isEmpty()) {
                g.m_280056_(this.f_96547_, prefix, x, footerY, GOLD_BRIGHT, true);
                // The codex count starts right after the measured width of the NEW prefix, so the
                // two pieces do not overlap.
                x += this.f_96547_.m_92895_(prefix);
            }
            g.m_280056_(this.f_96547_, unlocked + " / " + total + " UNLOCKED", x, footerY, GOLD_BRIGHT, true);
        }
    }

    // --- Right side: parchment reading page ---------------------------------------

    private void renderRightParchmentPage(GuiGraphics g, int mouseX, int mouseY) {
        // Leather recess behind the sheet
        g.m_280509_(rightX - 1, pageTopY - 1, rightX + rightW + 1, pageTopY + pageH + 1, FRAME_OUTER);
        g.m_280509_(rightX, pageTopY, rightX + rightW, pageTopY + pageH, LEATHER_RECESS);

        // Parchment sheet
        g.m_280509_(rightX + 3, pageTopY + 3, rightX + rightW - 3, pageTopY + pageH - 3, PARCHMENT_BORDER);
        g.m_280509_(rightX + 5, pageTopY + 5, rightX + rightW - 5, pageTopY + pageH - 5, PARCHMENT_EDGE);
        g.m_280509_(rightX + 7, pageTopY + 7, rightX + rightW - 7, pageTopY + pageH - 7, PARCHMENT_BG);

        // Gentle corner aging stains
        g.m_280509_(rightX + 7, pageTopY + 7, rightX + 18, pageTopY + 14, PARCHMENT_STAIN);
        g.m_280509_(rightX + rightW - 18, pageTopY + pageH - 16, rightX + rightW - 7, pageTopY + pageH - 7, PARCHMENT_STAIN);

        // Edge notches
        g.m_280509_(rightX + 5, pageTopY + 32, rightX + 7, pageTopY + 38, PARCHMENT_BORDER);
        g.m_280509_(rightX + rightW - 7, pageTopY + pageH - 42, rightX + rightW - 5, pageTopY + pageH - 35, PARCHMENT_BORDER);

        DisplayRow selected = getSelectedRow();
        if (selected == null) {
            String msg = activeTab == EntryKind.MAIL ? "Select a letter to read." : "Select a Codex entry.";
            g.m_280137_(this.f_96547_, msg, rightX + rightW / 2, pageTopY + pageH / 2 - 4, INK_MUTED);
            return;
        }

        // Locked codex entries show only the undiscovered notice; their title and body are never
        // drawn.
        if (!selected.unlocked()) {
            g.m_280137_(this.f_96547_, "UNDISCOVERED LORE", rightX + rightW / 2, pageTopY + pageH / 2 - 10, INK_PRIMARY);
            g.m_280137_(this.f_96547_, "Explore the world to uncover this entry.", rightX + rightW / 2, pageTopY + pageH / 2 + 4, INK_MUTED);
            return;
        }

        EntryDefinition def = selected.def();
        int padX = rightX + 14;
        int textW = rightW - 32;
        int curY = pageTopY + 14;

        // Centered, rich-text-aware letterhead title
        Component titleComp = MailboxTextFormatter.parse(def.title());
        // The title width is capped at textW so centring never starts left of rightX + 16, even
        // for a long title.
        int titleW = Math.min(textW, this.f_96547_.m_92852_(titleComp));
        int titleX = rightX + (rightW - titleW) / 2;
        g.m_280614_(this.f_96547_, titleComp, titleX, curY, INK_PRIMARY, false); // false = drop shadow off for parchment
        curY += 12;

        String meta = def.sender() + (def.era() > 0 ? " • Era " + romanEra(def.era()) : "");
        String clippedMeta = this.f_96547_.m_92834_(meta, textW);
        // Centring uses the clipped text's width, so a shortened sender line stays centred.
        int metaX = rightX + (rightW - this.f_96547_.m_92895_(clippedMeta)) / 2;
        g.m_280056_(this.f_96547_, clippedMeta, metaX, curY, INK_MUTED, false);
        curY += 11;

        g.m_280509_(padX + 6, curY, rightX + rightW - 20, curY + 1, INK_RULE);
        curY += 7;

        // Scrollable letter body
        int bodyTop = curY;
        // The body runs to 12 px above the sheet bottom, with a minimum view height of 20 px on
        // very short pages.
        int bodyBottom = pageTopY + pageH - 12;
        int bodyViewH = Math.max(20, bodyBottom - bodyTop);

        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (String paragraph : def.body()) {
            // An empty paragraph becomes one blank line; other paragraphs are parsed for rich text
            // and wrapped to textW, so each can produce several lines.
            if (paragraph.isEmpty()) {
                wrapped.add(FormattedCharSequence.f_13691_);
            } else {
                wrapped.addAll(this.f_96547_.m_92923_(MailboxTextFormatter.parse(paragraph), textW));
            }
        }

        int lineH = 10;
        // Every wrapped line is 10 px. Example: 30 lines with a 200 px view give maxScroll 100,
        // which caps the readerScroll that the wheel raised.
        int contentH = wrapped.size() * lineH;
        int maxScroll = Math.max(0, contentH - bodyViewH);
        readerScroll = Mth.m_14008_(readerScroll, 0, maxScroll);

        // Paired with m_280618_ below; lines that fall outside the body band are skipped anyway,
        // just as list rows are.
        g.m_280588_(padX, bodyTop, rightX + rightW - 12, bodyBottom);
        int lineY = bodyTop - (int) Math.round(readerScroll);
        for (FormattedCharSequence line : wrapped) {
            if (lineY + lineH >= bodyTop && lineY <= bodyBottom) {
                g.m_280649_(this.f_96547_, line, padX, lineY, INK_PRIMARY, false);
            }
            lineY += lineH;
        }
        g.m_280618_();

        // Minimal parchment scrollbar
        if (maxScroll > 0) {
            int barX = rightX + rightW - 11;
            // Same proportional thumb as the list, with a 16 px minimum, placed between bodyTop
            // and bodyBottom.
            int thumbH = Math.max(16, (int) ((double) bodyViewH * bodyViewH / contentH));
            int thumbY = bodyTop + (int) ((readerScroll / maxScroll) * (bodyViewH - thumbH));
            g.m_280509_(barX, bodyTop, barX + 2, bodyBottom, PARCHMENT_EDGE);
            g.m_280509_(barX, thumbY, barX + 2, thumbY + thumbH, PARCHMENT_BORDER);
        }

        // Reading-bar controls (actual buttons are widgets drawn by super.render)
        int barY = rightY + rightH - 22;
        if (activeTab == EntryKind.MAIL) {
            // Reward slots begin 6 px after the 86 px claim button and step 22 px apart. The loop
            // stops before any slot would reach within 58 px of the right edge, where Delete sits;
            // with rightW 321 that allows 7 slots.
            int rx = rightX + 92;
            for (MailReward reward : def.rewards()) {
                if (rx + 18 > rightX + rightW - 58) break;
                ItemStack icon = rewardIcon(reward);
                g.m_280509_(rx - 1, barY - 1, rx + 19, barY + 19, FRAME_OUTER);
                g.m_280509_(rx, barY, rx + 18, barY + 18, CARD_BG);
                g.m_280480_(icon, rx + 1, barY + 1);
                // Counts are drawn only above 1, so a single reward shows a bare icon.
                if (reward.amount() > 1) {
                    g.m_280302_(this.f_96547_, icon, rx + 1, barY + 1, String.valueOf(reward.amount()));
                }
                if (mouseX >= rx && mouseX < rx + 18 && mouseY >= barY && mouseY < barY + 18) {
                    g.m_280557_(this.f_96547_, rewardTooltip(reward, icon), mouseX, mouseY);
                }
                rx += 22;
            }
        } else {
            boolean hasArchiveBtn = MailboxClientState.getSnapshot().sanctumEnabled() && !def.archiveWing().isBlank();
            // When the archive button (108 px wide at rightX) is present, the relic and discovery
            // text start 6 px after it.
            int infoX = hasArchiveBtn ? (rightX + 114) : (rightX + 2);
            if (!def.relicIcon().isBlank()) {
                ItemStack relic = ItemRewardFactory.resolveIcon(def.relicIcon(), Items.f_42686_);
                g.m_280509_(infoX - 1, barY - 1, infoX + 19, barY + 19, FRAME_OUTER);
                g.m_280509_(infoX, barY, infoX + 18, barY + 18, CARD_BG);
                g.m_280480_(relic, infoX + 1, barY + 1);
                if (mouseX >= infoX && mouseX < infoX + 18 && mouseY >= barY && mouseY < barY + 18) {
                    String label = def.relicLabel().isBlank() ? "Archive Relic" : def.relicLabel();
                    g.m_280557_(this.f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.GOLD), mouseX, mouseY);
                }
                infoX += 24;
            }
            String disc = def.discoveredAt().isBlank() ? "Discovered in the Realm" : "Discovered: " + def.discoveredAt();
            // The discovery text is clipped to the remaining width, but never to less than 40 px.
            int maxW = Math.max(40, rightX + rightW - 4 - infoX);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(disc, maxW), infoX, barY + 5, 0xFFB8BFC9, false);
        }
    }

    // --- Helpers ------------------------------------------------------------------

    /**
     * Looks up an entry definition by id in the current snapshot, independent of the
     * tab or filter the book is showing. Codex definitions are searched first, then mail.
     */
    private static EntryDefinition findSnapshotDefinition(String entryId) {
        // A null or blank id returns null without reading the snapshot; an id present in both
        // lists resolves to the codex definition.
        if (entryId == null || entryId.isBlank()) return null;
        MailboxSnapshot snap = MailboxClientState.getSnapshot();
        for (EntryDefinition def : snap.codexDefinitions()) {
            if (def.id().equals(entryId)) return def;
        }
        for (EntryDefinition def : snap.mailDefinitions()) {
            if (def.id().equals(entryId)) return def;
        }
        return null;
    }

    /**
     * Maps a reward's type string to an icon: items and vault coins resolve their target,
     * unlock_entry borrows the linked entry's icon, and unknown types get a fixed fallback item.
     */
    private static ItemStack rewardIcon(MailReward reward) {
        return switch (reward.type()) {
            case "item", "vault_coin" -> ItemRewardFactory.resolveIcon(reward.target(), Items.f_42587_);
            case "xp_points" -> new ItemStack(Items.f_42612_);
            case "command" -> new ItemStack(Items.f_42116_);
            case "unlock_entry" -> {
                EntryDefinition linked = findSnapshotDefinition(reward.target());
                yield linked != null && !linked.icon().isBlank()
                        ? ItemRewardFactory.resolveIcon(linked.icon(), Items.f_42614_)
                        : new ItemStack(Items.f_42614_);
            }
            default -> new ItemStack(Items.f_42009_);
        };
    }

    private static Component rewardTooltip(MailReward reward, ItemStack icon) {
        // The tooltip text follows the same type strings as rewardIcon; an unknown type shows just
        // "Reward".
        return switch (reward.type()) {
            case "item" -> Component.m_237113_(reward.amount() + "x ").m_7220_(icon.m_41786_());
            case "vault_coin" -> Component.m_237113_("+" + reward.amount() + " Vault Coin (").m_7220_(icon.m_41786_()).m_130946_(")")
                    .m_130940_(ChatFormatting.GOLD);
            case "xp_points" -> Component.m_237113_("+" + reward.amount() + " XP Points").m_130940_(ChatFormatting.GREEN);
            case "command" -> Component.m_237113_("Special Unlock / Progression Reward").m_130940_(ChatFormatting.AQUA);
            case "unlock_entry" -> {
                EntryDefinition linked = findSnapshotDefinition(reward.target());
                // The raw target id is shown when the linked entry is missing, has a blank title,
                // or has the title "???".
                String label = linked != null && !linked.title().isBlank() && !"???".equals(linked.title())
                        ? MailboxTextFormatter.strip(linked.title())
                        : reward.target();
                yield Component.m_237113_("Unlocks: " + label).m_130940_(ChatFormatting.GOLD);
            }
            default -> Component.m_237113_("Reward");
        };
    }

    private static int voiceColor(String voice) {
        // A null voice must be handled before the switch, because switching on a null String
        // throws NullPointerException.
        if (voice == null) return 0xFF9AA1AD;
        return switch (voice) {
            case "caretaker" -> 0xFFD3AF37;
            case "guild" -> 0xFFB0B7C3;
            case "red_merchant" -> 0xFFE05252;
            case "goblin" -> 0xFFB5D445;
            case "bee_union" -> 0xFFF5C542;
            case "arborist" -> 0xFF7FB069;
            case "cartographer" -> 0xFF6EC1E4;
            case "scholar" -> 0xFFC084FC;
            case "trade_league" -> 0xFF55C77A;
            default -> 0xFF9AA1AD;
        };
    }

    /**
     * Eras 1 to 3 become roman numerals and any other value prints as a number, for example 4
     * gives "4"; callers only pass eras above 0.
     */
    private static String romanEra(int era) {
        return switch (era) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(era);
        };
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * One listed entry. Mail rows are always unlocked with a non-null state; codex rows are
     * unlocked only when a state exists, and state is null otherwise.
     */
    private record DisplayRow(String id, EntryDefinition def, EntryState state, boolean unlocked) {
    }
}
