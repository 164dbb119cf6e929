/*
 * Client-side editor for mailbox letters and codex entries: a sidebar lists the entries the server
 * sent, a tabbed form edits one draft, and saves or deletes go back to the server as packets. The
 * draft lives in plain fields, mostly strings that are parsed only at save time. Every edit that
 * changes layout calls rebuildTabWidgets, which discards all widgets and recreates them from those
 * fields, so widgets never hold the real state. Input handlers test the overlays first
 * (unsaved-changes modal, dropdowns, snippet menu, pickers) and consume the click before it
 * reaches the form, and the render pass draws those overlays last in the same priority. Server
 * replies arrive through onEditorEntriesSynced, which replaces the entry list and then reloads or
 * resets the draft.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.ItemRewardFactory;
import com.belrozo.radcompanion.module.mailbox.data.MailReward;
import com.belrozo.radcompanion.module.mailbox.data.MailboxTextFormatter;
import com.belrozo.radcompanion.module.mailbox.data.TriggerDefinition;
import com.belrozo.radcompanion.module.mailbox.network.MailboxDeleteEntryC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxSaveEntryC2SPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Everything the user edits is held in fields of this class rather than in widgets.
 * loadFromDefinition, resetToNewTemplate and duplicateCurrentEntry write the draft in bulk, and
 * dirty tracks whether it differs from what was last loaded or saved.
 */
@OnlyIn(Dist.CLIENT)
public class MailboxEditorScreen extends Screen {
    /**
     * Frame colours layer the panel from the outside in (OUTER, BEVEL, SLATE, DARK). GOLD_* mark
     * headers, borders and hover, and PARCHMENT_*, INK_PRIMARY and INK_MUTED are used only by the
     * body preview.
     */
    private static final int FRAME_OUTER = -15724008;
    private static final int FRAME_BEVEL = -12630441;
    private static final int FRAME_SLATE = -14144200;
    private static final int FRAME_DARK  = -15131612;
    private static final int GOLD_BRIGHT = -1719976;
    private static final int GOLD_MID    = -3826888;
    private static final int GOLD_DARK   = -9743846;
    private static final int PARCHMENT_BORDER = -10598611;
    private static final int PARCHMENT_BG     = -1056578;
    private static final int INK_PRIMARY   = -14476782;
    private static final int INK_MUTED     = -10597578;

    /**
     * Row heights double as hit-test divisors. Click and scroll handlers turn a mouse y into an
     * index by dividing by the same constant the render loop steps by, so changing only one side
     * misaligns clicks.
     */
    private static final int SIDEBAR_ROW_H = 18;
    private static final int FOLLOWUP_ROW_H = 14;
    private static final int PICKER_ROW_H = 15;
    /**
     * Sets the fixed picker height in toggleEntryPicker: 7 × 15 + 22 = 127 px for entry lists and
     * 7 × 18 + 22 = 148 px for the item grid, where the 22 covers the search strip.
     */
    private static final int PICKER_MAX_VISIBLE = 7;
    private static final int ITEM_CELL = 18;

    /**
     * Declaration order is the tab-button order. Each button's pixel width comes from a switch in
     * rebuildTabWidgets, so a new constant also needs a case there and in the build and render
     * switches.
     */
    private enum EditorTab {
        DETAILS("1. Details"),
        BODY("2. Body & Format"),
        TRIGGER_REWARDS("3. Trigger & Rewards"),
        GRAPH("4. Graph");

        final String label;
        EditorTab(String label) { this.label = label; }
    }

    private enum BrowserFilter {
        ALL("All"), MAIL("Mail"), CODEX("Codex");
        final String label;
        BrowserFilter(String l) { this.label = l; }
    }

    /**
     * At most one picker is open at a time, and NONE means closed. PREREQ and REWARD_UNLOCK list
     * entries, the ITEM_* modes show a registry item grid, and the mode decides which field a pick
     * writes in m_6375_.
     */
    private enum PickerMode {
        NONE, PREREQ, REWARD_UNLOCK,
        ITEM_REWARD, ITEM_ICON, ITEM_RELIC;

        /**
         * Chooses the grid layout, cell size and pick path for the item modes; every other mode
         * uses the entry list.
         */
        boolean isItem() {
            return this == ITEM_REWARD || this == ITEM_ICON || this == ITEM_RELIC;
        }
    }

    /**
     * Self-contained dropdown, built fresh by each rebuildTabWidgets pass. selected is fixed at
     * construction, so a pick never updates this instance. onPick writes the owning field and, in
     * every caller here, triggers a rebuild that replaces the dropdown with one showing the new
     * selection.
     */
    private final class Dropdown {
        final int x, y, w, h;
        final String prefix;
        final List<String> options;
        final int selected;
        final IntConsumer onPick;
        boolean open;

        Dropdown(int x, int y, int w, int h, String prefix,
                 List<String> options, int selected, IntConsumer onPick) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.prefix = prefix; this.options = options;
            this.selected = selected; this.onPick = onPick;
        }

        /**
         * Full list height is one 14 px row per option, so 4 options give 56 px.
         */
        int listH() { return options.size() * DROP_ITEM_H; }

        // Opens upward when the list would run past the bottom of the panel
        int listTop() {
            // With y = 300, h = 18 and 4 options, below = 319. If the panel bottom minus 4 is 336,
            // then 319 + 56 overflows, so the list starts at max(boxY + 4, 300 - 1 - 56) = 243 and
            // ends just above the header.
            int below = y + h + 1;
            return (below + listH() > boxY + boxH - 4) ? Math.max(boxY + 4, y - 1 - listH()) : below;
        }

        void renderHeader(GuiGraphics g, int mx, int my) {
            // Hover highlighting is off while any overlay is open, including this or another
            // dropdown's list, so headers beneath an open list do not light up.
            boolean hov = !anyOverlayOpen() && inRect(mx, my, x, y, w, h);
            g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, hov || open ? GOLD_BRIGHT : FRAME_OUTER);
            g.m_280509_(x, y, x + w, y + h, hov ? -13880768 : -14736595);
            // A selected index outside the options shows '?' instead of throwing.
            String label = prefix + (selected >= 0 && selected < options.size() ? options.get(selected) : "?");
            g.m_280056_(f_96547_, f_96547_.m_92834_(label, w - 18), x + 5, y + (h - 8) / 2, -856863, false);
            g.m_280056_(f_96547_, open ? "\u25B2" : "\u25BC", x + w - 11, y + (h - 8) / 2, GOLD_BRIGHT, false);
        }

        void renderList(GuiGraphics g, int mx, int my) {
            if (!open) return;
            int top = listTop();
            // The list is drawn with the m_280168_ stack pushed and offset by 300 in its third
            // coordinate, the same offset the pickers and trigger list use, and it is restored at
            // the end.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 300);
            g.m_280509_(x - 1, top - 1, x + w + 1, top + listH() + 1, GOLD_MID);
            g.m_280509_(x, top, x + w, top + listH(), -15394784);
            for (int i = 0; i < options.size(); i++) {
                int iy = top + i * DROP_ITEM_H;
                boolean hov = inRect(mx, my, x, iy, w, DROP_ITEM_H);
                if (hov) g.m_280509_(x, iy, x + w, iy + DROP_ITEM_H, -15052964);
                else if (i == selected) g.m_280509_(x, iy, x + w, iy + DROP_ITEM_H, FRAME_SLATE);
                int col = hov ? -9243905 : (i == selected ? GOLD_BRIGHT : -2566706);
                g.m_280056_(f_96547_, f_96547_.m_92834_(options.get(i), w - 8), x + 5, iy + 3, col, false);
            }
            g.m_280168_().m_85849_();
        }

        /**
         * An open list consumes every click: it closes first, then reports a pick only for a row
         * other than the current selection. A click on a closed header closes every other
         * dropdown, the trigger list and any picker before opening, so only one overlay is open at
         * a time. Returns false only when the click missed a closed dropdown.
         */
        boolean click(double mx, double my) {
            if (open) {
                int top = listTop();
                open = false;
                if (inRect(mx, my, x, top, w, listH())) {
                    // Row from the offset into the list: top = 100 and my = 131 give 31 / 14 = 2,
                    // the third option.
                    int idx = (int) ((my - top) / DROP_ITEM_H);
                    if (idx >= 0 && idx < options.size() && idx != selected) onPick.accept(idx);
                }
                return true;
            }
            if (inRect(mx, my, x, y, w, h)) {
                for (Dropdown d : dropdowns) d.open = false;
                dropdownOpen = false;
                pickerMode = PickerMode.NONE;
                open = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Emptied and refilled on every rebuildTabWidgets, so it only holds the dropdowns of the
     * active tab.
     */
    private final List<Dropdown> dropdowns = new ArrayList<>();

    private boolean anyDropOpen() {
        for (Dropdown d : dropdowns) if (d.open) return true;
        return false;
    }

    /**
     * Used to suppress hover effects and tooltips beneath any open overlay.
     */
    private boolean anyOverlayOpen() {
        return confirmUnsavedOpen || dropdownOpen || snippetMenuOpen
                || pickerMode != PickerMode.NONE || anyDropOpen();
    }

    private Dropdown addDropdown(int x, int y, int w, int h, String prefix,
                                 List<String> options, int selected, IntConsumer onPick) {
        Dropdown d = new Dropdown(x, y, w, h, prefix, options, selected, onPick);
        dropdowns.add(d);
        return d;
    }

    /**
     * One row of the follow-up list: the related entry, a short tag saying why it is related, and
     * the tag's colour.
     */
    private record FollowUpItem(EntryDefinition def, String relationTag, int tagColor) {}

    /**
     * usesTarget and usesThreshold enable the matching inputs in buildTriggerRewardsTab and add
     * hint lines to the tooltip. They also decide in submitSave whether the typed value is sent or
     * replaced by an empty target or a threshold of 1.
     */
    private record TriggerOption(String id, String displayName, String description, String targetHint,
                                 boolean usesTarget, boolean usesThreshold) {}
    /**
     * triggerIdx indexes this list, so order matters. Index 0 is both the new-draft default and
     * the fallback when a loaded trigger type matches no id; ids are compared ignoring case. The
     * trigger dropdown shows all of them at 14 px per row.
     */
    private static final List<TriggerOption> TRIGGER_OPTIONS = List.of(
            new TriggerOption("manual", "Manual Only",
                    "Never auto-fires. Deliver via /rad mailbox send, FTB Quests, or scripts.",
                    "Not used", false, false),
            new TriggerOption("login_once", "First Login",
                    "Fires once automatically on the player's first login (after loginDeliveryDelayTicks).",
                    "Not used", false, false),
            new TriggerOption("dimension", "Enter Dimension",
                    "Fires the first time a player enters the specified dimension ID.",
                    "e.g. minecraft:the_nether", true, false),
            new TriggerOption("deaths", "Death Count",
                    "Fires when the player's total death count reaches Threshold.",
                    "Not used (set Threshold, e.g. 1)", false, true),
            new TriggerOption("playtime", "Total Playtime (sec)",
                    "Fires when total playtime reaches Threshold seconds (e.g. 2000 = ~33 min).",
                    "Not used (set Threshold in seconds)", false, true),
            new TriggerOption("entity_kill", "Kill Entity / Boss",
                    "Fires when the player kills a matching entity ID or #entity_tag.",
                    "e.g. minecraft:ender_dragon or #minecraft:raiders", true, false),
            new TriggerOption("entity_interact", "Interact With Entity",
                    "Fires when the player right-clicks a matching entity ID or #tag.",
                    "e.g. minecraft:wandering_trader", true, false),
            new TriggerOption("entity_observe", "Observe Entity",
                    "Fires when the player looks at (within 16 blocks, line-of-sight) or interacts with an entity.",
                    "e.g. minecraft:wandering_trader", true, false),
            new TriggerOption("item_find", "Pickup / Craft Item",
                    "Fires when the player picks up or crafts a matching item ID or #item_tag.",
                    "e.g. minecraft:diamond or #forge:ingots/gold", true, false),
            new TriggerOption("counter", "Counter Reaches",
                    "Fires when a per-player count reaches Threshold. Counters: raids_cleared, bonks.",
                    "e.g. raids_cleared (set Threshold)", true, true),
            new TriggerOption("date", "Real Date",
                    "Fires once on login or while online during a real-world date range (MM-DD..MM-DD, may wrap).",
                    "e.g. 12-20..01-07", true, false),
            new TriggerOption("structure", "Enter Structure",
                    "Fires when the player enters the bounding box of a matching structure ID.",
                    "e.g. minecraft:pillager_outpost", true, false),
            new TriggerOption("game_stage", "GameStage Granted",
                    "Fires when a matching GameStage is granted via MailboxManager.onGameStageGranted.",
                    "e.g. era_two_unlocked", true, false),
            new TriggerOption("quest", "Quest Completed",
                    "Fires when a matching FTB Quest ID completes via MailboxManager.onQuestCompleted.",
                    "e.g. 50636F87241A3723", true, false)
    );

    /**
     * code is the text inserted into the body. fmtChar is looked up as a ChatFormatting to colour
     * the swatch and its tooltip, and white is used when the lookup yields null.
     */
    private record ColorSwatch(String code, char fmtChar, String name, String usage) {}

    /**
     * Palette shown while parchmentPalette is true. The palette toggle switches to BRIGHT_SWATCHES
     * and rebuilds the body tab.
     */
    private static final List<ColorSwatch> PARCHMENT_SWATCHES = List.of(
            new ColorSwatch("&3", '3', "Dark Aqua",   "Cartographer, Waystones, Eyes"),
            new ColorSwatch("&5", '5', "Dark Purple", "Scholar, Source, Flux, Void"),
            new ColorSwatch("&4", '4', "Dark Red",    "Illagers, Red Guild, Warnings"),
            new ColorSwatch("&2", '2', "Dark Green",  "Villagers, League, Undergarden"),
            new ColorSwatch("&6", '6', "Gold",        "Caretaker, Aether, Embers, Coins"),
            new ColorSwatch("&1", '1', "Dark Blue",   "Seas, Ships, Leviathan"),
            new ColorSwatch("&8", '8', "Dark Gray",   "Signatures, Notes, Erased Realms"));

    private static final List<ColorSwatch> BRIGHT_SWATCHES = List.of(
            new ColorSwatch("&b", 'b', "Aqua",         "Bright highlight / UI accent"),
            new ColorSwatch("&d", 'd', "Light Purple", "Arcane / Lifespan accent"),
            new ColorSwatch("&c", 'c', "Red",          "Alert / Danger highlight"),
            new ColorSwatch("&a", 'a', "Green",        "Positive / Success highlight"),
            new ColorSwatch("&e", 'e', "Yellow",       "Gold / Important highlight"),
            new ColorSwatch("&9", '9', "Blue",         "Water / Sky highlight"),
            new ColorSwatch("&7", '7', "Gray",         "Muted flavor text"),
            new ColorSwatch("&f", 'f', "White",        "Plain light text"));

    /**
     * Columns are: button label, formatting code passed to applyFormatting, tooltip title, tooltip
     * description. renderBodyToolbarTooltips reads columns 2 and 3 by position.
     */
    private static final String[][] STYLE_BUTTONS = {
            { "B", "&l", "Bold (&l)",           "Wrap selection or insert Bold" },
            { "I", "&o", "Italic (&o)",         "Wrap selection or insert Italic" },
            { "U", "&n", "Underline (&n)",      "Wrap selection or insert Underline" },
            { "S", "&m", "Strikethrough (&m)",  "Cross out erased realms / redactions" },
            { "R", "&r", "Reset / Strip (&r)",  "Strip codes from selection or insert &r" } };

    /**
     * label is shown in the Insert menu, description in its tooltip, and text is what
     * insertSnippet puts into the body.
     */
    private record SnippetOption(String label, String description, String text) {}

    /**
     * voiceIdx indexes this array and submitSave stores the string. Index 1 is the codex default,
     * and loading an unknown voice falls back to index 0.
     */
    private static final String[] VOICES = {
            "caretaker", "cartographer", "scholar", "trade_league", "red_merchant",
            "bee_union", "goblin", "guild", "arborist"
    };

    /**
     * newRewardTypeIdx indexes this array. The chosen string decides which reward inputs are
     * enabled and is stored as the reward type.
     */
    private static final String[] REWARD_TYPES = {
            "item", "vault_coin", "xp_points", "command", "unlock_entry"
    };

    /**
     * Full set of entries from the server. findById, the pickers, the follow-up list and the graph
     * all search this list, while the sidebar shows visibleEntries.
     */
    private final List<EntryDefinition> allEntries = new ArrayList<>();
    /**
     * Sidebar view of allEntries after browserFilter and sidebarSearch are applied. The sidebar
     * click turns a row index directly into an index here, so this list must be rebuilt whenever
     * either filter changes.
     */
    private final List<EntryDefinition> visibleEntries = new ArrayList<>();
    private final List<FollowUpItem> followUps = new ArrayList<>();
    private final MailboxGraphView graphView = new MailboxGraphView();
    /**
     * Stack of previously loaded entry ids for the Back button, newest first, trimmed to 25 in
     * jumpToEntry.
     */
    private final Deque<String> jumpHistory = new ArrayDeque<>();
    private BrowserFilter browserFilter = BrowserFilter.ALL;
    private String sidebarSearch = "";
    /**
     * Id of the entry as it came from the server, kept apart from the editable entryId. It is
     * empty for a new or duplicated draft. It drives delete, the sidebar selection and the
     * follow-up lookup, and editing entryId does not change it.
     */
    private String loadedOriginalId = "";
    private double sidebarScroll = 0.0;
    private EntryDefinition hoveredSidebarEntry = null;
    private double followUpScroll = 0.0;
    /**
     * The first Del click arms it and the second sends the delete. Any load, reset, duplicate, tab
     * switch or sync disarms it.
     */
    private boolean confirmDeleteArmed = false;
    /**
     * Set by the draft field listeners and cleared by load, reset, save and sync.
     * requestActionWithUnsavedCheck uses it to decide whether to ask before leaving the draft.
     */
    private boolean dirty = false;
    /**
     * While true, the modal blocks all other key, character, click and scroll handling.
     * pendingDiscardAction is what runs after Save & Go or Discard.
     */
    private boolean confirmUnsavedOpen = false;
    private Runnable pendingDiscardAction = null;
    private EditorTab activeTab = EditorTab.DETAILS;
    private EntryKind kind = EntryKind.MAIL;
    /**
     * Draft fields. The numeric ones (sortOrderStr, triggerThresholdStr, newRewardAmountStr) stay
     * strings so partial or invalid typing is kept; they are parsed, with fallbacks, only when a
     * number is needed.
     */
    private String entryId = "rad_companion:custom_letter_01";
    private String title = "New Letter";
    private String sender = "The Caretaker";
    private int voiceIdx = 0;
    private String icon = "minecraft:paper";
    private String category = "general";
    private int era = 0;
    private String sortOrderStr = "0";
    private String discoveredAt = "";
    private String archiveWing = "";
    private String relicIcon = "";
    private String relicLabel = "";
    private String bodyText =
            "Greetings, traveler!\n\nWrite your &bformatted&r letter here.\n\nSigned:\n- &6The Caretaker&r";
    private int triggerIdx = 0;
    private String triggerTarget = "";
    private String triggerThresholdStr = "1";
    private String triggerRequires = "";
    private final List<MailReward> rewards = new ArrayList<>();
    /**
     * Reward being composed on the right side of the trigger tab. It only joins rewards when the
     * Add button is pressed, and editing it does not set dirty.
     */
    private int newRewardTypeIdx = 0;
    private String newRewardTarget = "minecraft:emerald";
    private String newRewardAmountStr = "1";
    private String newRewardNbt = "";
    /**
     * Open flag of the trigger-type dropdown, which is drawn and hit-tested by hand rather than
     * through Dropdown. dropX..dropH are its header bounds, set by buildTriggerRewardsTab.
     */
    private boolean dropdownOpen = false;
    private int dropX, dropY, dropW, dropH;
    private static final int DROP_ITEM_H = 14;
    /**
     * Picker state. pickerSearch is typed through the key and character handlers rather than an
     * EditBox, and pickerX..pickerH are set by toggleEntryPicker.
     */
    private PickerMode pickerMode = PickerMode.NONE;
    private String pickerSearch = "";
    private double pickerScroll = 0.0;
    private int pickerX, pickerY, pickerW, pickerH;
    /**
     * Bounds of the follow-up box, set in buildTriggerRewardsTab and reused by rendering, clicking
     * and scrolling.
     */
    private int followX, followY, followW, followH;
    private boolean parchmentPalette = true;
    private boolean snippetMenuOpen = false;
    /**
     * Bounds of the Insert button, recorded when the body tab is built so the snippet menu can be
     * placed under it and hit-tested.
     */
    private int snipX, snipY, snipW, snipH;
    private static final int SNIP_ITEM_H = 14;
    private Button paletteToggleBtn;
    private Button snippetBtn;
    /**
     * Parallel lists: styleButtons[i] belongs to STYLE_BUTTONS[i] and colorButtons[i] to
     * activeSwatches[i], which is how tooltips find their text.
     */
    private final List<Button> styleButtons = new ArrayList<>();
    private final List<Button> colorButtons = new ArrayList<>();
    private final List<ColorSwatch> activeSwatches = new ArrayList<>();
    /**
     * Pixel offset of the body preview. The scroll handler only keeps it from going below 0; the
     * render pass bounds it from above once the wrapped height is known.
     */
    private double previewScroll = 0.0;
    /**
     * Message shown in the footer; an empty string hides it.
     */
    private String statusBanner = "";
    /**
     * Geometry computed in m_7856_. Every build and render method derives its positions from these
     * values.
     */
    private int boxX, boxY, boxW, boxH;
    private int sidebarX, sidebarY, sidebarW, sidebarH;
    private int listTopY, listH;
    private int contentX, contentY, contentW, contentH;
    private EditBox sidebarSearchBox;
    private Button clearSearchBtn;
    /**
     * Exists only while the body tab is built and is null on other tabs, where formatting codes
     * and snippets are appended to bodyText instead.
     */
    private RichBodyTextArea bodyBox;
    private EditBox reqBoxRef;
    private EditBox rewardTargetBoxRef;
    private Button jumpPrereqBtn;
    private Button pickPrereqBtn;
    private Button backBtn;
    /**
     * Parallel lists: rewardJumpTargets[i] is the entry id behind rewardJumpButtons[i] and is used
     * for its tooltip.
     */
    private final List<Button> rewardJumpButtons = new ArrayList<>();
    private final List<String> rewardJumpTargets = new ArrayList<>();
    /**
     * Width available to the prereq field and its buttons together; updatePrereqControls divides
     * it between them.
     */
    private int reqFieldFullW;

    /**
     * Order matters: allEntries must be filled before rebuildVisibleEntries, the graph rebuild and
     * findById run. A blank or unknown selectedEntryId falls through to a fresh mail template.
     */
    public MailboxEditorScreen(List<EntryDefinition> initialEntries, String selectedEntryId) {
        super(Component.m_237113_("Mailbox & Codex Editor"));
        if (initialEntries != null) allEntries.addAll(initialEntries);
        rebuildVisibleEntries();
        graphView.rebuild(allEntries);
        if (selectedEntryId != null && !selectedEntryId.isBlank()) {
            EntryDefinition match = findById(selectedEntryId);
            if (match != null) {
                loadFromDefinition(match);
                return;
            }
        }
        resetToNewTemplate(EntryKind.MAIL);
    }

    /**
     * Called after the server acknowledges a change. With a focusId, that entry is loaded.
     * Otherwise, if the loaded entry no longer exists, a new draft of the same kind is started; if
     * it still exists, the draft is kept and only its follow-ups are recomputed against the new
     * list. In every branch dirty and the delete arm are cleared and the widgets are rebuilt.
     */
    public void onEditorEntriesSynced(List<EntryDefinition> updatedEntries,
                                      String focusId, String message) {
        allEntries.clear();
        if (updatedEntries != null) allEntries.addAll(updatedEntries);
        rebuildVisibleEntries();
        graphView.rebuild(allEntries);
        if (focusId != null && !focusId.isBlank()) {
            EntryDefinition match = findById(focusId);
            if (match != null) loadFromDefinition(match);
        } else if (!loadedOriginalId.isBlank() && findById(loadedOriginalId) == null) {
            resetToNewTemplate(kind);
        } else {
            rebuildFollowUps();
        }
        confirmDeleteArmed = false;
        dirty = false;
        if (message != null && !message.isBlank()) statusBanner = message;
        rebuildTabWidgets();
    }

    /**
     * Exact, case-sensitive match on the id. A null or blank id returns null without scanning.
     */
    private EntryDefinition findById(String id) {
        if (id == null || id.isBlank()) return null;
        for (EntryDefinition def : allEntries) {
            if (def.id().equals(id)) return def;
        }
        return null;
    }

    /**
     * Keeps an entry if it passes the kind filter and, when the query is not blank, the query
     * occurs in its id, stripped title, sender or category, all lowercased. For example, the query
     * ' Trade ' becomes 'trade' and matches the category 'trade'.
     */
    private void rebuildVisibleEntries() {
        visibleEntries.clear();
        String q = sidebarSearch == null ? "" : sidebarSearch.trim().toLowerCase(Locale.ROOT);
        for (EntryDefinition def : allEntries) {
            if (browserFilter == BrowserFilter.MAIL && def.kind() != EntryKind.MAIL) continue;
            if (browserFilter == BrowserFilter.CODEX && def.kind() != EntryKind.CODEX) continue;
            if (!q.isEmpty()) {
                boolean matches = def.id().toLowerCase(Locale.ROOT).contains(q)
                        || MailboxTextFormatter.strip(def.title()).toLowerCase(Locale.ROOT).contains(q)
                        || (def.sender() != null && def.sender().toLowerCase(Locale.ROOT).contains(q))
                        || (def.category() != null && def.category().toLowerCase(Locale.ROOT).contains(q));
                if (!matches) continue;
            }
            visibleEntries.add(def);
        }
    }

    /**
     * Lists the entries related to the current one: first those it unlocks through unlock_entry
     * rewards ([UNL]), then those whose trigger requires it ([REQ]). seen keeps each entry once,
     * so an entry that is both appears only as [UNL]. Scroll resets because the list may shrink.
     */
    private void rebuildFollowUps() {
        followUps.clear();
        followUpScroll = 0.0;
        // A loaded entry is identified by its server id even if entryId has been edited; an
        // unsaved draft uses the trimmed entryId.
        String currentId = !loadedOriginalId.isBlank() ? loadedOriginalId
                : (entryId != null ? entryId.trim() : "");
        if (currentId.isBlank()) return;
        Set<String> seen = new HashSet<>();
        for (MailReward r : rewards) {
            if ("unlock_entry".equals(r.type()) && r.target() != null && !r.target().isBlank()) {
                EntryDefinition target = findById(r.target().trim());
                if (target != null && seen.add(target.id())) {
                    followUps.add(new FollowUpItem(target, "[UNL]", -11546139));
                }
            }
        }
        for (EntryDefinition def : allEntries) {
            // The requirement match ignores case, unlike the findById lookup used for unlock
            // targets.
            if (def.trigger() != null && def.trigger().hasRequirement()
                    && def.trigger().requires().equalsIgnoreCase(currentId)
                    && seen.add(def.id())) {
                followUps.add(new FollowUpItem(def, "[REQ]", GOLD_BRIGHT));
            }
        }
    }

    /**
     * Copies every field from the definition into the draft and marks it clean. Values that index
     * a list are normalised so the dropdowns stay valid.
     */
    private void loadFromDefinition(EntryDefinition existing) {
        loadedOriginalId = existing.id();
        kind = existing.kind();
        entryId = existing.id();
        title = existing.title();
        sender = existing.sender();
        // indexOf gives -1 for an unknown voice, and the max turns that into index 0.
        voiceIdx = Math.max(0, Arrays.asList(VOICES).indexOf(existing.voice()));
        icon = existing.icon();
        category = existing.category();
        // Bounds 0 and 3 match the four Era dropdown options (None, I, II, III).
        era = Mth.m_14045_(existing.era(), 0, 3);
        sortOrderStr = String.valueOf(existing.sortOrder());
        discoveredAt = existing.discoveredAt();
        archiveWing = existing.archiveWing();
        relicIcon = existing.relicIcon();
        relicLabel = existing.relicLabel();
        // Body lines are joined with newlines for editing; submitSave splits them back on the same
        // separator.
        bodyText = String.join("\n", existing.body());
        // A definition without a trigger is treated as TriggerDefinition.MANUAL.
        TriggerDefinition t = existing.trigger() != null ? existing.trigger() : TriggerDefinition.MANUAL;
        triggerIdx = 0;
        for (int i = 0; i < TRIGGER_OPTIONS.size(); i++) {
            if (TRIGGER_OPTIONS.get(i).id().equalsIgnoreCase(t.type())) { triggerIdx = i; break; }
        }
        triggerTarget = t.target() != null ? t.target() : "";
        // Thresholds below 1 are shown as 1, matching what parsePositiveInt produces at save time.
        triggerThresholdStr = String.valueOf(Math.max(1, t.threshold()));
        triggerRequires = t.requires() != null ? t.requires() : "";
        rewards.clear();
        // rewards is a separate list, so later adding or removing rewards does not alter the
        // loaded definition's list.
        rewards.addAll(existing.rewards());
        previewScroll = 0.0;
        confirmDeleteArmed = false;
        dirty = false;
        rebuildFollowUps();
    }

    /**
     * Starts a new unsaved draft with kind-specific defaults. loadedOriginalId is cleared, so
     * delete is disabled and no sidebar row is selected.
     */
    private void resetToNewTemplate(EntryKind newKind) {
        loadedOriginalId = "";
        kind = newKind;
        // A free id is generated from the base, e.g. rad_companion:custom_letter or, if that is
        // taken, rad_companion:custom_letter_2.
        entryId = generateUniqueId(
                newKind == EntryKind.CODEX ? "rad_companion:custom_codex" : "rad_companion:custom_letter");
        title = newKind == EntryKind.CODEX ? "New Codex Entry" : "New Letter";
        sender = newKind == EntryKind.CODEX ? "Royal Cartographer" : "The Caretaker";
        voiceIdx = newKind == EntryKind.CODEX ? 1 : 0;
        icon = newKind == EntryKind.CODEX ? "minecraft:writable_book" : "minecraft:paper";
        category = newKind == EntryKind.CODEX ? "lore" : "general";
        era = newKind == EntryKind.CODEX ? 1 : 0;
        sortOrderStr = "0";
        discoveredAt = "";
        archiveWing = "";
        relicIcon = "";
        relicLabel = "";
        // The default sender is embedded in the signature line of the template body.
        bodyText = "Greetings, traveler!\n\nWrite your &bformatted&r entry here.\n\nSigned:\n- &6" + sender + "&r";
        triggerIdx = 0;
        triggerTarget = "";
        triggerThresholdStr = "1";
        triggerRequires = "";
        rewards.clear();
        previewScroll = 0.0;
        confirmDeleteArmed = false;
        dirty = false;
        rebuildFollowUps();
    }

    /**
     * Keeps every draft field but gives the draft a free '<id>_copy' id and a ' (Copy)' title. It
     * also clears loadedOriginalId so the copy is saved as a new entry. It is marked dirty because
     * nothing has been saved for it yet.
     */
    private void duplicateCurrentEntry() {
        String base = (entryId != null && !entryId.isBlank()) ? entryId.trim()
                : "rad_companion:custom_entry";
        loadedOriginalId = "";
        entryId = generateUniqueId(base + "_copy");
        title = (title != null && !title.isBlank() ? title.trim() : "Entry") + " (Copy)";
        confirmDeleteArmed = false;
        dirty = true;
        statusBanner = "Duplicated -> " + entryId + " (Save to export)";
        rebuildFollowUps();
        rebuildTabWidgets();
    }

    /**
     * Compares ignoring case. A free base is returned as is; otherwise suffixes start at _2 and
     * count up, so with 'x' and 'x_2' taken, 'x_3' is returned.
     */
    private String generateUniqueId(String base) {
        Set<String> existing = new HashSet<>();
        for (EntryDefinition def : allEntries) existing.add(def.id().toLowerCase(Locale.ROOT));
        if (!existing.contains(base.toLowerCase(Locale.ROOT))) return base;
        int n = 2;
        while (existing.contains((base + "_" + n).toLowerCase(Locale.ROOT))) n++;
        return base + "_" + n;
    }

    /**
     * Runs the action at once when the draft is clean. Otherwise it stores the action and opens
     * the modal, closing every other overlay, and the modal's buttons later decide whether the
     * action runs.
     */
    private void requestActionWithUnsavedCheck(Runnable action) {
        if (!dirty) {
            action.run();
        } else {
            pendingDiscardAction = action;
            confirmUnsavedOpen = true;
            dropdownOpen = false;
            pickerMode = PickerMode.NONE;
            snippetMenuOpen = false;
        }
    }

    /**
     * Loads another entry by id, going through the unsaved check; an unknown id only sets a
     * banner. When history is recorded, the current loaded id is pushed unless the draft is new or
     * the target is the same entry.
     */
    private void jumpToEntry(String targetId, boolean recordHistory, String reasonLabel) {
        if (targetId == null || targetId.isBlank()) return;
        EntryDefinition target = findById(targetId.trim());
        if (target == null) {
            statusBanner = "Entry not found: " + targetId;
            return;
        }
        requestActionWithUnsavedCheck(() -> {
            // The oldest ids drop off the far end once more than 25 are stored.
            if (recordHistory && !loadedOriginalId.isBlank() && !loadedOriginalId.equals(target.id())) {
                jumpHistory.push(loadedOriginalId);
                while (jumpHistory.size() > 25) jumpHistory.removeLast();
            }
            boolean needRebuild = false;
            // The kind filter and search are cleared when they would hide the target, so
            // scrollSidebarToId can find it in visibleEntries.
            if ((browserFilter == BrowserFilter.MAIL && target.kind() != EntryKind.MAIL)
                    || (browserFilter == BrowserFilter.CODEX && target.kind() != EntryKind.CODEX)) {
                browserFilter = BrowserFilter.ALL;
                needRebuild = true;
            }
            if (!sidebarSearch.isBlank()) {
                sidebarSearch = "";
                needRebuild = true;
            }
            if (needRebuild) rebuildVisibleEntries();
            loadFromDefinition(target);
            scrollSidebarToId(target.id());
            statusBanner = reasonLabel + ": " + target.id();
            rebuildTabWidgets();
        });
    }

    /**
     * Peeks rather than pops, so cancelling the unsaved modal keeps the history; the pop happens
     * inside the action. A stale id that no longer exists is discarded at once and the widgets are
     * rebuilt, so the Back button reflects the shorter stack.
     */
    private void jumpBack() {
        if (jumpHistory.isEmpty()) return;
        String prevId = jumpHistory.peek();
        EntryDefinition prev = findById(prevId);
        if (prev == null) {
            jumpHistory.pop();
            rebuildTabWidgets();
            return;
        }
        requestActionWithUnsavedCheck(() -> {
            jumpHistory.pop();
            boolean needRebuild = false;
            if ((browserFilter == BrowserFilter.MAIL && prev.kind() != EntryKind.MAIL)
                    || (browserFilter == BrowserFilter.CODEX && prev.kind() != EntryKind.CODEX)) {
                browserFilter = BrowserFilter.ALL;
                needRebuild = true;
            }
            if (!sidebarSearch.isBlank()) { sidebarSearch = ""; needRebuild = true; }
            if (needRebuild) rebuildVisibleEntries();
            loadFromDefinition(prev);
            scrollSidebarToId(prev.id());
            statusBanner = "Back to: " + prev.id();
            rebuildTabWidgets();
        });
    }

    /**
     * Computes the panel geometry, then rebuilds all widgets from it.
     */
    @Override
    protected void m_7856_() {
        // boxW is capped at 620 and boxH at 340, then the box is centred: with f_96543_ = 480,
        // boxW = 466 and boxX = 7.
        boxW = Math.min(f_96543_ - 14, 620);
        boxH = Math.min(f_96544_ - 18, 340);
        boxX = (f_96543_ - boxW) / 2;
        boxY = (f_96544_ - boxH) / 2;
        sidebarX = boxX + 10;
        sidebarY = boxY + 10;
        // Sidebar width is 21% of the box, held between 108 and 130 px. For 466, 466 × 0.21
        // truncates to 97 and rises to 108; for 620 the result is 130.
        sidebarW = Math.max(108, Math.min(130, (int) (boxW * 0.21)));
        sidebarH = boxH - 20;
        // The list starts below the header line, the filter pills (rows 13..28) and the search box
        // (rows 31..45). listH = sidebarH - 72 ends it above the footer buttons at sidebarH - 18.
        listTopY = sidebarY + 49;
        listH = sidebarH - 72;
        contentX = sidebarX + sidebarW + 10;
        contentY = boxY + 36;
        contentW = (boxX + boxW - 10) - contentX;
        // contentH leaves room for the tab row at the top and the save footer at the bottom.
        contentH = boxH - 70;
        rebuildTabWidgets();
    }

    /**
     * Discards every widget and rebuilds them from the draft fields. Open overlays are closed and
     * every widget reference is reset first, so no handler touches a widget from the previous
     * build. Widgets are added in order: sidebar, tab row, tab content, then footer.
     */
    private void rebuildTabWidgets() {
        m_169413_();
        dropdownOpen = false;
        pickerMode = PickerMode.NONE;
        sidebarSearchBox = null; clearSearchBtn = null;
        snippetMenuOpen = false;
        paletteToggleBtn = null; snippetBtn = null;
        styleButtons.clear(); colorButtons.clear(); activeSwatches.clear();
        bodyBox = null; reqBoxRef = null; rewardTargetBoxRef = null;
        jumpPrereqBtn = null; pickPrereqBtn = null; backBtn = null;
        rewardJumpButtons.clear(); rewardJumpTargets.clear();
        dropdowns.clear();

        // Three filter pills share the sidebar width with 2 px gaps; the active filter's label is
        // gold.
        int pillW = (sidebarW - 4) / 3;
        BrowserFilter[] bFilters = BrowserFilter.values();
        for (int i = 0; i < bFilters.length; i++) {
            BrowserFilter bf = bFilters[i];
            Component lbl = Component.m_237113_(bf.label)
                    .m_130940_(browserFilter == bf ? ChatFormatting.GOLD : ChatFormatting.GRAY);
            // Changing the filter resets the scroll and rebuilds the widgets so the pill colours
            // update.
            m_142416_(Button.m_253074_(lbl, b -> {
                browserFilter = bf; sidebarScroll = 0;
                rebuildVisibleEntries(); rebuildTabWidgets();
            }).m_252987_(sidebarX + i * (pillW + 2), sidebarY + 13, pillW, 15).m_253136_());
        }

        int searchY = sidebarY + 31;
        int clearW = 14;
        // The search box leaves clearW + 2 px on its right for the clear button.
        sidebarSearchBox = new EditBox(f_96547_, sidebarX, searchY, sidebarW - clearW - 2, 14, Component.m_237119_());
        sidebarSearchBox.m_94199_(64);
        sidebarSearchBox.m_94144_(sidebarSearch);
        sidebarSearchBox.m_257771_(Component.m_237113_("Search...").m_130940_(ChatFormatting.DARK_GRAY));
        // Typing refilters at once without a rebuild, so focus stays in the box; the clear
        // button's f_93624_ follows whether any text is present.
        sidebarSearchBox.m_94151_(s -> { sidebarSearch = s; sidebarScroll = 0; rebuildVisibleEntries();
            if (clearSearchBtn != null) clearSearchBtn.f_93624_ = !s.isEmpty(); });
        m_142416_(sidebarSearchBox);
        clearSearchBtn = m_142416_(Button.m_253074_(Component.m_237113_("x").m_130940_(ChatFormatting.GRAY), b -> {
            sidebarSearch = ""; sidebarScroll = 0;
            if (sidebarSearchBox != null) sidebarSearchBox.m_94144_("");
            b.f_93624_ = false; rebuildVisibleEntries();
        }).m_252987_(sidebarX + sidebarW - clearW, searchY, clearW, 14).m_253136_());
        // The initial clear-button state must match the restored search text.
        clearSearchBtn.f_93624_ = !sidebarSearch.isEmpty();

        int sbFootY = sidebarY + sidebarH - 18;
        int btnW3 = (sidebarW - 4) / 3;
        // A new draft is a codex entry only when the Codex filter is active.
        m_142416_(Button.m_253074_(Component.m_237113_("+ New").m_130940_(ChatFormatting.GREEN), b ->
                requestActionWithUnsavedCheck(() -> {
                    resetToNewTemplate(browserFilter == BrowserFilter.CODEX ? EntryKind.CODEX : EntryKind.MAIL);
                    statusBanner = "Created new draft"; rebuildTabWidgets();
                })).m_252987_(sidebarX, sbFootY, btnW3, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Dup").m_130940_(ChatFormatting.AQUA),
                b -> duplicateCurrentEntry()).m_252987_(sidebarX + btnW3 + 2, sbFootY, btnW3, 18).m_253136_());
        // Delete needs an entry that exists on the server; new and duplicated drafts have no
        // loadedOriginalId.
        boolean canDelete = !loadedOriginalId.isBlank() && findById(loadedOriginalId) != null;
        Component delLbl = Component.m_237113_(confirmDeleteArmed ? "Sure?" : "Del")
                .m_130940_(canDelete ? (confirmDeleteArmed ? ChatFormatting.YELLOW : ChatFormatting.RED)
                        : ChatFormatting.DARK_GRAY);
        // Two-step delete: the first click arms and rebuilds so the label changes, and the second
        // sends the request. The sidebar updates when the server replies through
        // onEditorEntriesSynced.
        Button delBtn = m_142416_(Button.m_253074_(delLbl, b -> {
            if (!canDelete) return;
            if (!confirmDeleteArmed) {
                confirmDeleteArmed = true;
                statusBanner = "Click 'Sure?' to delete " + loadedOriginalId;
                rebuildTabWidgets();
            } else {
                confirmDeleteArmed = false;
                RadNetwork.sendToServer(new MailboxDeleteEntryC2SPacket(loadedOriginalId));
            }
        }).m_252987_(sidebarX + (btnW3 + 2) * 2, sbFootY, sidebarW - (btnW3 + 2) * 2, 18).m_253136_());
        delBtn.f_93623_ = canDelete;

        int tabX = contentX; int tabY = boxY + 10;
        for (EditorTab tab : EditorTab.values()) {
            // Fixed widths plus 3 px gaps take 70 + 96 + 114 + 62 + 9 = 351 px for the tab row.
            int w = switch (tab) {
                case DETAILS -> 70; case BODY -> 96; case TRIGGER_REWARDS -> 114; case GRAPH -> 62;
            };
            // The Graph label gets a '!' whenever the graph reports issues. Its colour is red for
            // issues only when it is not the active tab, which is always gold.
            String lblText = (tab == EditorTab.GRAPH && graphView.getTotalIssues() > 0)
                    ? "4. Graph!" : tab.label;
            ChatFormatting col = activeTab == tab ? ChatFormatting.GOLD
                    : (tab == EditorTab.GRAPH && graphView.getTotalIssues() > 0
                    ? ChatFormatting.RED : ChatFormatting.GRAY);
            Component lbl = Component.m_237113_(lblText).m_130940_(col);
            m_142416_(Button.m_253074_(lbl, b -> {
                activeTab = tab; confirmDeleteArmed = false;
                // The graph is rebuilt on entering the tab so it reflects the current allEntries.
                if (tab == EditorTab.GRAPH) graphView.rebuild(allEntries);
                rebuildTabWidgets();
            }).m_252987_(tabX, tabY, w, 18).m_253136_());
            tabX += w + 3;
        }

        // Back only appears while there is history to return to.
        if (!jumpHistory.isEmpty()) {
            backBtn = m_142416_(Button.m_253074_(
                    Component.m_237113_("\u2190 Back").m_130940_(ChatFormatting.AQUA), b -> jumpBack())
                    .m_252987_(boxX + boxW - 76, tabY, 46, 18).m_253136_());
        }
        // This corner button and the Close button both pass super::m_7379_ through the unsaved
        // check.
        m_142416_(Button.m_253074_(Component.m_237113_("X").m_130940_(ChatFormatting.GRAY),
                b -> requestActionWithUnsavedCheck(super::m_7379_))
                .m_252987_(boxX + boxW - 26, tabY, 18, 18).m_253136_());

        switch (activeTab) {
            case DETAILS -> buildDetailsTab();
            case BODY -> buildBodyTab();
            case TRIGGER_REWARDS -> buildTriggerRewardsTab();
            case GRAPH -> buildGraphTab();
        }

        int footY = boxY + boxH - 26;
        // The label reads 'Save*' while the draft is dirty.
        m_142416_(Button.m_253074_(Component.m_237113_(dirty ? "Save*" : "Save to Datapack")
                .m_130940_(ChatFormatting.GREEN), b -> submitSave(false))
                .m_252987_(contentX, footY, 110, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save & Test").m_130940_(ChatFormatting.GOLD),
                b -> submitSave(true)).m_252987_(contentX + 114, footY, 82, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close").m_130940_(ChatFormatting.GRAY),
                b -> requestActionWithUnsavedCheck(super::m_7379_))
                .m_252987_(boxX + boxW - 58, footY, 48, 18).m_253136_());
    }

    /**
     * Two columns 14 px apart, with rows every 34 px. Each input sits 10 px below the label that
     * renderTabLabelsAndPreviews draws, so both methods must share these offsets.
     */
    private void buildDetailsTab() {
        int col1X = contentX;
        int colW = (contentW - 14) / 2;
        int col2X = col1X + colW + 14;
        int y = contentY + 12;
        int step = 34;
        // Changing the kind rebuilds the tab so the codex-only fields appear or disappear.
        addDropdown(col1X, y, colW, 18, "Type: ",
                List.of("MAIL (Post Office letter)", "CODEX (Lore Codex page)"),
                kind == EntryKind.MAIL ? 0 : 1, i -> {
                    kind = i == 0 ? EntryKind.MAIL : EntryKind.CODEX; dirty = true; rebuildTabWidgets(); });
        EditBox idBox = makeInput(col1X, y + step, colW, entryId, "rad_companion:my_letter", 120);
        idBox.m_94151_(s -> { entryId = s; dirty = true; });
        EditBox titleBox = makeInput(col1X, y + step * 2, colW, title, "Supports &b &l &6 codes", 120);
        titleBox.m_94151_(s -> { title = s; dirty = true; });
        EditBox senderBox = makeInput(col1X, y + step * 3, colW, sender, "e.g. The Caretaker", 120);
        senderBox.m_94151_(s -> { sender = s; dirty = true; });
        // Voice and Era share one row: Voice gets halfW and Era gets the rest after a 4 px gap.
        int halfW = (colW - 4) / 2;
        addDropdown(col1X, y + step * 4, halfW, 18, "Voice: ",
                Arrays.asList(VOICES), voiceIdx, i -> { voiceIdx = i; dirty = true; rebuildTabWidgets(); });
        addDropdown(col1X + halfW + 4, y + step * 4, colW - halfW - 4, 18, "Era: ",
                List.of("None", "I", "II", "III"), Mth.m_14045_(era, 0, 3),
                i -> { era = i; dirty = true; rebuildTabWidgets(); });
        // Shortened by 24 px to leave room for the 20 px icon preview at the right end of the
        // column, which also opens the item picker when clicked.
        EditBox iconBox = makeInput(col2X, y, colW - 24, icon, "minecraft:paper", 120);
        iconBox.m_94151_(s -> { icon = s; dirty = true; });
        EditBox catBox = makeInput(col2X, y + step, colW, category, "general / trade / lore", 32);
        catBox.m_94151_(s -> { category = s; dirty = true; });
        // Codex-only inputs. For MAIL they are only hidden; their values stay in the fields and
        // submitSave still sends them.
        if (kind == EntryKind.CODEX) {
            EditBox sortBox = makeInput(col2X, y + step * 2, 54, sortOrderStr, "0", 6);
            sortBox.m_94151_(s -> { sortOrderStr = s; dirty = true; });
            EditBox wingBox = makeInput(col2X + 60, y + step * 2, colW - 60, archiveWing, "e.g. wing_2", 64);
            wingBox.m_94151_(s -> { archiveWing = s; dirty = true; });
            EditBox discBox = makeInput(col2X, y + step * 3, colW, discoveredAt,
                    "e.g. Illager Fortress \u2022 Era II", 120);
            discBox.m_94151_(s -> { discoveredAt = s; dirty = true; });
            // The relic row splits around an 18 px preview placed at rHalf + 3; relicPreviewX
            // computes the same position for hit testing.
            int rHalf = (colW - 26) / 2;
            EditBox rIconBox = makeInput(col2X, y + step * 4, rHalf, relicIcon, "minecraft:dragon_head", 120);
            rIconBox.m_94151_(s -> { relicIcon = s; dirty = true; });
            EditBox rLblBox = makeInput(col2X + rHalf + 24, y + step * 4, colW - rHalf - 24,
                    relicLabel, "Wing II Relic", 120);
            rLblBox.m_94151_(s -> { relicLabel = s; dirty = true; });
        }
    }

    /**
     * Puts the style buttons, Insert button and palette toggle on one row, the colour swatches on
     * a second, and the body text area below them in the left half. The right half is the preview
     * drawn in renderTabLabelsAndPreviews.
     */
    private void buildBodyTab() {
        int leftW = (contentW - 10) / 2;
        int row1Y = contentY;
        int row2Y = contentY + 18;
        int bx = contentX;
        // 16 px buttons every 17 px, so the five style buttons take 85 px.
        for (String[] st : STYLE_BUTTONS) {
            String code = st[1];
            Button btn = m_142416_(Button.m_253074_(Component.m_237113_(st[0]),
                    b -> applyFormatting(code)).m_252987_(bx, row1Y, 16, 15).m_253136_());
            styleButtons.add(btn);
            bx += 17;
        }
        bx += 3;
        int insW = 50;
        snipX = bx; snipY = row1Y; snipW = insW; snipH = 15;
        snippetBtn = m_142416_(Button.m_253074_(
                Component.m_237113_("Insert \u25BC").m_130940_(ChatFormatting.GOLD),
                b -> { snippetMenuOpen = !snippetMenuOpen; })
                .m_252987_(bx, row1Y, insW, 15).m_253136_());
        bx += insW + 3;
        // The toggle takes what is left of the left half, at least 44 and at most 54 px.
        int palW = Math.max(44, (contentX + leftW) - bx);
        Component palLbl = Component.m_237113_(parchmentPalette ? "Ink" : "Bright")
                .m_130940_(parchmentPalette ? ChatFormatting.GOLD : ChatFormatting.AQUA);
        paletteToggleBtn = m_142416_(Button.m_253074_(palLbl, b -> {
            parchmentPalette = !parchmentPalette; snippetMenuOpen = false; rebuildTabWidgets();
        }).m_252987_(bx, row1Y, Math.min(54, palW), 15).m_253136_());
        List<ColorSwatch> palette = parchmentPalette ? PARCHMENT_SWATCHES : BRIGHT_SWATCHES;
        int cx = contentX;
        for (ColorSwatch sw : palette) {
            String code = sw.code();
            // A swatch whose character yields no formatting is shown in white.
            ChatFormatting fmt = ChatFormatting.m_126645_(sw.fmtChar());
            Component lbl = Component.m_237113_("\u25A0").m_130940_(fmt != null ? fmt : ChatFormatting.WHITE);
            Button cBtn = m_142416_(Button.m_253074_(lbl, b -> applyFormatting(code))
                    .m_252987_(cx, row2Y, 15, 15).m_253136_());
            colorButtons.add(cBtn); activeSwatches.add(sw);
            cx += 16;
        }
        // Height contentH - 49 leaves a line at the bottom for the hint text drawn at contentH -
        // 11.
        bodyBox = new RichBodyTextArea(f_96547_, contentX, contentY + 36, leftW,
                contentH - 49, "Type your letter body here...");
        bodyBox.setCharacterLimit(4000);
        bodyBox.setValue(bodyText);
        // Body edits go straight into bodyText, so leaving the tab and coming back restores them.
        bodyBox.setValueListener(s -> { bodyText = s; dirty = true; });
        m_142416_(bodyBox);
    }

    /**
     * With the text area present, the code wraps or is inserted at its selection and the area is
     * passed to m_7522_. Without it, the code is appended to bodyText.
     */
    private void applyFormatting(String code) {
        snippetMenuOpen = false;
        if (bodyBox != null) {
            bodyBox.applyFormatting(code);
            m_7522_(bodyBox);
        } else {
            bodyText = (bodyText == null ? "" : bodyText) + code;
            dirty = true;
        }
    }

    /**
     * Same fallback as applyFormatting: inserted at the cursor when bodyBox exists, appended
     * otherwise.
     */
    private void insertSnippet(String snippet) {
        snippetMenuOpen = false;
        if (bodyBox != null) {
            bodyBox.insertText(snippet);
            m_7522_(bodyBox);
        } else {
            bodyText = (bodyText == null ? "" : bodyText) + snippet;
            dirty = true;
        }
    }

    /**
     * Null and voices without their own case get &6.
     */
    private String getVoiceInkCode(String voice) {
        if (voice == null) return "&6";
        return switch (voice) {
            case "cartographer" -> "&3";
            case "scholar" -> "&5";
            case "trade_league" -> "&2";
            case "red_merchant" -> "&4";
            default -> "&6"; };
    }

    private String getDefaultVoiceSender(String voice) {
        if (voice == null) return "The Caretaker of Souls";
        return switch (voice) {
            case "cartographer" -> "Royal Cartographer";
            case "scholar" -> "The Forgotten Scholar";
            case "trade_league" -> "\"Honest\" John, Traveling Salesman League";
            case "red_merchant" -> "Red Merchant Quartermaster";
            default -> "The Caretaker of Souls"; };
    }

    /**
     * Rebuilt on every call. The first option's text depends on the current voice and sender, so
     * the click handler and the renderer compute the same list as long as the draft is unchanged
     * between them. A non-blank sender field wins over the voice default.
     */
    private List<SnippetOption> getSnippetOptions() {
        String activeVoice = VOICES[voiceIdx];
        String activeCode = getVoiceInkCode(activeVoice);
        String activeName = (sender != null && !sender.isBlank()) ? sender.trim()
                : getDefaultVoiceSender(activeVoice);
        String activeSig = "\n\n&8&oSigned:&r\n" + activeCode + "- " + activeName + "&r";
        return List.of(
                new SnippetOption("Active Voice (" + activeVoice + ")",
                        "Inserts signature for current voice: - " + activeName, activeSig),
                new SnippetOption("Signed: - Royal Cartographer", "Dark Aqua Cartographer signature",
                        "\n\n&8&oSigned:&r\n&3- Royal Cartographer&r"),
                new SnippetOption("Signed: - Caretaker", "Gold Caretaker of Souls signature",
                        "\n\n&8&oSigned:&r\n&6- The Caretaker of Souls&r"),
                new SnippetOption("Signed: - Forgotten Scholar", "Dark Purple Forgotten Scholar signature",
                        "\n\n&8&oSigned:&r\n&5- The Forgotten Scholar&r"),
                new SnippetOption("Signed: - \"Honest\" John", "Dark Green Trade League signature",
                        "\n\n&8&oSigned:&r\n&2- \"Honest\" John, Traveling Salesman League&r"),
                new SnippetOption("Signed: - Red Merchant", "Dark Red Red Merchant Guild signature",
                        "\n\n&8&oSigned:&r\n&4- Red Merchant Quartermaster&r"),
                new SnippetOption("--- Divider", "Inserts a horizontal ink rule divider",
                        "\n&8&m--------------------&r\n"),
                new SnippetOption("\u2022 Bullet Line", "Inserts a gold bullet point prefix",
                        "\n&6\u2022 &r"));
    }

    /**
     * The left half holds the trigger settings and the follow-up list; the right half holds the
     * reward composer and the attached reward rows.
     */
    private void buildTriggerRewardsTab() {
        int leftW = (contentW - 12) / 2;
        int rightX = contentX + leftW + 12;
        int rightW = contentW - leftW - 12;
        // Stores the trigger header bounds for the hand-drawn dropdown and the follow-up box
        // bounds for rendering and input.
        dropX = contentX; dropY = contentY + 12; dropW = leftW; dropH = 17;
        followX = contentX; followY = contentY + 182; followW = leftW;
        // followH fills down to 36 px above the panel bottom but is never less than 36 px, two 14
        // px rows plus padding.
        followH = Math.max(FOLLOWUP_ROW_H * 2 + 8, (boxY + boxH - 36) - followY);
        TriggerOption opt = TRIGGER_OPTIONS.get(triggerIdx);
        // Target and threshold inputs are disabled, not hidden, when the chosen trigger does not
        // use them.
        EditBox targetBox = makeInput(contentX, contentY + 46, leftW, triggerTarget, opt.targetHint(), 128);
        targetBox.m_94151_(s -> { triggerTarget = s; dirty = true; });
        targetBox.m_94186_(opt.usesTarget());
        EditBox threshBox = makeInput(contentX, contentY + 80, 90, triggerThresholdStr, "1", 10);
        threshBox.m_94151_(s -> { triggerThresholdStr = s; dirty = true; });
        threshBox.m_94186_(opt.usesThreshold());
        reqFieldFullW = leftW;
        int reqY = contentY + 114;
        // Starts 20 px narrower for the picker button; updatePrereqControls resizes it once it
        // knows whether a jump button is needed.
        reqBoxRef = makeInput(contentX, reqY, leftW - 20, triggerRequires, "Optional prereq entry ID", 128);
        // Each keystroke rechecks the id, so the jump button switches between an active 'Go' and
        // an inactive '?'.
        reqBoxRef.m_94151_(s -> { triggerRequires = s; dirty = true; updatePrereqControls(); });
        pickPrereqBtn = m_142416_(Button.m_253074_(Component.m_237113_("\u25BC").m_130940_(ChatFormatting.GOLD),
                b -> toggleEntryPicker(PickerMode.PREREQ, contentX, reqY + 18, leftW))
                .m_252987_(contentX + leftW - 18, reqY, 18, 17).m_253136_());
        jumpPrereqBtn = m_142416_(Button.m_253074_(Component.m_237113_("Go \u2192").m_130940_(ChatFormatting.AQUA),
                b -> jumpToEntry(triggerRequires, true, "Jumped to prereq"))
                .m_252987_(contentX + leftW - 34, reqY, 34, 17).m_253136_());
        updatePrereqControls();

        int ry = contentY + 12;
        // rType is captured by the Add handler. It stays current because changing the reward type
        // rebuilds the tab.
        String rType = REWARD_TYPES[newRewardTypeIdx];
        addDropdown(rightX, ry, rightW, 18, "Reward: ", Arrays.asList(REWARD_TYPES),
                newRewardTypeIdx, i -> { newRewardTypeIdx = i; rebuildTabWidgets(); });
        String targetHint = switch (rType) {
            case "item" -> "Item ID (e.g. minecraft:emerald)";
            case "vault_coin" -> "Coin ID (e.g. kubejs:coin_gold)";
            case "command" -> "Command (e.g. give @p apple)";
            case "unlock_entry" -> "Entry ID (click \u25BC to pick)";
            default -> "Not needed for xp_points"; };
        boolean isUnlockType = rType.equals("unlock_entry");
        boolean isItemType = rType.equals("item") || rType.equals("vault_coin");
        // Unlock and item types leave 20 px beside the target box for a picker button.
        int rTargetW = (isUnlockType || isItemType) ? rightW - 20 : rightW;
        rewardTargetBoxRef = makeInput(rightX, ry + 32, rTargetW, newRewardTarget, targetHint, 256);
        // Composer edits are kept in fields so they survive rebuilds, and they do not set dirty.
        rewardTargetBoxRef.m_94151_(s -> newRewardTarget = s);
        rewardTargetBoxRef.m_94186_(!rType.equals("xp_points"));
        if (isUnlockType) {
            m_142416_(Button.m_253074_(Component.m_237113_("\u25BC").m_130940_(ChatFormatting.GOLD),
                    b -> toggleEntryPicker(PickerMode.REWARD_UNLOCK, rightX, ry + 50, rightW))
                    .m_252987_(rightX + rightW - 18, ry + 32, 18, 17).m_253136_());
        }
        if (isItemType) {
            m_142416_(Button.m_253074_(Component.m_237113_("\u25BC").m_130940_(ChatFormatting.GOLD),
                    b -> toggleEntryPicker(PickerMode.ITEM_REWARD, rightX, ry + 50, rightW))
                    .m_252987_(rightX + rightW - 18, ry + 32, 18, 17).m_253136_());
        }

        EditBox rAmtBox = makeInput(rightX, ry + 64, 56, newRewardAmountStr, "1", 8);
        rAmtBox.m_94151_(s -> newRewardAmountStr = s);
        // The amount input is disabled for command and unlock_entry, and the NBT input is enabled
        // only for item.
        rAmtBox.m_94186_(!rType.equals("command") && !isUnlockType);
        EditBox rNbtBox = makeInput(rightX + 60, ry + 64, rightW - 60, newRewardNbt, "Optional SNBT", 512);
        rNbtBox.m_94151_(s -> newRewardNbt = s);
        rNbtBox.m_94186_(rType.equals("item"));
        // Amount falls back to 1 when blank, invalid or below 1. xp_points stores an empty target,
        // every other type needs a non-blank target, and NBT is kept only for item. Example: item,
        // 'minecraft:emerald', '0', '' gives MailReward(item, minecraft:emerald, 1, '').
        m_142416_(Button.m_253074_(Component.m_237113_("+ Add Reward").m_130940_(ChatFormatting.GREEN), b -> {
            int amt = parsePositiveInt(newRewardAmountStr, 1);
            String tgt = rType.equals("xp_points") ? "" : newRewardTarget.trim();
            if (!rType.equals("xp_points") && tgt.isBlank()) { statusBanner = "Enter a reward target first."; return; }
            rewards.add(new MailReward(rType, tgt, amt, rType.equals("item") ? newRewardNbt.trim() : ""));
            dirty = true; statusBanner = ""; rebuildFollowUps(); rebuildTabWidgets();
        }).m_252987_(rightX, ry + 88, rightW, 17).m_253136_());

        int listY = ry + 112;
        // At most five rows get controls. Rendering uses the same limit and the same 20 px spacing
        // from ry + 112, so the widgets line up with the drawn bars.
        int maxShown = Math.min(rewards.size(), 5);
        for (int i = 0; i < maxShown; i++) {
            int removeIdx = i;
            MailReward r = rewards.get(i);
            int rowY = listY + i * 20;
            // unlock_entry rows get a jump button, active only when the target id is loaded.
            if ("unlock_entry".equals(r.type())) {
                String targetId = r.target() != null ? r.target().trim() : "";
                boolean exists = findById(targetId) != null;
                Component jumpLbl = Component.m_237113_(exists ? "Go \u2192" : "?")
                        .m_130940_(exists ? ChatFormatting.AQUA : ChatFormatting.RED);
                Button jBtn = m_142416_(Button.m_253074_(jumpLbl,
                        b -> jumpToEntry(targetId, true, "Jumped to unlocked entry"))
                        .m_252987_(rightX + rightW - 54, rowY, 34, 17).m_253136_());
                jBtn.f_93623_ = exists;
                rewardJumpButtons.add(jBtn); rewardJumpTargets.add(targetId);
            }
            if (hasEditableAmount(r)) {
                // The amount box sits left of the remove button, and for unlock rows also left of
                // the jump button (58 instead of 22 px).
                int amtX = rightX + rightW - ("unlock_entry".equals(r.type()) ? 58 : 22) - 34;
                EditBox amtBox = makeInput(amtX, rowY, 32, String.valueOf(r.amount()), "1", 6);
                // The index is checked because the list may have changed since the box was built.
                // An unparseable amount keeps the current one, and an unchanged value does not
                // mark the draft dirty.
                amtBox.m_94151_(sv -> {
                    if (removeIdx < rewards.size()) {
                        MailReward cur = rewards.get(removeIdx);
                        int amt = parsePositiveInt(sv, cur.amount());
                        if (amt != cur.amount()) {
                            rewards.set(removeIdx, new MailReward(cur.type(), cur.target(), amt, cur.nbt()));
                            dirty = true;
                        }
                    }
                });
            }
            // Removing a reward shifts later indexes, so the tab is rebuilt at once to bind every
            // row to its new index.
            m_142416_(Button.m_253074_(Component.m_237113_("X").m_130940_(ChatFormatting.RED), b -> {
                rewards.remove(removeIdx); dirty = true; rebuildFollowUps(); rebuildTabWidgets();
            }).m_252987_(rightX + rightW - 18, rowY, 18, 17).m_253136_());
        }
    }

    /**
     * Only the toolbar is made of widgets; the graph is drawn by graphView, which also handles its
     * own input.
     */
    private void buildGraphTab() {
        int barY = contentY;
        m_142416_(Button.m_253074_(
                Component.m_237113_("Filter: " + graphView.getFilter().label).m_130940_(ChatFormatting.GOLD),
                b -> { graphView.cycleFilter(); rebuildTabWidgets(); })
                .m_252987_(contentX, barY, 82, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset View").m_130940_(ChatFormatting.GRAY),
                b -> graphView.resetView()).m_252987_(contentX + 86, barY, 68, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Re-Layout").m_130940_(ChatFormatting.AQUA), b -> {
            graphView.rebuild(allEntries); rebuildTabWidgets();
        }).m_252987_(contentX + 158, barY, 64, 16).m_253136_());
    }

    /**
     * Lays out the prereq row for the current text within reqFieldFullW. For an empty id, the jump
     * button is hidden and disabled, the picker moves to the right edge and the field fills the
     * rest. With reqFieldFullW = 200, an empty id gives a 180 px field; a non-empty id puts jump
     * at 166, the picker at 146 and leaves a 144 px field. A non-empty id that is not loaded shows
     * an inactive '?'.
     */
    private void updatePrereqControls() {
        if (jumpPrereqBtn == null || pickPrereqBtn == null || reqBoxRef == null) return;
        String id = triggerRequires != null ? triggerRequires.trim() : "";
        int pickW = 18, jumpW = 34;
        if (id.isEmpty()) {
            jumpPrereqBtn.f_93624_ = false; jumpPrereqBtn.f_93623_ = false;
            pickPrereqBtn.m_252865_(contentX + reqFieldFullW - pickW);
            reqBoxRef.m_93674_(Math.max(40, reqFieldFullW - pickW - 2));
            return;
        }
        jumpPrereqBtn.f_93624_ = true;
        jumpPrereqBtn.m_252865_(contentX + reqFieldFullW - jumpW);
        pickPrereqBtn.m_252865_(contentX + reqFieldFullW - jumpW - pickW - 2);
        reqBoxRef.m_93674_(Math.max(40, reqFieldFullW - jumpW - pickW - 4));
        EntryDefinition target = findById(id);
        if (target != null) {
            jumpPrereqBtn.f_93623_ = true;
            jumpPrereqBtn.m_93666_(Component.m_237113_("Go \u2192").m_130940_(ChatFormatting.AQUA));
        } else {
            jumpPrereqBtn.f_93623_ = false;
            jumpPrereqBtn.m_93666_(Component.m_237113_("?").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Clicking the same picker again closes it. Otherwise every other list overlay closes, the
     * search and scroll reset and the picker is placed, at least 160 px wide.
     */
    private void toggleEntryPicker(PickerMode mode, int x, int y, int w) {
        if (pickerMode == mode) { pickerMode = PickerMode.NONE; return; }
        dropdownOpen = false;
        for (Dropdown d : dropdowns) d.open = false;
        pickerMode = mode;
        pickerSearch = "";
        pickerScroll = 0.0;
        pickerW = Math.max(160, w);
        pickerH = mode.isItem() ? (ITEM_CELL * PICKER_MAX_VISIBLE + 22) : (PICKER_ROW_H * PICKER_MAX_VISIBLE + 22);
        // Shifted left so the picker ends 8 px inside the panel's right edge.
        pickerX = Math.min(x, boxX + boxW - pickerW - 8);
        // If the picker would pass 8 px above the panel bottom, it flips above the anchor, and the
        // extra 20 px clears the anchor field. Example: anchor y = 250, height 148, panel bottom
        // 340: 398 > 332, so pickerY = max(boxY + 8, 82).
        if (y + pickerH > boxY + boxH - 8) {
            pickerY = Math.max(boxY + 8, y - pickerH - 20);
        } else {
            pickerY = y;
        }
    }

    /**
     * Searches all entries regardless of the sidebar filter, matching the query against the id or
     * the stripped title. Recomputed on each call, including once per frame while the list is
     * shown.
     */
    private List<EntryDefinition> getFilteredPickerEntries() {
        String q = pickerSearch == null ? "" : pickerSearch.trim().toLowerCase(Locale.ROOT);
        List<EntryDefinition> out = new ArrayList<>();
        for (EntryDefinition def : allEntries) {
            if (!q.isEmpty()) {
                if (!def.id().toLowerCase(Locale.ROOT).contains(q)
                        && !MailboxTextFormatter.strip(def.title()).toLowerCase(Locale.ROOT).contains(q))
                    continue;
            }
            out.add(def);
        }
        return out;
    }

    /**
     * Scrolls only as much as needed to show the row. Example: with listH = 100, row 10 spans
     * 180..198; at scroll 0 its bottom is hidden, so the scroll becomes 98. Ids not in
     * visibleEntries leave the scroll unchanged.
     */
    private void scrollSidebarToId(String targetId) {
        for (int i = 0; i < visibleEntries.size(); i++) {
            if (visibleEntries.get(i).id().equals(targetId)) {
                int totalH = visibleEntries.size() * SIDEBAR_ROW_H;
                int maxScroll = Math.max(0, totalH - listH);
                if (maxScroll <= 0) { sidebarScroll = 0.0; return; }
                int rowTop = i * SIDEBAR_ROW_H;
                int rowBottom = rowTop + SIDEBAR_ROW_H;
                if (rowTop < sidebarScroll) {
                    sidebarScroll = Mth.m_14008_(rowTop, 0.0, maxScroll);
                } else if (rowBottom > sidebarScroll + listH) {
                    sidebarScroll = Mth.m_14008_(rowBottom - listH, 0.0, maxScroll);
                }
                return;
            }
        }
    }

    /**
     * Builds a 17 px input, registers it and returns it so callers can attach listeners.
     */
    private EditBox makeInput(int x, int y, int w, String initial, String hint, int maxLen) {
        EditBox box = new EditBox(f_96547_, x, y, w, 17, Component.m_237119_());
        box.m_94199_(maxLen);
        box.m_94144_(initial != null ? initial : "");
        box.m_257771_(Component.m_237113_(hint).m_130940_(ChatFormatting.DARK_GRAY));
        m_142416_(box);
        return box;
    }

    /**
     * Builds an EntryDefinition from the draft and sends it; the server reply arrives later
     * through onEditorEntriesSynced. deliverToSelf travels in the packet and is set only by the
     * Save & Test button.
     */
    private void submitSave(boolean deliverToSelf) {
        String cleanId = entryId != null ? entryId.trim() : "";
        // A blank id only sets the banner; nothing is sent and dirty is left as it was.
        if (cleanId.isBlank()) { statusBanner = "Entry ID cannot be empty!"; return; }
        // Ids without a namespace get one: 'my_letter' becomes 'rad_companion:my_letter', which is
        // written back to entryId as well.
        if (!cleanId.contains(":")) { cleanId = "rad_companion:" + cleanId; entryId = cleanId; }
        String cleanTitle = (title != null && !title.isBlank()) ? title.trim() : cleanId;
        List<String> bodyLines = new ArrayList<>();
        if (bodyText != null && !bodyText.isEmpty()) {
            // The -1 limit keeps trailing empty lines, so 'a\n\n' gives ['a', '', '']; an empty
            // body gives no lines at all.
            bodyLines.addAll(Arrays.asList(bodyText.split("\\r?\\n", -1)));
        }
        TriggerOption opt = TRIGGER_OPTIONS.get(triggerIdx);
        // Unused target and threshold values are normalised to '' and 1, so stale input left from
        // another trigger type is not saved.
        TriggerDefinition trigger = new TriggerDefinition(opt.id(),
                opt.usesTarget() ? triggerTarget.trim() : "",
                opt.usesThreshold() ? parsePositiveInt(triggerThresholdStr, 1) : 1,
                triggerRequires.trim());
        // A blank icon falls back per kind. The List.copyOf calls keep later draft edits from
        // reaching the definition that was sent.
        EntryDefinition def = new EntryDefinition(cleanId, kind, sender.trim(),
                VOICES[voiceIdx],
                cleanTitle,
                icon.isBlank() ? (kind == EntryKind.CODEX
                        ? "minecraft:writable_book" : "minecraft:paper") : icon.trim(),
                category.trim(), era, parseInt(sortOrderStr, 0),
                discoveredAt.trim(), archiveWing.trim(), relicIcon.trim(), relicLabel.trim(),
                List.copyOf(bodyLines), trigger, List.copyOf(rewards));
        // dirty is cleared as soon as the packet is sent, before the server confirms.
        RadNetwork.sendToServer(new MailboxSaveEntryC2SPacket(def, deliverToSelf));
        dirty = false;
        statusBanner = "Saving " + cleanId + "...";
    }

    @Override public boolean m_6913_() { return false; }

    /**
     * Key code 256 closes the innermost open overlay in priority order (modal, picker, snippet
     * menu, dropdowns, trigger list); only when none is open does it run super::m_7379_ through
     * the unsaved check. While the modal is open all keys are swallowed, and while a picker is
     * open keys go to its search, where 259 removes the last character.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            if (confirmUnsavedOpen) { confirmUnsavedOpen = false;
                pendingDiscardAction = null; return true; }
            if (pickerMode != PickerMode.NONE) { pickerMode = PickerMode.NONE; return true; }
            if (snippetMenuOpen) { snippetMenuOpen = false; return true; }
            if (anyDropOpen()) { for (Dropdown d : dropdowns) d.open = false; return true; }
            if (dropdownOpen) { dropdownOpen = false; return true; }
            requestActionWithUnsavedCheck(super::m_7379_);
            return true;
        }
        if (confirmUnsavedOpen) return true;
        if (pickerMode != PickerMode.NONE) {
            if (keyCode == 259 && !pickerSearch.isEmpty()) {
                pickerSearch = pickerSearch.substring(0, pickerSearch.length() - 1);
                pickerScroll = 0; return true;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (confirmUnsavedOpen) return true;
        if (pickerMode != PickerMode.NONE) {
            // Control characters and 127 are ignored, the search is capped at 48 characters, and
            // each change resets the scroll.
            if (codePoint >= 32 && codePoint != 127 && pickerSearch.length() < 48) {
                pickerSearch = pickerSearch + codePoint;
                pickerScroll = 0;
            }
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Click dispatch follows the overlay stacking: modal, dropdowns, icon previews, snippet menu,
     * picker, trigger dropdown and follow-ups, sidebar, graph, then ordinary widgets. Each stage
     * returns true once it handles or swallows the click.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (confirmUnsavedOpen) {
            if (button == 0) {
                // These button rectangles repeat the geometry of renderUnsavedChangesModal, so
                // both must change together.
                int mw = 256, mh = 86, mx = (f_96543_ - mw) / 2, my = (f_96544_ - mh) / 2;
                int btnY = my + mh - 26;
                if (inRect(mouseX, mouseY, mx + 12, btnY, 92, 18)) {
                    Runnable action = pendingDiscardAction;
                    confirmUnsavedOpen = false; pendingDiscardAction = null;
                    // Save & Go sends the draft and, if it was sent, runs the pending action at
                    // once, without waiting for the server reply.
                    submitSave(false);
                    if (action != null && !dirty) action.run();
                    return true;
                }
                if (inRect(mouseX, mouseY, mx + 110, btnY, 66, 18)) {
                    Runnable action = pendingDiscardAction;
                    // Discard clears dirty so the pending action's own checks see a clean draft.
                    confirmUnsavedOpen = false; pendingDiscardAction = null; dirty = false;
                    if (action != null) action.run();
                    return true;
                }
                if (inRect(mouseX, mouseY, mx + 182, btnY, 62, 18)) {
                    confirmUnsavedOpen = false; pendingDiscardAction = null;
                    return true;
                }
            }
            return true;
        }
        if (button == 0 && !dropdowns.isEmpty()) {
            // Iterates over a copy because a pick calls onPick, which rebuilds the tab and clears
            // dropdowns during the loop.
            for (Dropdown d : new ArrayList<>(dropdowns)) {
                if (d.open) { d.click(mouseX, mouseY); return true; }
            }
            // Headers only open when no other overlay is active.
            if (pickerMode == PickerMode.NONE && !dropdownOpen && !snippetMenuOpen) {
                for (Dropdown d : new ArrayList<>(dropdowns)) {
                    if (d.click(mouseX, mouseY)) return true;
                }
            }
        }

        if (button == 0 && activeTab == EditorTab.DETAILS && pickerMode == PickerMode.NONE) {
            int colW = (contentW - 14) / 2;
            int col2X = contentX + colW + 14;
            // y is the label row. The icon preview spans y + 9 to y + 29, and the relic preview is
            // four 34 px rows lower.
            int y = contentY + 2;
            if (inRect(mouseX, mouseY, iconPreviewX(), y + 9, 20, 20)) {
                toggleEntryPicker(PickerMode.ITEM_ICON, col2X, y + 31, colW);
                return true;
            }
            if (kind == EntryKind.CODEX && inRect(mouseX, mouseY,
                    relicPreviewX(), y + 34 * 4 + 9, 18, 18)) {
                toggleEntryPicker(PickerMode.ITEM_RELIC, col2X, y + 34 * 4 + 29, colW);
                return true;
            }
        }

        if (activeTab == EditorTab.BODY && snippetMenuOpen && button == 0) {
            List<SnippetOption> opts = getSnippetOptions();
            // The menu geometry repeats renderSnippetDropdownOverlay so hits match what is drawn.
            int menuW = Math.max(154, snipW + 104);
            int menuX = Math.min(snipX, boxX + boxW - menuW - 8);
            int menuTop = snipY + snipH + 1;
            int menuH = opts.size() * SNIP_ITEM_H;
            if (inRect(mouseX, mouseY, menuX, menuTop, menuW, menuH)) {
                int idx = (int) ((mouseY - menuTop) / SNIP_ITEM_H);
                if (idx >= 0 && idx < opts.size()) {
                    insertSnippet(opts.get(idx).text()); return true;
                }
            }
            // A click outside both the menu and the Insert button closes the menu. A click on the
            // button falls through so the button's own handler toggles it.
            if (!inRect(mouseX, mouseY, snipX, snipY, snipW, snipH)) {
                snippetMenuOpen = false; return true;
            }
        }

        if (pickerMode != PickerMode.NONE && button == 0) {
            // Any click inside an item picker is consumed. A hit on an item writes its registry id
            // to the field for the mode and closes the picker; icon and relic picks also rebuild
            // the tab so the previews and input boxes show the new value.
            if (pickerMode.isItem()
                    && inRect(mouseX, mouseY, pickerX, pickerY, pickerW, pickerH)) {
                String picked = pickItemAt(mouseX, mouseY);
                if (picked != null) {
                    PickerMode mode = pickerMode;
                    pickerMode = PickerMode.NONE;
                    switch (mode) {
                        case ITEM_REWARD -> {
                            newRewardTarget = picked;
                            if (rewardTargetBoxRef != null) rewardTargetBoxRef.m_94144_(picked);
                        }
                        case ITEM_ICON -> { icon = picked; dirty = true; rebuildTabWidgets(); }
                        case ITEM_RELIC -> { relicIcon = picked; dirty = true; rebuildTabWidgets(); }
                        default -> { }
                    }
                }
                return true;
            }
            if (inRect(mouseX, mouseY, pickerX, pickerY, pickerW, pickerH)) {
                int listY = pickerY + 18;
                int listBoxH = pickerH - 20;
                if (mouseY >= listY && mouseY <= listY + listBoxH) {
                    List<EntryDefinition> filtered = getFilteredPickerEntries();
                    // The row index includes the scroll: listY = 100, pickerScroll = 30 and a
                    // click at y = 112 give (12 + 30) / 15 = 2.
                    int idx = (int) ((mouseY - listY + pickerScroll) / PICKER_ROW_H);
                    if (idx >= 0 && idx < filtered.size()) {
                        String pickedId = filtered.get(idx).id();
                        if (pickerMode == PickerMode.PREREQ) {
                            triggerRequires = pickedId; dirty = true;
                            if (reqBoxRef != null) reqBoxRef.m_94144_(pickedId);
                            updatePrereqControls();
                        } else if (pickerMode == PickerMode.REWARD_UNLOCK) {
                            newRewardTarget = pickedId;
                            if (rewardTargetBoxRef != null) rewardTargetBoxRef.m_94144_(pickedId);
                        }
                        // Only a pick closes the picker; other clicks inside it are swallowed.
                        pickerMode = PickerMode.NONE; return true;
                    }
                }
                return true;
            }
            // A click outside the picker closes it and is consumed, so it does not also press what
            // lies beneath.
            pickerMode = PickerMode.NONE; return true;
        }

        if (activeTab == EditorTab.TRIGGER_REWARDS && button == 0) {
            // The trigger list always opens downward from the header. Any click while it is open
            // closes it and is consumed, and chooses an option only if it hits a row.
            if (dropdownOpen) {
                int listTop = dropY + dropH + 1;
                int listHLocal = TRIGGER_OPTIONS.size() * DROP_ITEM_H;
                if (inRect(mouseX, mouseY, dropX, listTop, dropW, listHLocal)) {
                    int idx = (int) ((mouseY - listTop) / DROP_ITEM_H);
                    if (idx >= 0 && idx < TRIGGER_OPTIONS.size()) {
                        triggerIdx = idx; dirty = true; dropdownOpen = false;
                        rebuildTabWidgets(); return true;
                    }
                }
                dropdownOpen = false; return true;
            }
            if (inRect(mouseX, mouseY, dropX, dropY, dropW, dropH)) {
                dropdownOpen = true; return true;
            }
            int fListTop = followY + 13;
            int fListH = Math.max(FOLLOWUP_ROW_H, followH - 14);
            if (!followUps.isEmpty() && inRect(mouseX, mouseY, followX, fListTop, followW, fListH)) {
                // Follow-up rows scroll too, so the index adds followUpScroll before dividing by
                // 14.
                int idx = (int) ((mouseY - fListTop + followUpScroll) / FOLLOWUP_ROW_H);
                if (idx >= 0 && idx < followUps.size()) {
                    jumpToEntry(followUps.get(idx).def().id(), true, "Jumped to follow-up");
                    return true;
                }
            }
        }

        if (button == 0 && inRect(mouseX, mouseY, sidebarX, listTopY, sidebarW, listH)) {
            // Example: listTopY = 60, scroll = 36 and a click at y = 70 give relY 46, which is row
            // 2 of visibleEntries.
            int relY = (int) (mouseY - listTopY + sidebarScroll);
            int idx = relY / SIDEBAR_ROW_H;
            if (idx >= 0 && idx < visibleEntries.size()) {
                EntryDefinition chosen = visibleEntries.get(idx);
                // A click on the already loaded entry is consumed without reloading, so unsaved
                // edits stay as they are.
                if (!chosen.id().equals(loadedOriginalId)) {
                    requestActionWithUnsavedCheck(() -> {
                        loadFromDefinition(chosen);
                        statusBanner = "Loaded " + chosen.id();
                        rebuildTabWidgets();
                    });
                }
                return true;
            }
        }

        // Graph coordinates start 20 px below the toolbar, and the same rectangle is passed to
        // render, click, release and scroll.
        if (activeTab == EditorTab.GRAPH && graphView.mouseClicked(mouseX, mouseY, button,
                contentX, contentY + 20, contentW, contentH - 22)) {
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Graph dragging is off while the modal is open.
        if (!confirmUnsavedOpen && activeTab == EditorTab.GRAPH) {
            if (graphView.mouseDragged(mouseX, mouseY, button)) return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!confirmUnsavedOpen && activeTab == EditorTab.GRAPH) {
            // Releasing on a node opens it through jumpToEntry, so the unsaved check and the
            // history apply.
            if (graphView.mouseReleased(mouseX, mouseY, button,
                    contentX, contentY + 20, contentW, contentH - 22,
                    nodeId -> jumpToEntry(nodeId, true, "Opened from graph"))) {
                return true;
            }
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Each scroll region is bounded by its own content height; while the modal is open, scrolling
     * is swallowed.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (confirmUnsavedOpen) return true;
        if (pickerMode != PickerMode.NONE
                && inRect(mouseX, mouseY, pickerX, pickerY, pickerW, pickerH)) {
            // The item content height is rows × 18, with rows rounded up: 100 items in 8 columns
            // give 13 rows, or 234 px, and with a 128 px view the scroll limit is 106.
            int totalH = pickerMode.isItem()
                    ? ((getFilteredItems().size() + itemCols() - 1) / itemCols() * ITEM_CELL)
                    : (getFilteredPickerEntries().size() * PICKER_ROW_H);
            int viewH = pickerH - 20;
            int maxScroll = Math.max(0, totalH - viewH);
            pickerScroll = Mth.m_14008_(pickerScroll - delta * 18, 0.0, maxScroll);
            return true;
        }
        if (inRect(mouseX, mouseY, sidebarX, listTopY, sidebarW, listH)) {
            int totalH = visibleEntries.size() * SIDEBAR_ROW_H;
            int maxScroll = Math.max(0, totalH - listH);
            sidebarScroll = Mth.m_14008_(sidebarScroll - delta * 20, 0.0, maxScroll);
            return true;
        }
        if (activeTab == EditorTab.TRIGGER_REWARDS
                && inRect(mouseX, mouseY, followX, followY, followW, followH)) {
            int totalH = followUps.size() * FOLLOWUP_ROW_H;
            int viewH = Math.max(FOLLOWUP_ROW_H, followH - 14);
            int maxScroll = Math.max(0, totalH - viewH);
            followUpScroll = Mth.m_14008_(followUpScroll - delta * FOLLOWUP_ROW_H, 0.0, maxScroll);
            return true;
        }
        if (activeTab == EditorTab.BODY) {
            int previewX = contentX + ((contentW - 10) / 2) + 10;
            if (inRect(mouseX, mouseY, previewX, contentY, contentX + contentW - previewX, contentH)) {
                // Only the lower bound is applied here; the render pass applies the upper bound
                // once the wrapped text height is known.
                previewScroll = Math.max(0.0, previewScroll - delta * 14);
                return true;
            }
        }
        if (activeTab == EditorTab.GRAPH
                && graphView.mouseScrolled(mouseX, mouseY, delta,
                contentX, contentY + 20, contentW, contentH - 22)) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * The rectangle is open on the right and bottom, so adjacent rows never both claim the same
     * pixel.
     */
    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Draw order is the stacking order: panel frame and dividers, sidebar and tab content, widgets
     * via super, dropdown headers, banner and tooltips, then overlays, with the unsaved modal
     * last.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(boxX - 3, boxY - 3, boxX + boxW + 3, boxY + boxH + 3, FRAME_OUTER);
        g.m_280509_(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + boxH + 2, FRAME_BEVEL);
        g.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, FRAME_SLATE);
        g.m_280509_(boxX + 5, boxY + 5, boxX + boxW - 5, boxY + boxH - 5, FRAME_DARK);
        int divX = sidebarX + sidebarW + 4;
        g.m_280509_(divX, boxY + 8, divX + 2, boxY + boxH - 8, -15592421);
        g.m_280509_(divX + 1, boxY + 8, divX + 2, boxY + boxH - 8, GOLD_DARK);
        g.m_280509_(contentX, boxY + 31, (boxX + boxW - 10), boxY + 32, GOLD_DARK);
        g.m_280509_(contentX, boxY + boxH - 31, (boxX + boxW - 10), boxY + boxH - 30, GOLD_DARK);
        renderSidebarBrowser(g, mouseX, mouseY);
        renderTabLabelsAndPreviews(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        for (Dropdown d : dropdowns) d.renderHeader(g, mouseX, mouseY);
        if (!statusBanner.isEmpty()) {
            // The banner fills the footer between the two save buttons (202 px from contentX) and
            // the Close button, and is never narrower than 40 px.
            int maxStatusW = Math.max(40, (boxX + boxW - 64) - (contentX + 202));
            g.m_280056_(f_96547_, f_96547_.m_92834_(statusBanner, maxStatusW),
                    contentX + 202, boxY + boxH - 21, GOLD_BRIGHT, true);
        }

        // hoveredSidebarEntry was set by renderSidebarBrowser earlier in this same pass.
        if (!anyOverlayOpen() && hoveredSidebarEntry != null) {
            EntryDefinition h = hoveredSidebarEntry;
            // The era is shown only for codex entries with an era above 0.
            String kindTag = h.kind() == EntryKind.CODEX
                    ? "Lore Codex" + (h.era() > 0 ? " \u2022 Era " + romanEra(h.era()) : "")
                    : "Mailbox Letter";
            String trigTag = h.trigger() != null && h.trigger().type() != null
                    ? h.trigger().type() : "manual";
            List<Component> tip = List.of(
                    Component.m_237113_(MailboxTextFormatter.strip(h.title())).m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_(h.id()).m_130940_(ChatFormatting.GRAY),
                    Component.m_237113_(kindTag + " \u2022 trigger: " + trigTag).m_130940_(ChatFormatting.DARK_GRAY));
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
        }

        // When the previous entry no longer exists, the Back tooltip shows only its id.
        if (!confirmUnsavedOpen && !dropdownOpen && pickerMode == PickerMode.NONE && backBtn != null
                && inRect(mouseX, mouseY, backBtn.m_252754_(), backBtn.m_252907_(),
                backBtn.m_5711_(), backBtn.m_93694_())
                && !jumpHistory.isEmpty()) {
            String prevId = jumpHistory.peek();
            EntryDefinition prev = findById(prevId);
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237113_("Return to Previous Entry").m_130940_(ChatFormatting.AQUA));
            if (prev != null) {
                tip.add(Component.m_237113_(MailboxTextFormatter.strip(prev.title()))
                        .m_130940_(ChatFormatting.GOLD));
            }
            tip.add(Component.m_237113_(prevId).m_130940_(ChatFormatting.GRAY));
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
        }

        if (!confirmUnsavedOpen && activeTab == EditorTab.BODY) {
            if (snippetMenuOpen) { renderSnippetDropdownOverlay(g, mouseX, mouseY); }
            else { renderBodyToolbarTooltips(g, mouseX, mouseY); }
        }
        if (!confirmUnsavedOpen && activeTab == EditorTab.TRIGGER_REWARDS) {
            if (!dropdownOpen && pickerMode == PickerMode.NONE) {
                renderPrereqJumpTooltip(g, mouseX, mouseY);
                renderRewardJumpTooltips(g, mouseX, mouseY);
            }
            // The trigger header is always drawn on this tab, open or closed, because it is not a
            // widget.
            renderTriggerDropdownOverlay(g, mouseX, mouseY);
            if (pickerMode != PickerMode.NONE) renderEntryPickerOverlay(g, mouseX, mouseY);
        }
        if (!confirmUnsavedOpen && activeTab == EditorTab.DETAILS) {
            if (pickerMode != PickerMode.NONE) {
                renderEntryPickerOverlay(g, mouseX, mouseY);
            } else if (!anyOverlayOpen()) {
                renderIconBrowseHints(g, mouseX, mouseY);
            }
        }
        if (!confirmUnsavedOpen) {
            // Dropdown lists are drawn after everything except the modal, so they cover the
            // tooltips and widgets beneath.
            for (Dropdown d : dropdowns) d.renderList(g, mouseX, mouseY);
        }
        if (confirmUnsavedOpen) renderUnsavedChangesModal(g, mouseX, mouseY);
    }

    /**
     * Draws the filtered list with alternating row colours, a selection border, a kind stripe and
     * a scaled icon, and records the hovered row for the tooltip drawn later. Hover is suppressed
     * while the modal, trigger list or picker is open.
     */
    private void renderSidebarBrowser(GuiGraphics g, int mouseX, int mouseY) {
        hoveredSidebarEntry = null;
        String header = "Entries (" + visibleEntries.size() + ")" + (dirty ? " *" : "");
        g.m_280056_(f_96547_, header, sidebarX + 2, sidebarY + 2,
                dirty ? -18355 : GOLD_BRIGHT, true);
        g.m_280509_(sidebarX - 1, listTopY - 1, sidebarX + sidebarW + 1, listTopY + listH + 1, FRAME_OUTER);
        g.m_280509_(sidebarX, listTopY, sidebarX + sidebarW, listTopY + listH, -15592165);
        int totalH = visibleEntries.size() * SIDEBAR_ROW_H;
        int maxScroll = Math.max(0, totalH - listH);
        // The scroll is re-bounded each frame because filtering or syncing can shrink the list.
        sidebarScroll = Mth.m_14008_(sidebarScroll, 0.0, maxScroll);
        g.m_280588_(sidebarX, listTopY, sidebarX + sidebarW, listTopY + listH);
        if (visibleEntries.isEmpty()) {
            String emptyMsg = sidebarSearch.isBlank() ? "No entries" : "No matches";
            g.m_280137_(f_96547_, emptyMsg, sidebarX + sidebarW / 2,
                    listTopY + listH / 2 - 4, -9735552);
        } else {
            int curY = listTopY - (int) Math.round(sidebarScroll);
            for (int i = 0; i < visibleEntries.size(); i++) {
                EntryDefinition def = visibleEntries.get(i);
                // Rows wholly outside the list are skipped; partly visible rows are drawn and
                // trimmed by the region given to m_280588_.
                if (curY + SIDEBAR_ROW_H >= listTopY && curY <= listTopY + listH) {
                    boolean selected = !loadedOriginalId.isBlank() && def.id().equals(loadedOriginalId);
                    // The rightmost 3 px, the scrollbar column, are excluded from hover, and a
                    // partly visible row only counts inside the list area.
                    boolean hovered = !confirmUnsavedOpen && !dropdownOpen
                            && pickerMode == PickerMode.NONE
                            && mouseX >= sidebarX && mouseX < sidebarX + sidebarW - 3
                            && mouseY >= Math.max(listTopY, curY)
                            && mouseY < Math.min(listTopY + listH, curY + SIDEBAR_ROW_H);
                    if (hovered) hoveredSidebarEntry = def;
                    int rowX = sidebarX + 1, rowW = sidebarW - 4, rowH = SIDEBAR_ROW_H - 2;
                    int border = selected ? -11546139 : FRAME_OUTER;
                    int bg = selected ? -15052964 : hovered ? -13946562
                            : (i % 2 == 0 ? -14736596 : -15065562);
                    g.m_280509_(rowX, curY + 1, rowX + rowW, curY + 1 + rowH, border);
                    g.m_280509_(rowX + 1, curY + 2, rowX + rowW - 1, curY + rowH, bg);
                    int stripeCol = def.kind() == EntryKind.CODEX ? GOLD_MID : -10508077;
                    g.m_280509_(rowX + 1, curY + 2, rowX + 3, curY + rowH, stripeCol);
                    // Icons that cannot be resolved use a per-kind fallback item.
                    ItemStack iconStack = ItemRewardFactory.resolveIcon(def.icon(),
                            def.kind() == EntryKind.CODEX ? Items.f_42614_ : Items.f_42516_);
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(rowX + 4, curY + 3, 0);
                    // Scaled by 0.75, so the 16 px item is drawn 12 px tall inside a 16 px row.
                    g.m_280168_().m_85841_(0.75F, 0.75F, 1.0F);
                    g.m_280480_(iconStack, 0, 0);
                    g.m_280168_().m_85849_();
                    int tx = rowX + 18;
                    int maxW = Math.max(20, rowW - 20);
                    String cleanTitle = MailboxTextFormatter.strip(def.title());
                    g.m_280056_(f_96547_, f_96547_.m_92834_(cleanTitle, maxW), tx, curY + 5,
                            selected ? -9243905 : -1646120, false);
                }
                curY += SIDEBAR_ROW_H;
            }
        }
        g.m_280618_();
        if (maxScroll > 0) {
            int barX = sidebarX + sidebarW - 2;
            // The thumb size is proportional to the visible share but at least 16 px: listH 200
            // over totalH 800 gives 50 px, and at half scroll the thumb sits 75 px down.
            int thumbH = Math.max(16, (int) ((double) listH * listH / totalH));
            int thumbY = listTopY + (int) ((sidebarScroll / maxScroll) * (listH - thumbH));
            g.m_280509_(barX, listTopY, barX + 2, listTopY + listH, -14736596);
            g.m_280509_(barX, thumbY, barX + 2, thumbY + thumbH, GOLD_MID);
        }
    }

    /**
     * Draws everything on the active tab that is not a widget (labels, previews, info boxes and
     * read-only lists), using the same offsets as the matching build method.
     */
    private void renderTabLabelsAndPreviews(GuiGraphics g, int mouseX, int mouseY) {
        if (activeTab == EditorTab.DETAILS) {
            int col1X = contentX, colW = (contentW - 14) / 2;
            int col2X = col1X + colW + 14;
            int y = contentY + 2, step = 34;
            g.m_280056_(f_96547_, "Entry Kind", col1X, y, GOLD_MID, false);
            g.m_280056_(f_96547_, "Entry ID (namespace:path)", col1X, y + step, GOLD_MID, false);
            g.m_280056_(f_96547_, "Title (supports & formatting)", col1X, y + step * 2, GOLD_MID, false);
            g.m_280056_(f_96547_, "Sender Name", col1X, y + step * 3, GOLD_MID, false);
            g.m_280056_(f_96547_, "Voice Color & Era", col1X, y + step * 4, GOLD_MID, false);
            g.m_280056_(f_96547_, "Icon Item ID", col2X, y, GOLD_MID, false);
            // Preview of the typed icon id, falling back per kind when the id does not resolve.
            ItemStack previewIcon = ItemRewardFactory.resolveIcon(icon,
                    kind == EntryKind.CODEX ? Items.f_42614_ : Items.f_42516_);
            g.m_280509_(col2X + colW - 20, y + 9, col2X + colW, y + 29, FRAME_OUTER);
            g.m_280480_(previewIcon, col2X + colW - 18, y + 11);
            g.m_280056_(f_96547_, "Category", col2X, y + step, GOLD_MID, false);
            if (kind == EntryKind.CODEX) {
                g.m_280056_(f_96547_, "Sort", col2X, y + step * 2, GOLD_MID, false);
                g.m_280056_(f_96547_, "Archive Wing ID", col2X + 60, y + step * 2, GOLD_MID, false);
                g.m_280056_(f_96547_, "Discovered At Tag", col2X, y + step * 3, GOLD_MID, false);
                g.m_280056_(f_96547_, "Relic Icon & Tooltip Label", col2X, y + step * 4, GOLD_MID, false);
                int rHalf = (colW - 26) / 2;
                int rIconX = col2X + rHalf + 3;
                ItemStack rIcon = ItemRewardFactory.resolveIcon(relicIcon, Items.f_42686_);
                g.m_280509_(rIconX, y + step * 4 + 9, rIconX + 18, y + step * 4 + 27, FRAME_OUTER);
                g.m_280480_(rIcon, rIconX + 1, y + step * 4 + 10);
            } else {
                g.m_280056_(f_96547_, "Codex fields hidden (Type=MAIL).", col2X, y + step * 2 + 10, -8683122, false);
                g.m_280056_(f_96547_, "Switch to CODEX for Era/Relic.", col2X, y + step * 2 + 22, -10262413, false);
            }
        } else if (activeTab == EditorTab.BODY) {
            int leftW = (contentW - 10) / 2;
            // The palette name is placed after the swatches only if at least 36 px remain in the
            // left half.
            int palLabelX = contentX + activeSwatches.size() * 16 + 4;
            int palAvail = (contentX + leftW) - palLabelX;
            if (palAvail >= 36) {
                String palTag = parchmentPalette ? "Parchment Ink" : "Vanilla Bright";
                g.m_280056_(f_96547_, f_96547_.m_92834_(palTag, palAvail),
                        palLabelX, contentY + 22,
                        parchmentPalette ? GOLD_MID : -9243905, false);
            }
            String hint = (bodyBox != null && bodyBox.hasSelection())
                    ? "Selection active: click B/I/U/Color to wrap, R to strip"
                    : "Double-click word or drag to select \u2022 Ctrl+B/I/U/Z";
            g.m_280056_(f_96547_, f_96547_.m_92834_(hint, leftW),
                    contentX, contentY + contentH - 11, -8683122, false);

            // Preview panel in the right half: the title centred, a sender and era line, a rule,
            // then the body wrapped to textW in 10 px lines with its own scroll.
            int px = contentX + leftW + 10;
            int py = contentY + 2, pw = contentW - leftW - 10, ph = contentH - 6;
            g.m_280509_(px, py, px + pw, py + ph, PARCHMENT_BORDER);
            g.m_280509_(px + 3, py + 3, px + pw - 3, py + ph - 3, PARCHMENT_BG);
            int padX = px + 8, textW = pw - 16;
            int curY = py + 10;
            Component titleComp = MailboxTextFormatter.parse(title);
            // Centred, but never closer than 6 px to the left edge when the title is wider than
            // the panel.
            int tx = px + Math.max(6, (pw - f_96547_.m_92852_(titleComp)) / 2);
            g.m_280614_(f_96547_, titleComp, tx, curY, INK_PRIMARY, false);
            curY += 12;
            String meta = sender + ((era > 0) ? " \u2022 Era " + romanEra(era) : "");
            String clippedMeta = f_96547_.m_92834_(meta, textW);
            int mx = px + Math.max(6, (pw - f_96547_.m_92895_(clippedMeta)) / 2);
            g.m_280056_(f_96547_, clippedMeta, mx, curY, INK_MUTED, false);
            curY += 11;
            g.m_280509_(padX, curY, px + pw - 8, curY + 1, -4678028);
            curY += 6;
            List<FormattedCharSequence> wrapped = new ArrayList<>();
            // Empty lines become a blank row instead of being wrapped, so each paragraph break
            // takes one line; the -1 keeps trailing blank lines, as in submitSave.
            for (String line : (bodyText == null ? "" : bodyText).split("\\r?\\n", -1)) {
                if (line.isEmpty()) wrapped.add(FormattedCharSequence.f_13691_);
                else wrapped.addAll(f_96547_.m_92923_(MailboxTextFormatter.parse(line), textW));
            }
            int bodyBottom = py + ph - 8;
            int viewH = Math.max(20, bodyBottom - curY);
            // Example: 30 wrapped lines = 300 px in a 200 px view allow 100 px of scroll.
            int maxScroll = Math.max(0, wrapped.size() * 10 - viewH);
            previewScroll = Mth.m_14008_(previewScroll, 0.0, maxScroll);
            g.m_280588_(padX, curY, px + pw - 6, bodyBottom);
            int ly = curY - (int) Math.round(previewScroll);
            for (FormattedCharSequence seq : wrapped) {
                if (ly + 10 >= curY && ly <= bodyBottom)
                    g.m_280649_(f_96547_, seq, padX, ly, INK_PRIMARY, false);
                ly += 10;
            }
            g.m_280618_();
        } else if (activeTab == EditorTab.TRIGGER_REWARDS) {
            int leftW = (contentW - 12) / 2;
            int rightX = contentX + leftW + 12;
            int rightW = contentW - leftW - 12;
            g.m_280056_(f_96547_, "Trigger Type (Dropdown / Hover)",
                    contentX, contentY + 2, GOLD_MID, false);
            g.m_280056_(f_96547_, "Trigger Target (ID or #tag)",
                    contentX, contentY + 36, GOLD_MID, false);
            g.m_280056_(f_96547_, "Threshold (deaths / sec)",
                    contentX, contentY + 70, GOLD_MID, false);
            g.m_280056_(f_96547_, "Requires Prereq ID (Optional)",
                    contentX, contentY + 104, GOLD_MID, false);
            // Info box for the chosen trigger, showing at most two description lines.
            TriggerOption opt = TRIGGER_OPTIONS.get(triggerIdx);
            int infoY = contentY + 136;
            g.m_280509_(contentX, infoY, contentX + leftW, infoY + 42, -15460577);
            g.m_280056_(f_96547_, opt.displayName(), contentX + 5, infoY + 4, GOLD_BRIGHT, false);
            List<FormattedCharSequence> descLines = f_96547_.m_92923_(
                    Component.m_237113_(opt.description()), leftW - 10);
            int dy = infoY + 15;
            for (int i = 0; i < Math.min(2, descLines.size()); i++) {
                g.m_280649_(f_96547_, descLines.get(i), contentX + 5, dy, -4669495, false);
                dy += 10;
            }
            g.m_280509_(followX, followY, followX + followW, followY + followH, -15460577);
            g.m_280056_(f_96547_, "Follow-Ups / Dependents (" + followUps.size() + ")",
                    followX + 5, followY + 3, GOLD_MID, false);
            int fListTop = followY + 13;
            int fListH = Math.max(FOLLOWUP_ROW_H, followH - 14);
            if (followUps.isEmpty()) {
                g.m_280056_(f_96547_, "None (no dependent/unlocked entries)",
                        followX + 5, fListTop + 4, -9735552, false);
            } else {
                // The follow-up scroll is re-bounded each frame because the list is recomputed on
                // loads and reward edits.
                int totalFH = followUps.size() * FOLLOWUP_ROW_H;
                int maxFScroll = Math.max(0, totalFH - fListH);
                followUpScroll = Mth.m_14008_(followUpScroll, 0.0, maxFScroll);
                g.m_280588_(followX + 2, fListTop, followX + followW - 2, fListTop + fListH);
                int fy = fListTop - (int) Math.round(followUpScroll);
                for (FollowUpItem item : followUps) {
                    // Same cull rule as the sidebar; hover is ignored beneath open overlays.
                    if (fy + FOLLOWUP_ROW_H >= fListTop && fy <= fListTop + fListH) {
                        boolean hov = !confirmUnsavedOpen && !dropdownOpen
                                && pickerMode == PickerMode.NONE
                                && inRect(mouseX, mouseY, followX + 2,
                                Math.max(fListTop, fy), followW - 4, FOLLOWUP_ROW_H);
                        if (hov) g.m_280509_(followX + 2, fy, followX + followW - 2,
                                fy + FOLLOWUP_ROW_H - 1, -15052964);
                        g.m_280056_(f_96547_, item.relationTag(), followX + 4, fy + 3,
                                item.tagColor(), false);
                        String titleStr = MailboxTextFormatter.strip(item.def().title());
                        g.m_280056_(f_96547_,
                                f_96547_.m_92834_(titleStr, followW - 46),
                                followX + 34, fy + 3,
                                hov ? -9243905 : -1646120, false);
                        g.m_280056_(f_96547_, "\u2192",
                                followX + followW - 11, fy + 3, -11546139, false);
                    }
                    fy += FOLLOWUP_ROW_H;
                }
                g.m_280618_();
            }

            g.m_280056_(f_96547_, "Attach Rewards (Mail)",
                    rightX, contentY + 2, GOLD_MID, false);
            g.m_280056_(f_96547_, "Target / Item / Command",
                    rightX, contentY + 33, -6643283, false);
            g.m_280056_(f_96547_, "Amt", rightX, contentY + 65, -6643283, false);
            g.m_280056_(f_96547_, "Optional NBT",
                    rightX + 60, contentY + 65, -6643283, false);
            // contentY + 124 equals ry + 112 in buildTriggerRewardsTab, so these bars sit behind
            // the row widgets.
            int listY = contentY + 124;
            if (rewards.isEmpty()) {
                g.m_280056_(f_96547_, "No rewards attached.",
                        rightX, listY + 4, -9735552, false);
            } else {
                int maxShown = Math.min(rewards.size(), 5);
                for (int i = 0; i < maxShown; i++) {
                    MailReward r = rewards.get(i);
                    int ry = listY + i * 20;
                    boolean isUnlock = "unlock_entry".equals(r.type());
                    boolean editAmt = hasEditableAmount(r);
                    // The bar stops before the row widgets: the remove button (22), or 58 for
                    // unlock rows that also have a jump button, plus 36 when there is an amount
                    // box. Example: an item row with rightW = 260 ends at rightX + 202.
                    int barRight = rightX + rightW - (isUnlock ? 58 : 22) - (editAmt ? 36 : 0);
                    g.m_280509_(rightX, ry, barRight, ry + 17, -14605010);
                    int textX = rightX + 4;
                    // Item and coin rows show the target's icon and shift the text right to make
                    // room for it.
                    if ("item".equals(r.type()) || "vault_coin".equals(r.type())) {
                        g.m_280480_(ItemRewardFactory.resolveIcon(r.target(), Items.f_42127_),
                                rightX + 1, ry);
                        textX = rightX + 19;
                    }
                    String label = switch (r.type()) {
                        case "vault_coin" -> "Vault: " + r.target();
                        case "xp_points" -> "XP Points";
                        case "command" -> "CMD: " + r.target();
                        case "unlock_entry" -> "UNLOCK: " + r.target();
                        // Any other type, item included, shows the target, with '+NBT' when NBT is
                        // set.
                        default -> r.target() + ((r.nbt() == null
                                || r.nbt().isBlank()) ? "" : " +NBT"); };
                    g.m_280056_(f_96547_,
                            f_96547_.m_92834_(label, Math.max(20, barRight - textX - 2)),
                            textX, ry + 5, -1646120, false);
                }
            }
        } else if (activeTab == EditorTab.GRAPH) {
            String summary = graphView.getSummaryText();
            int sumCol = graphView.getTotalIssues() > 0 ? -34182 : -9243905;
            g.m_280056_(f_96547_, summary, contentX + 228, contentY + 4, sumCol, false);
            // While the modal is open, the graph gets -9999 as the pointer position, which lies
            // outside the graph rectangle.
            graphView.render(g, f_96547_, contentX, contentY + 20, contentW, contentH - 22,
                    confirmUnsavedOpen ? -9999 : mouseX, confirmUnsavedOpen ? -9999 : mouseY,
                    loadedOriginalId);
        }
    }

    /**
     * Shows the first matching tooltip among the style buttons, swatches, palette toggle and
     * Insert button. Hit tests use the buttons' current bounds.
     */
    private void renderBodyToolbarTooltips(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < styleButtons.size() && i < STYLE_BUTTONS.length; i++) {
            Button btn = styleButtons.get(i);
            if (inRect(mouseX, mouseY, btn.m_252754_(), btn.m_252907_(),
                    btn.m_5711_(), btn.m_93694_())) {
                List<Component> tip = List.of(
                        Component.m_237113_(STYLE_BUTTONS[i][2]).m_130940_(ChatFormatting.GOLD),
                        Component.m_237113_(STYLE_BUTTONS[i][3]).m_130940_(ChatFormatting.GRAY));
                g.m_280666_(f_96547_, tip, mouseX, mouseY);
                return;
            }
        }
        for (int i = 0; i < colorButtons.size() && i < activeSwatches.size(); i++) {
            Button btn = colorButtons.get(i);
            if (inRect(mouseX, mouseY, btn.m_252754_(), btn.m_252907_(),
                    btn.m_5711_(), btn.m_93694_())) {
                ColorSwatch sw = activeSwatches.get(i);
                ChatFormatting fmt = ChatFormatting.m_126645_(sw.fmtChar());
                List<Component> tip = List.of(
                        Component.m_237113_(sw.name() + " ")
                                .m_130940_(fmt != null ? fmt : ChatFormatting.WHITE)
                                .m_7220_(Component.m_237113_("(" + sw.code() + ")")
                                        .m_130940_(ChatFormatting.GRAY)),
                        Component.m_237113_(sw.usage()).m_130940_(ChatFormatting.DARK_GRAY));
                g.m_280666_(f_96547_, tip, mouseX, mouseY);
                return;
            }
        }
        if (paletteToggleBtn != null && inRect(mouseX, mouseY, paletteToggleBtn.m_252754_(),
                paletteToggleBtn.m_252907_(), paletteToggleBtn.m_5711_(),
                paletteToggleBtn.m_93694_())) {
            List<Component> tip = List.of(
                    Component.m_237113_("Color Palette: "
                            + (parchmentPalette ? "Parchment-Safe Ink" : "Bright Vanilla"))
                            .m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_(
                            "Click to switch between dark parchment-legible inks "
                                    + "and bright vanilla colors.")
                            .m_130940_(ChatFormatting.GRAY));
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
            return;
        }
        if (snippetBtn != null && inRect(mouseX, mouseY, snippetBtn.m_252754_(),
                snippetBtn.m_252907_(), snippetBtn.m_5711_(), snippetBtn.m_93694_())) {
            List<Component> tip = List.of(
                    Component.m_237113_("Insert Voice Signature / Divider").m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_("Inserts matching voice signature or rule at cursor.")
                            .m_130940_(ChatFormatting.GRAY));
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
        }
    }

    /**
     * Uses offset 220, lower than the 300 of the pickers. The first row (active voice) is
     * highlighted unless hovered, and the hovered row's description is shown as a tooltip.
     */
    private void renderSnippetDropdownOverlay(GuiGraphics g, int mouseX, int mouseY) {
        List<SnippetOption> opts = getSnippetOptions();
        int menuW = Math.max(154, snipW + 104);
        int menuX = Math.min(snipX, boxX + boxW - menuW - 8);
        int menuTop = snipY + snipH + 1;
        int menuH = opts.size() * SNIP_ITEM_H;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 220);
        g.m_280509_(menuX - 1, menuTop - 1, menuX + menuW + 1, menuTop + menuH + 1, GOLD_BRIGHT);
        g.m_280509_(menuX, menuTop, menuX + menuW, menuTop + menuH, -15460577);
        SnippetOption hoveredOpt = null;
        for (int i = 0; i < opts.size(); i++) {
            SnippetOption opt = opts.get(i);
            int iy = menuTop + i * SNIP_ITEM_H;
            boolean hov = inRect(mouseX, mouseY, menuX, iy, menuW, SNIP_ITEM_H);
            if (hov) { hoveredOpt = opt; g.m_280509_(menuX, iy, menuX + menuW, iy + SNIP_ITEM_H, -15052964); }
            else if (i == 0) g.m_280509_(menuX, iy, menuX + menuW, iy + SNIP_ITEM_H, -14473164);
            int col = hov ? -9243905 : (i == 0 ? GOLD_BRIGHT : -1646120);
            g.m_280056_(f_96547_, f_96547_.m_92834_(opt.label(), menuW - 8), menuX + 4, iy + 3, col, false);
        }
        if (hoveredOpt != null) {
            List<Component> tip = List.of(
                    Component.m_237113_(hoveredOpt.label()).m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_(hoveredOpt.description()).m_130940_(ChatFormatting.GRAY));
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
        }
        g.m_280168_().m_85849_();
    }

    /**
     * The restore is in finally, so the stack pushed above is popped even if drawing throws.
     */
    private void renderEntryPickerOverlay(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        try {
            if (pickerMode.isItem()) {
                renderItemPickerOverlay(g, mouseX, mouseY);
            } else {
                renderEntryPickerOverlayInner(g, mouseX, mouseY);
            }
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Cache of the item list for the last query, so the full registry is not scanned and sorted on
     * every frame or scroll. The initial null query forces the first fill.
     */
    private String itemCacheQuery = null;
    private List<ItemStack> itemCache = List.of();

    private List<ItemStack> getFilteredItems() {
        String q = pickerSearch == null ? "" : pickerSearch.trim().toLowerCase(Locale.ROOT);
        if (q.equals(itemCacheQuery)) return itemCache;
        List<ItemStack> out = new ArrayList<>();
        // Registry keys are sorted by their full string, so results are grouped by namespace.
        List<ResourceLocation> keys = new ArrayList<>(ForgeRegistries.ITEMS.getKeys());
        keys.sort(Comparator.comparing(ResourceLocation::toString));
        for (ResourceLocation key : keys) {
            Item item = ForgeRegistries.ITEMS.getValue(key);
            if (item == null || item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            // A query matches either the registry id or the lowercased display name.
            if (!q.isEmpty()
                    && !key.toString().contains(q)
                    && !stack.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q))
                continue;
            out.add(stack);
        }
        itemCacheQuery = q;
        itemCache = out;
        return out;
    }

    /**
     * Number of columns that fit in pickerW minus 6 px of padding, at least one: 160 px gives 8.
     */
    private int itemCols() { return Math.max(1, (pickerW - 6) / ITEM_CELL); }

    private void renderItemPickerOverlay(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(pickerX - 1, pickerY - 1, pickerX + pickerW + 1, pickerY + pickerH + 1, GOLD_BRIGHT);
        g.m_280509_(pickerX, pickerY, pickerX + pickerW, pickerY + pickerH, -15460577);
        g.m_280509_(pickerX + 2, pickerY + 2, pickerX + pickerW - 2, pickerY + 16, -15855594);
        List<ItemStack> items = getFilteredItems();
        String searchDisp = pickerSearch.isEmpty()
                ? "Type to search items (" + items.size() + ")..." : pickerSearch + "_  (" + items.size() + ")";
        g.m_280056_(f_96547_, f_96547_.m_92834_(searchDisp, pickerW - 10),
                pickerX + 5, pickerY + 5, pickerSearch.isEmpty() ? -9735552 : -9243905, false);
        int cols = itemCols();
        int listY = pickerY + 18, viewH = pickerH - 20;
        int rows = (items.size() + cols - 1) / cols;
        int maxScroll = Math.max(0, rows * ITEM_CELL - viewH);
        pickerScroll = Mth.m_14008_(pickerScroll, 0.0, maxScroll);
        ItemStack hovered = null;
        g.m_280588_(pickerX + 2, listY, pickerX + pickerW - 2, listY + viewH);
        // Only rows between the scroll top and the view bottom are drawn: scroll 40 with a 128 px
        // view draws rows 2 to 9 when that many exist.
        int firstRow = (int) (pickerScroll / ITEM_CELL);
        int lastRow = Math.min(rows - 1, (int) ((pickerScroll + viewH) / ITEM_CELL));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int c = 0; c < cols; c++) {
                int idx = row * cols + c;
                if (idx >= items.size()) break;
                int cx = pickerX + 3 + c * ITEM_CELL;
                int cy = listY + row * ITEM_CELL - (int) Math.round(pickerScroll);
                // Hover only counts inside the view, so a cell clipped at either edge is not
                // highlighted outside it.
                boolean hov = inRect(mouseX, mouseY, cx, Math.max(listY, cy), ITEM_CELL, ITEM_CELL)
                        && mouseY < listY + viewH;
                if (hov) {
                    g.m_280509_(cx, cy, cx + ITEM_CELL, cy + ITEM_CELL, -15052964);
                    hovered = items.get(idx);
                }
                g.m_280480_(items.get(idx), cx + 1, cy + 1);
            }
        }
        g.m_280618_();
        if (items.isEmpty()) g.m_280137_(f_96547_, "No matching items",
                pickerX + pickerW / 2, listY + viewH / 2 - 4, -9735552);
        if (hovered != null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(hovered.m_41720_());
            g.m_280666_(f_96547_, List.of(
                    hovered.m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_(String.valueOf(id)).m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }

    /**
     * Inverse of the grid layout in renderItemPickerOverlay: the column comes from x minus the 3
     * px margin, the row from y plus the scroll. Clicks on the search strip, past the last column
     * or past the last item give null.
     */
    private String pickItemAt(double mouseX, double mouseY) {
        int listY = pickerY + 18, viewH = pickerH - 20;
        if (mouseY < listY || mouseY >= listY + viewH) return null;
        int c = (int) ((mouseX - pickerX - 3) / ITEM_CELL);
        int cols = itemCols();
        if (c < 0 || c >= cols) return null;
        int row = (int) ((mouseY - listY + pickerScroll) / ITEM_CELL);
        int idx = row * cols + c;
        List<ItemStack> items = getFilteredItems();
        if (idx < 0 || idx >= items.size()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(items.get(idx).m_41720_());
        return id == null ? null : id.toString();
    }

    /**
     * Matches the preview box drawn at col2X + colW - 20 on the details tab.
     */
    private int iconPreviewX() {
        int colW = (contentW - 14) / 2;
        return contentX + colW + 14 + colW - 20;
    }

    /**
     * Matches rIconX in renderTabLabelsAndPreviews: col2X + rHalf + 3.
     */
    private int relicPreviewX() {
        int colW = (contentW - 14) / 2;
        return contentX + colW + 14 + ((colW - 26) / 2) + 3;
    }

    /**
     * Tooltip for the two clickable previews; the relic preview only exists for codex entries.
     */
    private void renderIconBrowseHints(GuiGraphics g, int mouseX, int mouseY) {
        int y = contentY + 2;
        boolean iconHover = inRect(mouseX, mouseY, iconPreviewX(), y + 9, 20, 20);
        boolean relicHover = kind == EntryKind.CODEX
                && inRect(mouseX, mouseY, relicPreviewX(), y + 34 * 4 + 9, 18, 18);
        if (iconHover || relicHover) {
            g.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Click to browse items").m_130940_(ChatFormatting.AQUA)),
                    mouseX, mouseY);
        }
    }

    /**
     * Entry list with a [C] or [M] kind tag and the id without its namespace. Row geometry matches
     * the click handler's 15 px rows starting at pickerY + 18.
     */
    private void renderEntryPickerOverlayInner(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(pickerX - 1, pickerY - 1, pickerX + pickerW + 1, pickerY + pickerH + 1, GOLD_BRIGHT);
        g.m_280509_(pickerX, pickerY, pickerX + pickerW, pickerY + pickerH, -15460577);
        g.m_280509_(pickerX + 2, pickerY + 2, pickerX + pickerW - 2, pickerY + 16, -15855594);
        String searchDisp = pickerSearch.isEmpty() ? "Type to filter entries..." : pickerSearch + "_";
        g.m_280056_(f_96547_, f_96547_.m_92834_(searchDisp, pickerW - 10),
                pickerX + 5, pickerY + 5, pickerSearch.isEmpty() ? -9735552 : -9243905, false);
        List<EntryDefinition> filtered = getFilteredPickerEntries();
        int listY = pickerY + 18, viewH = pickerH - 20;
        int totalH = filtered.size() * PICKER_ROW_H;
        int maxScroll = Math.max(0, totalH - viewH);
        pickerScroll = Mth.m_14008_(pickerScroll, 0.0, maxScroll);
        g.m_280588_(pickerX + 2, listY, pickerX + pickerW - 2, listY + viewH);
        if (filtered.isEmpty()) {
            g.m_280137_(f_96547_, "No matching entries",
                    pickerX + pickerW / 2, listY + viewH / 2 - 4, -9735552);
        } else {
            int curY = listY - (int) Math.round(pickerScroll);
            for (EntryDefinition def : filtered) {
                if (curY + PICKER_ROW_H >= listY && curY <= listY + viewH) {
                    boolean hov = inRect(mouseX, mouseY, pickerX + 2,
                            Math.max(listY, curY), pickerW - 4, PICKER_ROW_H);
                    if (hov) g.m_280509_(pickerX + 2, curY, pickerX + pickerW - 2,
                            curY + PICKER_ROW_H, -15052964);
                    String tag = def.kind() == EntryKind.CODEX ? "[C] " : "[M] ";
                    // The text after the first ':' is shown; ids without one are shown whole.
                    String shortId = def.id().contains(":")
                            ? def.id().substring(def.id().indexOf(':') + 1) : def.id();
                    g.m_280056_(f_96547_, tag, pickerX + 4, curY + 3,
                            def.kind() == EntryKind.CODEX ? GOLD_BRIGHT : -7826782, false);
                    g.m_280056_(f_96547_, f_96547_.m_92834_(shortId, pickerW - 26),
                            pickerX + 22, curY + 3,
                            hov ? -9243905 : -1646120, false);
                }
                curY += PICKER_ROW_H;
            }
        }
        g.m_280618_();
    }

    /**
     * Dims the whole screen and draws the centred modal at offset 400, above every other overlay.
     * The button rectangles must match those in the click handler.
     */
    private void renderUnsavedChangesModal(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(0, 0, f_96543_, f_96544_, -872415232);
        int mw = 256, mh = 86, mx = (f_96543_ - mw) / 2, my = (f_96544_ - mh) / 2;
        g.m_280509_(mx - 3, my - 3, mx + mw + 3, my + mh + 3, FRAME_OUTER);
        g.m_280509_(mx - 2, my - 2, mx + mw + 2, my + mh + 2, GOLD_BRIGHT);
        g.m_280509_(mx, my, mx + mw, my + mh, FRAME_DARK);
        g.m_280137_(f_96547_, "Unsaved Changes", mx + mw / 2, my + 10, GOLD_BRIGHT);
        String msg = "Save changes to '" + f_96547_.m_92834_(entryId, 140) + "'?";
        g.m_280137_(f_96547_, msg, mx + mw / 2, my + 26, -1646120);
        g.m_280137_(f_96547_, "Pressing Discard will lose unsaved edits.",
                mx + mw / 2, my + 39, -6643283);
        int btnY = my + mh - 26;
        drawModalButton(g, mx + 12, btnY, 92, 18, "Save & Go", -14459850, -13731256, mouseX, mouseY);
        drawModalButton(g, mx + 110, btnY, 66, 18, "Discard", -9755869, -7393746, mouseX, mouseY);
        drawModalButton(g, mx + 182, btnY, 62, 18, "Cancel", -13946821, -12827822, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /**
     * The hover test uses the mouse position passed in, because the modal is not made of widgets.
     */
    private void drawModalButton(GuiGraphics g, int x, int y, int w, int h,
                                 String label, int bg, int hoverBg, int mx, int my) {
        boolean hov = inRect(mx, my, x, y, w, h);
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, hov ? GOLD_BRIGHT : FRAME_OUTER);
        g.m_280509_(x, y, x + w, y + h, hov ? hoverBg : bg);
        g.m_280137_(f_96547_, label, x + w / 2, y + 5, -856863);
    }

    /**
     * The tooltip only shows while the jump button is visible, and updatePrereqControls hides that
     * button for an empty id.
     */
    private void renderPrereqJumpTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (jumpPrereqBtn == null || !jumpPrereqBtn.f_93624_) return;
        if (!inRect(mouseX, mouseY, jumpPrereqBtn.m_252754_(), jumpPrereqBtn.m_252907_(),
                jumpPrereqBtn.m_5711_(), jumpPrereqBtn.m_93694_())) return;
        renderEntryTargetTooltip(g, "Jump to Prerequisite",
                triggerRequires != null ? triggerRequires.trim() : "", mouseX, mouseY);
    }

    /**
     * Index i ties each jump button to rewardJumpTargets[i].
     */
    private void renderRewardJumpTooltips(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < rewardJumpButtons.size(); i++) {
            Button btn = rewardJumpButtons.get(i);
            if (inRect(mouseX, mouseY, btn.m_252754_(), btn.m_252907_(),
                    btn.m_5711_(), btn.m_93694_())) {
                renderEntryTargetTooltip(g, "Jump to Unlocked Entry",
                        rewardJumpTargets.get(i), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Describes the target entry, or says that no loaded entry matches the id.
     */
    private void renderEntryTargetTooltip(GuiGraphics g, String header,
                                          String id, int mouseX, int mouseY) {
        EntryDefinition target = findById(id);
        List<Component> tip = new ArrayList<>();
        if (target != null) {
            String kindTag = target.kind() == EntryKind.CODEX ? "Lore Codex" : "Mailbox Letter";
            tip.add(Component.m_237113_(header).m_130940_(ChatFormatting.AQUA));
            tip.add(Component.m_237113_(MailboxTextFormatter.strip(target.title())).m_130940_(ChatFormatting.GOLD));
            tip.add(Component.m_237113_(kindTag + " \u2022 " + target.id()).m_130940_(ChatFormatting.GRAY));
        } else {
            tip.add(Component.m_237113_("Entry Not Found").m_130940_(ChatFormatting.RED));
            tip.add(Component.m_237113_("No loaded entry matches '" + id + "'").m_130940_(ChatFormatting.GRAY));
        }
        g.m_280666_(f_96547_, tip, mouseX, mouseY);
    }

    private void renderTriggerDropdownOverlay(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        try {
            renderTriggerDropdownOverlayInner(g, mouseX, mouseY);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Hand-drawn header and list for the trigger type. Header hover is ignored while a picker is
     * open. The tooltip shows the hovered option, or the current option when the closed header is
     * hovered.
     */
    private void renderTriggerDropdownOverlayInner(GuiGraphics g, int mouseX, int mouseY) {
        TriggerOption current = TRIGGER_OPTIONS.get(triggerIdx);
        boolean headerHover = pickerMode == PickerMode.NONE
                && inRect(mouseX, mouseY, dropX, dropY, dropW, dropH);
        g.m_280509_(dropX - 1, dropY - 1, dropX + dropW + 1, dropY + dropH + 1,
                headerHover || dropdownOpen ? GOLD_BRIGHT : FRAME_OUTER);
        g.m_280509_(dropX, dropY, dropX + dropW, dropY + dropH,
                headerHover ? -13880768 : -14736595);
        g.m_280056_(f_96547_,
                f_96547_.m_92834_(current.displayName(), dropW - 20),
                dropX + 5, dropY + 5, -856863, false);
        g.m_280056_(f_96547_, dropdownOpen ? "\u25B2" : "\u25BC",
                dropX + dropW - 11, dropY + 5, GOLD_BRIGHT, false);
        if (!dropdownOpen) {
            if (headerHover) renderTriggerTooltip(g, current, mouseX, mouseY);
            return;
        }
        // Unlike Dropdown, this list always opens downward: 14 options × 14 px = 196 px below the
        // header.
        int listTop = dropY + dropH + 1;
        int listHLocal = TRIGGER_OPTIONS.size() * DROP_ITEM_H;
        g.m_280509_(dropX - 1, listTop - 1, dropX + dropW + 1, listTop + listHLocal + 1, GOLD_MID);
        g.m_280509_(dropX, listTop, dropX + dropW, listTop + listHLocal, -15394784);
        TriggerOption hoveredOpt = null;
        for (int i = 0; i < TRIGGER_OPTIONS.size(); i++) {
            TriggerOption opt = TRIGGER_OPTIONS.get(i);
            int iy = listTop + i * DROP_ITEM_H;
            boolean hovered = inRect(mouseX, mouseY, dropX, iy, dropW, DROP_ITEM_H);
            if (hovered) {
                hoveredOpt = opt;
                g.m_280509_(dropX, iy, dropX + dropW, iy + DROP_ITEM_H, -15052964);
            } else if (i == triggerIdx) {
                g.m_280509_(dropX, iy, dropX + dropW, iy + DROP_ITEM_H, FRAME_SLATE);
            }
            int col = hovered ? -9243905 : (i == triggerIdx ? GOLD_BRIGHT : -2566706);
            g.m_280056_(f_96547_, opt.displayName(), dropX + 5, iy + 3, col, false);
        }
        if (hoveredOpt != null) renderTriggerTooltip(g, hoveredOpt, mouseX, mouseY);
    }

    /**
     * The target and threshold hint lines appear only for options that use those inputs.
     */
    private void renderTriggerTooltip(GuiGraphics g, TriggerOption opt, int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        tip.add(Component.m_237113_(opt.displayName() + " ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("(" + opt.id() + ")").m_130940_(ChatFormatting.GRAY)));
        tip.add(Component.m_237113_(opt.description()).m_130940_(ChatFormatting.WHITE));
        if (opt.usesTarget())
            tip.add(Component.m_237113_("Target: ").m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(opt.targetHint()).m_130940_(ChatFormatting.GRAY)));
        if (opt.usesThreshold())
            tip.add(Component.m_237113_("Threshold: ").m_130940_(ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_("Integer count / seconds").m_130940_(ChatFormatting.GRAY)));
        g.m_280666_(f_96547_, tip, mouseX, mouseY);
    }

    /**
     * Surrounding spaces are trimmed first; any failure, including a null raw, returns fallback.
     */
    private static int parseInt(String raw, int fallback) {
        try { return Integer.parseInt(raw.trim()); } catch (Exception e) { return fallback; }
    }

    /**
     * Reward types whose amount can be edited in place. command and unlock_entry are excluded,
     * matching the disabled amount input for them.
     */
    private static boolean hasEditableAmount(MailReward r) {
        return "item".equals(r.type()) || "vault_coin".equals(r.type())
                || "xp_points".equals(r.type());
    }

    /**
     * Never below 1: '-5' gives 1, 'abc' with fallback 3 gives 3, and '7' gives 7.
     */
    private static int parsePositiveInt(String raw, int fallback) {
        return Math.max(1, parseInt(raw, fallback));
    }

    /**
     * Roman numerals for the three eras; any other value prints as a plain number.
     */
    private static String romanEra(int era) {
        return switch (era) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III";
            default -> String.valueOf(era); };
    }

    @Override public boolean m_7043_() { return false; }
}
