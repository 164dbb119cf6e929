/*
 * Draws a client-only Raid Dungeon panel from a RaidSnapshot and lets the player switch between
 * three views: profile stats, up to three past runs, and a scrollable guide. Setup centres the
 * fixed 324x250 panel, adds the HUD toggle and the REFRESH / OPEN VAULT / CLOSE buttons, and
 * pre-wraps the guide text. Every frame then redraws the frame, header, tabs and active view from
 * whatever snapshot is held at that moment. Clicks on the tab strip change activeTab, and wheel
 * input moves guideScroll only on the guide view. The profile view returns the hovered stat card
 * so that its tooltip is drawn last, above the buttons and border particles.
 */
package com.belrozo.radcompanion.module.raid.client;

import com.belrozo.radcompanion.core.client.GuiBorderParticles;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;
import com.belrozo.radcompanion.module.raid.network.RaidActionC2SPacket;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
 * Raid Dungeon control panel: a single riveted-slate panel with tab
 * navigation (Profile / Run History / Raid Guide) and animated border
 * particles.
 */
@OnlyIn(Dist.CLIENT)
public class RaidScreen extends Screen {
    /**
     * Panel and stat-card geometry in GUI pixels. Three cards plus two column gaps (3*96 + 2*6 =
     * 300) fill the panel width minus 12-pixel margins on each side (324 - 24 = 300).
     */
    private static final int PANEL_W = 324;
    private static final int PANEL_H = 250;
    private static final int CARD_W = 96;
    private static final int CARD_H = 26;
    private static final int COL_GAP = 6;
    private static final int ROW_GAP = 5;

    // Dark metallic frame.
    private static final int FRAME_SHADOW = 0x88000000;
    private static final int FRAME_OUTER = 0xFF101218; // outer edge
    private static final int FRAME_BEVEL_LIGHT = 0xFF3F4657; // beveled edge
    private static final int FRAME_SLATE = 0xFF282D38; // main panel slate
    private static final int FRAME_DARK = 0xFF191C24; // inset shadow

    // Gold accents.
    private static final int GOLD_BRIGHT = 0xFFE5C158; // main gold
    private static final int GOLD_MID = 0xFFC59B38; // inset gold
    private static final int GOLD_DARK = 0xFF6B521A; // deep gold shadow

    // Trays and stat cards.
    private static final int TRAY_BG = 0xFF13161C;
    private static final int CARD_BORDER = 0xFF0E1016;
    private static final int CARD_BG = 0xFF21252E; // stat card base
    private static final int CARD_BG_ALT = 0xFF1C2028; // alternate card row
    private static final int CARD_HOVER = 0xFF2B313E; // card hover state

    // Text.
    private static final int TEXT_PRIMARY = 0xFFE6E1D8;
    private static final int TEXT_MUTED = 0xFF9AA1AD;
    private static final int TEXT_EMPTY = 0xFF565B66;

    /**
     * Fixed vertical step per wrapped guide line. The scroll range, the line drawing loop and the
     * scrollbar thumb size all use it, so changing it keeps all three consistent.
     */
    private static final int GUIDE_LINE_H = 10;
    /**
     * Wrapped into wrappedGuideLines by rebuildWrappedGuide, with one empty line inserted between
     * paragraphs but none after the last.
     */
    private static final List<String> GUIDE_PARAGRAPHS = List.of(
            "The §lDungeon Raid System§r is a custom roguelite layer built on top of the dungeon. Every run "
                    + "you enter, your performance is tracked — §lkills§r, §lchests opened§r, §lbosses slain§r, "
                    + "and §ltime survived§r all count toward your rewards.",
            "At the end of each run you earn §6Raid Tokens§r, deposited automatically into your §6Raid Vault§r. "
                    + "Spend them here in this chapter to buy keys, items, and passes.",
            "§lRank§r — the more you raid, the higher your rank. Higher rank means stronger mobs, but also a "
                    + "better token multiplier and access to greater rewards.",
            "§lDeath§r — dying in the dungeon costs a portion of your current rank progress. You can never lose "
                    + "a rank from dying, but it slows you down.",
            "§lRoom Events§r — once per run, a random modifier fires mid-run. It might buff you, curse the mobs, "
                    + "or make things considerably harder. Adapt.",
            "§lCursed Chests§r — some chests are cursed. Opening them still gives loot, but also applies a debuff "
                    + "for a couple of minutes. Risk it.");

    /**
     * Selects which body view render draws and which tab is highlighted. The mouse-click handler
     * is the only code that changes it after construction.
     */
    private enum Tab {
        PROFILE, HISTORY, GUIDE
    }

    /**
     * Owned by this screen instance. It is drawn each frame around the panel rectangle expanded by
     * one pixel on every side.
     */
    private final GuiBorderParticles borderParticles = new GuiBorderParticles();
    /**
     * Read on every frame and never null-checked before it is dereferenced, so it must be non-null
     * from construction onwards. Replacing it takes effect on the next frame.
     */
    private RaidSnapshot snapshot;
    private Tab activeTab = Tab.PROFILE;
    private int leftPos;
    private int topPos;

    /**
     * Pixel offset of the guide text, kept within 0..guideMaxScroll by every write. It stays 0
     * when the text fits the view.
     */
    private double guideScroll = 0;
    private int guideMaxScroll = 0;
    private List<FormattedCharSequence> wrappedGuideLines = List.of();

    /**
     * Holds one pre-computed profile card for a single frame; rowIndex only chooses the
     * alternating background shade. isHovered uses half-open bounds, so a point on the right or
     * bottom edge is outside, matching the tab hit tests.
     */
    private record StatCard(int x, int y, int rowIndex, ItemStack icon,
                            String label, String value, int valueColor,
                            List<Component> tooltip) {
        boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
        }
    }

    /**
     * The snapshot must not be null, because render reads it without a check.
     */
    public RaidScreen(RaidSnapshot initialSnapshot) {
        super(Component.m_237113_("Raid Dungeon"));
        this.snapshot = initialSnapshot;
    }

    /**
     * No cached layout depends on the snapshot, so a plain swap is enough; the next frame shows
     * the new data.
     */
    public void updateSnapshot(RaidSnapshot newSnapshot) {
        this.snapshot = newSnapshot;
    }

    /**
     * Reads the HUD visibility at call time, which is why the toggle callback calls it again after
     * flipping the state to refresh the label.
     */
    private Component hudToggleLabel() {
        boolean on = RaidClientState.isHudVisible();
        return Component.m_237113_("HUD: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(on ? "ON" : "OFF")
                        .m_130944_(on ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD));
    }

    /**
     * Positions the panel by subtracting its size from f_96543_ and f_96544_ and halving. All
     * later coordinates are offsets from leftPos/topPos, so they must be set before the buttons
     * are added and before the guide is re-wrapped.
     */
    @Override
    protected void m_7856_() {
        this.leftPos = (this.f_96543_ - PANEL_W) / 2;
        this.topPos = (this.f_96544_ - PANEL_H) / 2;

        // Placed at leftPos+260 with width 54, so its right edge sits 10 pixels inside the panel's
        // right edge, level with the title row.
        this.m_142416_(new SlateActionButton(this.leftPos + PANEL_W - 64, this.topPos + 8, 54, 15,
                hudToggleLabel(), btn -> {
            RaidClientState.toggleHudVisible();
            btn.m_93666_(hudToggleLabel());
        }));

        // The button row is at topPos+219 and is 20 high, so it ends 11 pixels above the panel
        // bottom and below the divider drawn at topPos+214.
        int btnY = this.topPos + PANEL_H - 31;
        int btnW = 94;
        int gap = 9;
        // Centres three 94-pixel buttons with two 9-pixel gaps (total 300): (324 - 300) / 2 = 12,
        // giving left edges at leftPos+12, +115 and +218.
        int startX = this.leftPos + (PANEL_W - (btnW * 3 + gap * 2)) / 2;
        this.m_142416_(new SlateActionButton(startX, btnY, btnW, 20,
                Component.m_237113_("REFRESH").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD),
                btn -> RadNetwork.sendToServer(new RaidActionC2SPacket(RaidActionC2SPacket.Action.REFRESH))));
        this.m_142416_(new SlateActionButton(startX + btnW + gap, btnY, btnW, 20,
                Component.m_237113_("OPEN VAULT").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                btn -> RadNetwork.sendToServer(new RaidActionC2SPacket(RaidActionC2SPacket.Action.OPEN_VAULT))));
        this.m_142416_(new SlateActionButton(startX + (btnW + gap) * 2, btnY, btnW, 20,
                Component.m_237113_("CLOSE").m_130940_(ChatFormatting.GRAY),
                btn -> this.m_7379_()));

        // Guide wrapping needs the font and the freshly computed topPos, so it runs here rather
        // than in the constructor.
        rebuildWrappedGuide();
    }

    /**
     * Converts the guide paragraphs into font-wrapped lines once per setup and derives the scroll
     * limit from their total height.
     */
    private void rebuildWrappedGuide() {
        // Wrap width 324 - 12 - 12 - 8 - 10 = 282 pixels, leaving room inside the tray for the
        // text inset and the scrollbar.
        int textMaxW = PANEL_W - 12 - 12 - 8 - 10;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = 0; i < GUIDE_PARAGRAPHS.size(); i++) {
            lines.addAll(f_96547_.m_92923_(Component.m_237113_(GUIDE_PARAGRAPHS.get(i)), textMaxW));
            if (i < GUIDE_PARAGRAPHS.size() - 1) lines.add(FormattedCharSequence.f_13691_);
        }
        this.wrappedGuideLines = lines;
        // Visible text height: guide bottom (topPos+209) minus guide top (topPos+62) minus 10 =
        // 137. With, for example, 20 wrapped lines (200 pixels) the limit becomes 63; with 13 or
        // fewer lines it is 0.
        int viewH = getGuideViewBottom() - getGuideViewTop() - 10;
        int totalTextH = lines.size() * GUIDE_LINE_H;
        this.guideMaxScroll = Math.max(0, totalTextH - viewH);
        // guideScroll keeps its value when setup runs again, so it is clamped to the newly
        // computed limit.
        this.guideScroll = Mth.m_14008_(this.guideScroll, 0, this.guideMaxScroll);
    }

    /**
     * Tab strip geometry shared by drawing and click testing. The three tabs start at leftPos+12,
     * +114 and +216, each 96 wide, ending at leftPos+312, and span topPos+37 to topPos+53.
     */
    private int getTabY() { return this.topPos + 37; }
    private int getTabH() { return 16; }
    private int getTabW() { return 96; }
    private int getTabGap() { return 6; }
    private int getProfileTabX() { return this.leftPos + 12; }
    private int getHistoryTabX() { return getProfileTabX() + getTabW() + getTabGap(); }
    private int getGuideTabX() { return getHistoryTabX() + getTabW() + getTabGap(); }
    /**
     * The guide view runs from topPos+62 to topPos+209, which is 147 pixels, between the gold
     * divider and the bottom divider.
     */
    private int getGuideViewTop() { return this.topPos + 62; }
    private int getGuideViewBottom() { return this.topPos + PANEL_H - 41; }

    /**
     * Looks up the configured coin id in the item registry and falls back to the Items.f_42587_
     * stack when the id does not parse to a location or names no registered item. It is called on
     * every profile frame.
     */
    private ItemStack resolveRaidCoinIcon() {
        ResourceLocation rl = ResourceLocation.m_135820_(RaidConfig.RAID_COIN_ID.get());
        Item item = rl != null ? ForgeRegistries.ITEMS.getValue(rl) : null;
        return item != null ? new ItemStack(item) : new ItemStack(Items.f_42587_);
    }

    /**
     * Only button 0 can switch tabs. A hit consumes the click and returns true; any other click,
     * including one on the tab row but between tabs, falls through to the inherited handling that
     * reaches the buttons.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int ty = getTabY(), th = getTabH(), tw = getTabW();
            if (mouseY >= ty && mouseY < ty + th) {
                if (mouseX >= getProfileTabX() && mouseX < getProfileTabX() + tw) { activeTab = Tab.PROFILE; return true; }
                if (mouseX >= getHistoryTabX() && mouseX < getHistoryTabX() + tw) { activeTab = Tab.HISTORY; return true; }
                if (mouseX >= getGuideTabX() && mouseX < getGuideTabX() + tw) { activeTab = Tab.GUIDE; return true; }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Consumes the wheel only on the guide view and only when the text overflows. Each wheel unit
     * moves 14 pixels, and subtracting delta means a positive delta scrolls back toward the top.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (activeTab == Tab.GUIDE && guideMaxScroll > 0) {
            this.guideScroll = Mth.m_14008_(this.guideScroll - delta * 14, 0, this.guideMaxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draw order sets layering: dimmed background, frame, header, tabs, body, dividers, then the
     * inherited widget pass, so buttons sit above the body. After that come the border particles,
     * and last the tooltip, so it covers everything else.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g); // dims whatever's behind.
        drawPanelFrame(g);

        // x = leftPos + PANEL_W / 2 is the horizontal centre of the panel; the status line below
        // uses the same centre.
        g.m_280653_(this.f_96547_,
                Component.m_237113_("RAID DUNGEON").m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true)),
                leftPos + PANEL_W / 2, topPos + 10, GOLD_BRIGHT);

        Component statusText;
        // Shows stage, biome and difficulty only while the snapshot reports the HUD as active;
        // otherwise a fixed Standby label is shown.
        if (snapshot.isHudActive()) {
            statusText = Component.m_237113_("ACTIVE").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_(" · " + snapshot.stage() + " · " + snapshot.biome() + " · Diff " + snapshot.difficultyLevel())
                            .m_130940_(ChatFormatting.GRAY));
        } else {
            statusText = Component.m_237113_("Status: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_("Standby").m_130940_(ChatFormatting.DARK_GRAY));
        }
        g.m_280653_(this.f_96547_, statusText, leftPos + PANEL_W / 2, topPos + 23, TEXT_PRIMARY);

        renderTab(g, getProfileTabX(), getTabY(), getTabW(), getTabH(), "PROFILE", activeTab == Tab.PROFILE, mouseX, mouseY);
        renderTab(g, getHistoryTabX(), getTabY(), getTabW(), getTabH(), "RUN HISTORY", activeTab == Tab.HISTORY, mouseX, mouseY);
        renderTab(g, getGuideTabX(), getTabY(), getTabW(), getTabH(), "RAID GUIDE", activeTab == Tab.GUIDE, mouseX, mouseY);

        // dim gold divider.
        g.m_280509_(leftPos + 10, topPos + 56, leftPos + PANEL_W - 10, topPos + 57, GOLD_DARK);

        // Only the profile view has hover tooltips, so this stays null on the other two tabs.
        StatCard hoveredCard = null;
        if (activeTab == Tab.PROFILE) hoveredCard = renderProfileTab(g, mouseX, mouseY);
        else if (activeTab == Tab.HISTORY) renderHistoryTab(g);
        else renderGuideTab(g);

        g.m_280509_(leftPos + 10, topPos + PANEL_H - 36, leftPos + PANEL_W - 10, topPos + PANEL_H - 35, GOLD_DARK);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        borderParticles.render(g, leftPos - 1, topPos - 1, PANEL_W + 2, PANEL_H + 2);

        if (hoveredCard != null) {
            g.m_280666_(this.f_96547_, hoveredCard.tooltip(), mouseX, mouseY);
        }
    }

    private void drawPanelFrame(GuiGraphics g) {
        // Each fill paints over the previous one, leaving 1-pixel rings. A shadow offset 4 pixels
        // down and right, a 3-pixel outer edge, a bevel ring at 2 pixels, the slate panel, then a
        // dark inset starting 5 pixels in.
        g.m_280509_(leftPos + 4, topPos + 4, leftPos + PANEL_W + 4, topPos + PANEL_H + 4, FRAME_SHADOW);
        g.m_280509_(leftPos - 3, topPos - 3, leftPos + PANEL_W + 3, topPos + PANEL_H + 3, FRAME_OUTER);
        g.m_280509_(leftPos - 2, topPos - 2, leftPos + PANEL_W + 2, topPos + PANEL_H + 2, FRAME_BEVEL_LIGHT);
        g.m_280509_(leftPos, topPos, leftPos + PANEL_W, topPos + PANEL_H, FRAME_SLATE);
        g.m_280509_(leftPos + 5, topPos + 5, leftPos + PANEL_W - 5, topPos + PANEL_H - 5, FRAME_DARK);
        drawCornerRivet(g, leftPos + 1, topPos + 1);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + 1);
        drawCornerRivet(g, leftPos + 1, topPos + PANEL_H - 5);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + PANEL_H - 5);
    }

    /**
     * Three squares anchored at the same top-left corner (4x4 dark, 3x3 mid, 2x2 bright) overlap
     * to give a stepped gold stud. At the offsets used, each stud stays inside the 5-pixel slate
     * border.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    /**
     * Colours are chosen by priority: selected beats hovered, which beats idle. Only the selected
     * tab gets the bright underline strip 3 pixels above its bottom edge.
     */
    private void renderTab(GuiGraphics g, int x, int y, int w, int h, String title, boolean selected, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int trim = selected ? GOLD_BRIGHT : (hovered ? GOLD_MID : GOLD_DARK);
        int bg = selected ? FRAME_SLATE : (hovered ? CARD_HOVER : CARD_BG_ALT);
        int textColor = selected ? GOLD_BRIGHT : (hovered ? TEXT_PRIMARY : TEXT_MUTED);

        g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, trim);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, bg);
        if (selected) {
            g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, GOLD_BRIGHT);
        }
        g.m_280137_(this.f_96547_, title, x + w / 2, y + 4, textColor);
    }

    /**
     * Shows at most the first three run entries of the snapshot as stacked cards inside a sunken
     * tray.
     */
    private void renderHistoryTab(GuiGraphics g) {
        List<RaidSnapshot.RunHistoryEntry> history = snapshot.runHistory();

        int boxX = leftPos + 10;
        int boxW = PANEL_W - 20;
        int startY = topPos + 61;
        // Tray height 250 - 40 - 61 = 149, so the tray runs from topPos+61 to topPos+210.
        int trayH = topPos + PANEL_H - 40 - startY;

        // Sunken metallic tray (same treatment as the guide area).
        g.m_280509_(boxX - 1, startY - 1, boxX + boxW + 1, startY + trayH + 1, FRAME_OUTER);
        g.m_280509_(boxX, startY, boxX + boxW, startY + trayH, TRAY_BG);

        // With no runs, two centred hint lines are drawn and the method returns before any card
        // layout.
        if (history.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237113_("No completed runs recorded yet."),
                    leftPos + PANEL_W / 2, startY + trayH / 2 - 10, TEXT_MUTED);
            g.m_280653_(this.f_96547_, Component.m_237113_("Exit a dungeon raid to log your last 3 runs here."),
                    leftPos + PANEL_W / 2, startY + trayH / 2 + 2, TEXT_EMPTY);
            return;
        }

        // US integer grouping, for example 12345 is shown as "12,345".
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        int cardH = 44;
        int gap = 4;
        int cardX = boxX + 3;
        int cardW = boxW - 6;

        // Capped at three because three 44-pixel cards with 4-pixel gaps end at offset 3 + 2*48 +
        // 44 = 143, inside the 149-pixel tray; a fourth would overflow it.
        for (int i = 0; i < history.size() && i < 3; i++) {
            RaidSnapshot.RunHistoryEntry run = history.get(i);
            int y = startY + 3 + i * (cardH + gap);

            // Each run gets its own slate card — alternating shade only.
            g.m_280509_(cardX, y, cardX + cardW, y + cardH, CARD_BORDER);
            g.m_280509_(cardX + 1, y + 1, cardX + cardW - 1, y + cardH - 1, (i % 2 == 0) ? CARD_BG : CARD_BG_ALT);
            // small gold accent bar on the left edge.
            g.m_280509_(cardX + 1, y + 1, cardX + 3, y + cardH - 1, i == 0 ? GOLD_BRIGHT : GOLD_DARK);

            int innerLeft = cardX + 8;
            int innerRight = cardX + cardW - 8;

            // Line 1 — header: biome, stage and difficulty, with the run duration on the right.
            String headerLeft = "#" + (i + 1) + "  " + run.biome() + " · " + run.stage() + " (Diff " + run.difficultyLevel() + ")";
            String timeStr = RaidSnapshot.formatTimer(run.durationSeconds());
            int timeW = f_96547_.m_92895_(timeStr);
            // The header is cut to the space left of the timer, with a floor of 40 pixels. With a
            // 298-wide card the inner span is 282, so a 30-pixel timer leaves 282 - 30 - 8 = 244
            // pixels.
            String trimmedHeader = f_96547_.m_92834_(headerLeft, Math.max(40, innerRight - timeW - 8 - innerLeft));
            g.m_280614_(f_96547_, Component.m_237113_(trimmedHeader)
                            .m_130944_(i == 0 ? ChatFormatting.GOLD : ChatFormatting.WHITE, ChatFormatting.BOLD),
                    innerLeft, y + 5, i == 0 ? GOLD_BRIGHT : TEXT_PRIMARY, true);
            g.m_280056_(f_96547_, timeStr, innerRight - timeW, y + 5, TEXT_MUTED, true);

            // Line 2 — kills breakdown.
            MutableComponent line2 = Component.m_237113_("Kills: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(nf.format(run.kills())).m_130940_(ChatFormatting.RED));
            // Boss and miniboss counts appear only when positive; the chest count is always
            // appended.
            if (run.bossKills() > 0)
                line2 = line2.m_7220_(Component.m_237113_(" · Boss: ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(String.valueOf(run.bossKills())).m_130940_(ChatFormatting.GOLD));
            if (run.minibossKills() > 0)
                line2 = line2.m_7220_(Component.m_237113_(" · Mini: ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(String.valueOf(run.minibossKills())).m_130940_(ChatFormatting.AQUA));
            line2 = line2.m_7220_(Component.m_237113_(" · Chests: ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(String.valueOf(run.chests())).m_130940_(ChatFormatting.YELLOW));
            g.m_280614_(f_96547_, line2, innerLeft, y + 18, TEXT_PRIMARY, true);

            // Line 3 — rewards + rank (right).
            MutableComponent line3 = Component.m_237113_("+" + nf.format(run.xpEarned()) + " XP").m_130940_(ChatFormatting.LIGHT_PURPLE)
                    .m_7220_(Component.m_237113_("  ·  ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_("+" + nf.format(run.tokensEarned()) + (run.tokensEarned() == 1 ? " Token" : " Tokens")).m_130940_(ChatFormatting.GOLD));
            // Rescues and deaths are summed into one count, and that segment is added only when
            // the sum is positive.
            int incidents = run.rescues() + run.deaths();
            if (incidents > 0)
                line3 = line3.m_7220_(Component.m_237113_("  ·  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_("Rescues/Deaths: " + incidents).m_130940_(ChatFormatting.RED));
            g.m_280614_(f_96547_, line3, innerLeft, y + 30, TEXT_PRIMARY, true);

            // Right-aligned on the third line so that it ends at innerRight, mirroring the timer
            // on the header line.
            String rankTag = "Rank " + run.rankAfter();
            g.m_280056_(f_96547_, rankTag, innerRight - f_96547_.m_92895_(rankTag), y + 30, TEXT_MUTED, true);
        }
    }

    /**
     * Draws the rank header, the XP bar and nine stat cards, and returns the card under the mouse
     * (or null) so render can draw its tooltip after everything else.
     */
    private StatCard renderProfileTab(GuiGraphics g, int mouseX, int mouseY) {
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
        // Two-decimal multiplier, for example a token bonus of 1.5 becomes "x1.50". The same text
        // is reused in the payout tooltip.
        String bonusStr = String.format(Locale.US, "x%.2f", snapshot.tokenBonus());

        int sectionY = topPos + 61;
        Component rankAndBonus = Component.m_237113_("Rank " + snapshot.rank()).m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true))
                .m_7220_(Component.m_237113_("  •  ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Bonus ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(bonusStr).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        g.m_280614_(f_96547_, rankAndBonus, leftPos + 12, sectionY, TEXT_PRIMARY, true);

        // Right-aligned so that it ends 12 pixels from the panel's right edge, sharing a row with
        // the rank text.
        String nextRankLabel = nf.format(snapshot.xpRemainingToNextRank()) + " XP to Rank " + (snapshot.rank() + 1);
        g.m_280056_(f_96547_, nextRankLabel, leftPos + PANEL_W - 12 - f_96547_.m_92895_(nextRankLabel), sectionY, TEXT_MUTED, true);

        int barX = leftPos + 12; int barY = sectionY + 11; int barW = PANEL_W - 24; int barH = 11;
        // The zero guard avoids dividing by a non-positive requirement, and the clamp keeps the
        // fill inside the bar. For example, 250 of 1000 XP gives 0.25.
        float progress = snapshot.xpForNextRank() > 0 ? Mth.m_14036_((float) snapshot.xpIntoRank() / snapshot.xpForNextRank(), 0.0F, 1.0F) : 0.0F;
        // dark gold border around a sunken track.
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, FRAME_OUTER);
        g.m_280509_(barX, barY, barX + barW, barY + barH, GOLD_DARK);
        g.m_280509_(barX + 1, barY + 1, barX + barW - 1, barY + barH - 1, TRAY_BG);
        // Fill spans the 298-pixel interior; for 0.25 that is round(74.5) = 75 pixels. A
        // zero-width fill is skipped entirely.
        int fillW = Math.round((barW - 2) * progress);
        if (fillW > 0) {
            // main gold fill with a brighter gold top highlight strip.
            g.m_280509_(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, GOLD_MID);
            g.m_280509_(barX + 1, barY + 1, barX + 1 + fillW, barY + 3, GOLD_BRIGHT);
        }
        // The percentage comes from the snapshot rather than from progress, so the text and the
        // fill width are computed separately.
        String xpBarText = snapshot.rankProgressPercent() + "%  |  " + nf.format(snapshot.xpIntoRank()) + " / " + nf.format(snapshot.xpForNextRank()) + " XP";
        g.m_280137_(this.f_96547_, xpBarText, leftPos + PANEL_W / 2, barY + 2, TEXT_PRIMARY);

        // Rows stack downwards from the bar: row 1 at topPos+88, row 2 at +119, the CURRENT RUN
        // header at +153 and row 3 at +164. gridRight is leftPos+312.
        int gridX = leftPos + 12; int row1Y = barY + 16; int row2Y = row1Y + CARD_H + ROW_GAP;
        int row3HeaderY = row2Y + CARD_H + 8; int row3Y = row3HeaderY + 11;
        int gridRight = gridX + CARD_W * 3 + COL_GAP * 2;
        // sunken trays behind the card grids.
        g.m_280509_(gridX - 3, row1Y - 3, gridRight + 3, row2Y + CARD_H + 3, FRAME_OUTER);
        g.m_280509_(gridX - 2, row1Y - 2, gridRight + 2, row2Y + CARD_H + 2, TRAY_BG);
        g.m_280509_(gridX - 3, row3Y - 3, gridRight + 3, row3Y + CARD_H + 3, FRAME_OUTER);
        g.m_280509_(gridX - 2, row3Y - 2, gridRight + 2, row3Y + CARD_H + 2, TRAY_BG);

        // Read from config on every frame and shown only in the run-kills tooltip text.
        int scorePer = RaidConfig.SCORE_PER_TOKEN.get();
        ItemStack coinIcon = resolveRaidCoinIcon();

        // Built fresh each frame from the current snapshot. Columns are at gridX, +102 and +204;
        // row 3 reuses rowIndex 0, so it gets the same shade as row 1.
        List<StatCard> cards = List.of(
                new StatCard(gridX, row1Y, 0, new ItemStack(Items.f_42522_), "RUNS", nf.format(snapshot.runsCompleted()), TEXT_PRIMARY,
                        List.of(Component.m_237113_("Runs Completed").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), Component.m_237113_("Total raids completed with kills.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + CARD_W + COL_GAP, row1Y, 0, new ItemStack(Items.f_42388_), "ALL KILLS", nf.format(snapshot.lifetimeKills()), 0xFF5555,
                        List.of(Component.m_237113_("Lifetime Kills").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), Component.m_237113_("Total dungeon mobs slain across all runs.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + (CARD_W + COL_GAP) * 2, row1Y, 0, coinIcon, "EARNED", nf.format(snapshot.tokensEarned()), GOLD_BRIGHT,
                        List.of(Component.m_237113_("Tokens Earned").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), Component.m_237113_("Total Raid Tokens earned across all runs.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX, row2Y, 1, new ItemStack(Items.f_42678_), "DEATHS", nf.format(snapshot.totalDeaths()), 0xCC3333,
                        List.of(Component.m_237113_("Total Deaths").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), Component.m_237113_("Dying costs a portion of current rank progress.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + CARD_W + COL_GAP, row2Y, 1, new ItemStack(Items.f_42686_), "BEST RUN", nf.format(snapshot.bestKillRun()) + " kills", 0xFFFF55,
                        List.of(Component.m_237113_("Best Kill Run").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD), Component.m_237113_("Highest mob kill count in a single raid.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + (CARD_W + COL_GAP) * 2, row2Y, 1, new ItemStack(Items.f_42108_), "VAULTED", nf.format(snapshot.vaultedRaidCoins()), 0x6E9BFF,
                        List.of(Component.m_237113_("Vaulted Raid Coins").m_130944_(ChatFormatting.BLUE, ChatFormatting.BOLD), Component.m_237113_("Stored safely in your Cloud Vault (/vault).").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX, row3Y, 0, new ItemStack(Items.f_42383_), "RUN KILLS", nf.format(snapshot.runKills()), 0xFF5555,
                        List.of(Component.m_237113_("Current Run Kills").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), Component.m_237113_("Every " + scorePer + " score points grants +1 base Raid Token.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + CARD_W + COL_GAP, row3Y, 0, new ItemStack(Items.f_42009_), "CHESTS", nf.format(snapshot.runChests()), GOLD_BRIGHT,
                        List.of(Component.m_237113_("Current Run Chests").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), Component.m_237113_("Unique chests opened during this raid.").m_130940_(ChatFormatting.GRAY))),
                new StatCard(gridX + (CARD_W + COL_GAP) * 2, row3Y, 0, coinIcon, "PAYOUT", nf.format(snapshot.estimatedTokens()) + " coins", 0xFFFF55,
                        List.of(Component.m_237113_("Estimated Run Payout").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD), Component.m_237113_("Includes bosses, multipliers & your " + bonusStr + " Rank Bonus.").m_130940_(ChatFormatting.GRAY)))
        );

        g.m_280614_(f_96547_, Component.m_237113_("CURRENT RUN").m_130938_(s -> s.m_178520_(GOLD_MID).m_131136_(true)), gridX, row3HeaderY, GOLD_MID, true);
        String totalXpStr = "Total XP: " + nf.format(snapshot.totalXp());
        g.m_280056_(f_96547_, totalXpStr, leftPos + PANEL_W - 12 - f_96547_.m_92895_(totalXpStr), row3HeaderY, TEXT_MUTED, true);

        StatCard hoveredCard = null;
        // Cards do not overlap, so at most one can be hovered; a hovered card swaps its border to
        // bright gold and its fill to the hover shade.
        for (StatCard card : cards) {
            boolean hovered = card.isHovered(mouseX, mouseY);
            int bg = hovered ? CARD_HOVER : (card.rowIndex() % 2 == 0 ? CARD_BG : CARD_BG_ALT);
            int border = hovered ? GOLD_BRIGHT : CARD_BORDER;

            g.m_280509_(card.x(), card.y(), card.x() + CARD_W, card.y() + CARD_H, border);
            g.m_280509_(card.x() + 1, card.y() + 1, card.x() + CARD_W - 1, card.y() + CARD_H - 1, bg);
            g.m_280480_(card.icon(), card.x() + 4, card.y() + 5);
            g.m_280056_(f_96547_, card.label(), card.x() + 23, card.y() + 4, TEXT_MUTED, true);
            g.m_280056_(f_96547_, card.value(), card.x() + 23, card.y() + 14, card.valueColor(), true);
            if (hovered) hoveredCard = card;
        }
        return hoveredCard;
    }

    /**
     * Draws the pre-wrapped guide lines offset by guideScroll inside a tray, plus a scrollbar when
     * the text overflows.
     */
    private void renderGuideTab(GuiGraphics g) {
        int boxX = leftPos + 10; int boxY = getGuideViewTop(); int boxW = PANEL_W - 20; int boxH = getGuideViewBottom() - boxY;

        // Sunken metallic tray.
        g.m_280509_(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, FRAME_OUTER);
        g.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, TRAY_BG);

        // Drawing between this call and the matching g.m_280618_ call is bounded to the tray
        // interior, inset 4 pixels and leaving the right-hand strip for the scrollbar.
        g.m_280588_(boxX + 4, boxY + 4, boxX + boxW - 10, boxY + boxH - 4);
        // Text starts 6 pixels below the tray top and moves up by the rounded scroll offset.
        int textX = boxX + 7; int textY = boxY + 6 - (int) Math.round(guideScroll);
        for (FormattedCharSequence line : wrappedGuideLines) {
            // Lines wholly above or below the tray are skipped; partly visible ones are drawn and
            // cut at the region set above.
            if (textY + GUIDE_LINE_H >= boxY && textY <= boxY + boxH)
                g.m_280649_(f_96547_, line, textX, textY, TEXT_PRIMARY, false);
            textY += GUIDE_LINE_H;
        }
        g.m_280618_();

        if (guideMaxScroll > 0) {
            int trackX = boxX + boxW - 5; int trackTop = boxY + 4; int trackH = boxH - 8;
            g.m_280509_(trackX, trackTop, trackX + 2, trackTop + trackH, 0xFF1F232C);
            int totalH = wrappedGuideLines.size() * GUIDE_LINE_H;
            // Thumb length is proportional to the visible share, with a minimum of 18, computed in
            // long. With trackH 139 and 200 pixels of text: 139*139/200 = 96.
            int thumbH = Math.max(18, (int) ((long) trackH * trackH / Math.max(trackH, totalH)));
            // Floating-point division maps scroll 0..guideMaxScroll onto the free track length.
            // With the numbers above, full scroll moves the thumb 139 - 96 = 43 pixels. The
            // enclosing guideMaxScroll > 0 check rules out division by zero.
            int thumbY = trackTop + (int) Math.round(guideScroll / guideMaxScroll * (trackH - thumbH));
            // brushed gold scrollbar thumb.
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, GOLD_MID);
        }
    }

    /**
     * Inner class, so it can use the screen's font and colour constants. It replaces the inherited
     * button painting with the slate-and-gold style used elsewhere on the panel.
     */
    private final class SlateActionButton extends Button {
        SlateActionButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
            // Hover lighting applies only while f_93623_ is set; otherwise the button is drawn
            // with the flat, muted colours.
            boolean lit = f_93623_ && m_198029_();

            // Disabled buttons go flat; hovered ones get a bright gold trim and a lighter fill.
            int trimColor = !f_93623_ ? 0xFF2B2F3A : (lit ? GOLD_BRIGHT : GOLD_DARK);
            int fillColor = !f_93623_ ? TRAY_BG : (lit ? CARD_HOVER : CARD_BG);
            int topHighlight = !f_93623_ ? 0xFF1A1E26 : (lit ? FRAME_BEVEL_LIGHT : 0xFF2D3340);

            g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, trimColor);
            g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, fillColor);
            g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, topHighlight);

            int textColor = f_93623_ ? TEXT_PRIMARY : TEXT_MUTED;
            // The label is centred on the button, with its top at (h - 8) / 2: 6 pixels for the
            // 20-high buttons and 3 for the 15-high HUD toggle.
            g.m_280653_(RaidScreen.this.f_96547_, m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
        }
    }

    /**
     * Overrides the inherited flag with a constant false.
     */
    @Override
    public boolean m_7043_() { return false; }
}
