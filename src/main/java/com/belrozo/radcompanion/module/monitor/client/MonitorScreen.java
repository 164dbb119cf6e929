/*
 * Draws a client-side performance dashboard with four tabs, and routes its buttons and clicks to
 * MonitorClientHandler or to MonitorAdminActionC2SPacket messages sent through RadNetwork. Setup
 * subscribes to updates, builds the metric table and every button once, and updateTabWidgets then
 * decides which tab-specific footer buttons are enabled for display; closing unsubscribes again.
 * Each draw pass reads the latest MonitorSnapshot and rebuilds the metric rows at most every 250
 * ms while METRICS is active. It also clears the admin hitboxes and lets the active tab's renderer
 * draw and re-register them. Shared state is the active tab, the sort mode, the cached metricRows
 * with their summed height, the two scroll offsets and the per-frame adminHitboxes that mouse
 * clicks are matched against.
 */
package com.belrozo.radcompanion.module.monitor.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.monitor.config.MonitorConfig;
import com.belrozo.radcompanion.module.monitor.data.MonitorSnapshot;
import com.belrozo.radcompanion.module.monitor.network.MonitorAdminActionC2SPacket;
import com.mojang.blaze3d.platform.GlUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Tabbed performance dashboard.
 *
 * <p>Tabs: <b>OVERVIEW, METRICS, DIMENSIONS, and ADMIN</b> (ADMIN only when the snapshot carries admin data).</p>
 *
 * <p>Renders a live, scrollable, sortable performance matrix with impact scores,
 * usage bars, server/client status messages, and admin world-stability controls.</p>
 */
@OnlyIn(Dist.CLIENT)
public class MonitorScreen extends Screen {

    /**
     * Colours are ARGB ints; BORDER_GOLD and DIVIDER_GOLD share the same RGB and differ only in
     * the alpha byte, so dividers blend slightly with what is behind them.
     */
    private static final int BORDER_GOLD = 0xFFD3AF37;
    private static final int DIVIDER_GOLD = 0xAAD3AF37;
    private static final int BG_MAIN = 0xEE181A1F;
    private static final int BG_CARD = 0xFF20242B;
    private static final int BORDER_CARD = 0xFF3A414D;
    private static final int BG_SECTION = 0xFF14151A;
    private static final int BG_ROW_EVEN = 0xFF1A1C22;
    private static final int BG_ROW_ODD = 0xFF20232A;
    private static final int BG_ROW_HOVER = 0xFF2A2E38;
    private static final int ROW_TEXT = 0xFFE6E2DD;
    private static final int HEADER_TEXT = 0xFFCFC8C0;
    private static final int DIM_TEXT = 0xFF7A7E86;
    private static final int COL_VERY_HIGH = 0xFFE05252;
    private static final int COL_HIGH = 0xFFE08A3C;
    private static final int COL_MEDIUM = 0xFFE5C055;
    private static final int COL_LOW = 0xFF55C77A;
    private static final int COL_MINIMAL = 0xFF7B8FA1;

    /**
     * MARGIN insets the whole panel from the screen edges on all four sides; ROW_H and SECTION_H
     * are the heights the table entries report, so metricsContentH and the METRICS scroll range
     * follow directly from them.
     */
    private static final int MARGIN = 12;
    private static final int GAP = 8;
    private static final int ROW_H = 15;
    private static final int SECTION_H = 16;

    // Tabs
    private enum Tab {
        /**
         * The ADMIN tab is only reachable while the latest snapshot reports admin data; switchTab
         * and updateTabWidgets both enforce that.
         */
        OVERVIEW("OVERVIEW"),
        METRICS("METRICS"),
        DIMENSIONS("DIMENSIONS"),
        ADMIN("ADMIN");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    // Impact scoring levels
    private enum ImpactLevel {
        /**
         * rank drives both the sort order (higher rank sorts first in IMPACT mode) and threshold
         * checks such as status colouring; NONE has rank -1, so unscored rows would sort after
         * MINIMAL.
         */
        VERY_HIGH(4, "Very high", COL_VERY_HIGH),
        HIGH(3, "High", COL_HIGH),
        MEDIUM(2, "Medium", COL_MEDIUM),
        LOW(1, "Low", COL_LOW),
        MINIMAL(0, "Minimal", COL_MINIMAL),
        NONE(-1, "-", DIM_TEXT);

        final int rank;
        final String label;
        final int color;

        ImpactLevel(int rank, String label, int color) {
            this.rank = rank;
            this.label = label;
            this.color = color;
        }
    }

    // Sorting modes
    private enum SortMode {
        IMPACT("Impact"),
        NAME("Name");

        final String label;

        SortMode(String label) {
            this.label = label;
        }

        /**
         * Only two modes exist, so next simply toggles between them; the SORT button calls it on
         * each press.
         */
        SortMode next() {
            return this == IMPACT ? NAME : IMPACT;
        }
    }

    // Table row layout item
    private sealed interface TableEntry permits SectionRow, MetricRow {
        int height();
    }

    /**
     * showUsageHeader is true only for the PC section, the only section whose rows carry usage
     * bars.
     */
    private record SectionRow(String title, boolean showUsageHeader) implements TableEntry {
        @Override
        public int height() {
            return SECTION_H;
        }
    }

    /**
     * When pcBarMode is set, pcBarValue is read as a 0..1 fraction and drawn as a bar in the Usage
     * column; other rows pass 0 and draw no bar. iconColor tints the small square icon, and
     * inlineInfo and statusText fill the telemetry and status columns.
     */
    private record MetricRow(
            String name,
            int iconColor,
            ImpactLevel impact,
            boolean pcBarMode,
            double pcBarValue,
            String inlineInfo,
            String statusText
    ) implements TableEntry {
        @Override
        public int height() {
            return ROW_H;
        }
    }

    // Interactive Admin
    private record ClickHitbox(int x, int y, int w, int h, Runnable action) {
        /**
         * Ranges are half-open, so a point exactly on x + w or y + h is outside; two boxes that
         * touch edge to edge never both match the same click.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private Tab activeTab = Tab.OVERVIEW;
    private SortMode sortMode = SortMode.IMPACT;
    /**
     * Holds section headers and metric rows in display order; rebuildMetricRows clears and refills
     * it in one call, and renderMetricsTab only reads it.
     */
    private final List<TableEntry> metricRows = new ArrayList<>();
    /**
     * Filled while the ADMIN tab is drawn and cleared at the start of every draw, so clicks only
     * ever match the buttons painted in the latest frame.
     */
    private final List<ClickHitbox> adminHitboxes = new ArrayList<>();
    private double metricsScrollY = 0;
    private double dimsScrollY = 0;
    /**
     * Total pixel height of all entries in metricRows, recomputed at the end of each rebuild; used
     * to bound metricsScrollY.
     */
    private int metricsContentH = 0;
    /**
     * Timestamp of the last rebuild, used by the draw pass to rebuild at most every 250 ms on the
     * METRICS tab.
     */
    private long lastRebuildMs = 0;
    /**
     * Wall-clock time in milliseconds until which the clipboard confirmation text stays visible; 0
     * means it is not shown.
     */
    private long copiedFlashUntil = 0;

    // Widgets
    private Button tabOverviewBtn;
    private Button tabMetricsBtn;
    private Button tabDimsBtn;
    private Button tabAdminBtn;
    private Button sortBtn;
    private Button resetBtn;
    private Button purgeItemsBtn;
    private Button purgeHostilesBtn;
    private Button dumpBtn;

    public MonitorScreen() {
        super(Component.m_237113_("RAD Performance Monitor"));
    }

    // Live update handling
    public void onSnapshotUpdated() {
        rebuildMetricRows();
        updateTabWidgets();
    }

    @Override
    protected void m_7856_() {
        MonitorClientHandler.setSubscribed(true);
        rebuildMetricRows();

        int x0 = MARGIN;
        int y0 = MARGIN;
        int panelW = this.f_96543_ - MARGIN * 2;
        int panelH = this.f_96544_ - MARGIN * 2;

        // ─── Tabs ───
        int tabY = y0 + 5;
        // The tabs start 112 px right of the panel edge, past the title text. Each tab is 70 px
        // wide with a 4 px gap, but DIMENSIONS is 80 px, so ADMIN is shifted an extra 10: it
        // starts at tabX + 74 * 3 + 10 = tabX + 232.
        int tabX = x0 + 112;
        int tabW = 70;

        tabOverviewBtn = this.m_142416_(
                Button.m_253074_(tabLabel(Tab.OVERVIEW), btn -> switchTab(Tab.OVERVIEW))
                        .m_252987_(tabX, tabY, tabW, 16).m_253136_());

        tabMetricsBtn = this.m_142416_(
                Button.m_253074_(tabLabel(Tab.METRICS), btn -> switchTab(Tab.METRICS))
                        .m_252987_(tabX + tabW + 4, tabY, tabW, 16).m_253136_());

        tabDimsBtn = this.m_142416_(
                Button.m_253074_(tabLabel(Tab.DIMENSIONS), btn -> switchTab(Tab.DIMENSIONS))
                        .m_252987_(tabX + (tabW + 4) * 2, tabY, tabW + 10, 16).m_253136_());

        tabAdminBtn = this.m_142416_(
                Button.m_253074_(tabLabel(Tab.ADMIN), btn -> switchTab(Tab.ADMIN))
                        .m_252987_(tabX + (tabW + 4) * 3 + 10, tabY, 56, 16).m_253136_());

        // ─── Footer Action Buttons ───
        int btnY = y0 + panelH - 25;

        // Left aligned shared
        int fx = x0 + 10;
        // The copy button is not kept in a field because it stays on every tab; pressing it starts
        // a 2000 ms confirmation flash.
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("COPY SNAPSHOT").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), btn -> {
                    MonitorClientHandler.copySnapshotToClipboard();
                    copiedFlashUntil = System.currentTimeMillis() + 2000;
                }).m_252987_(fx, btnY, 102, 18).m_253136_());

        // The copy button is 102 px wide, so starting the next group 108 px after fx leaves a 6 px
        // gap.
        int afterCopyX = fx + 108;

        // Metrics tab buttons
        sortBtn = this.m_142416_(
                Button.m_253074_(Component.m_237113_("SORT: " + sortMode.label.toUpperCase(Locale.ROOT)).m_130940_(ChatFormatting.YELLOW), btn -> {
                    // Cycles the mode, relabels this same button, and rebuilds at once so the new
                    // order shows without waiting for the 250 ms refresh.
                    sortMode = sortMode.next();
                    btn.m_93666_(Component.m_237113_("SORT: " + sortMode.label.toUpperCase(Locale.ROOT)).m_130940_(ChatFormatting.YELLOW));
                    rebuildMetricRows();
                }).m_252987_(afterCopyX, btnY, 90, 18).m_253136_());

        // Counters are reset before the rebuild so the refreshed rows already reflect the cleared
        // values.
        resetBtn = this.m_142416_(
                Button.m_253074_(Component.m_237113_("RESET COUNTERS").m_130940_(ChatFormatting.GRAY), btn -> {
                    MonitorClientHandler.resetCounters();
                    rebuildMetricRows();
                }).m_252987_(afterCopyX + 96, btnY, 98, 18).m_253136_());

        // Admin tab buttons
        purgeItemsBtn = this.m_142416_(
                Button.m_253074_(Component.m_237113_("PURGE ITEMS").m_130940_(ChatFormatting.GOLD), btn -> RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.PURGE_ITEMS, "", 0, 0)))
                        .m_252987_(afterCopyX, btnY, 84, 18).m_253136_());

        purgeHostilesBtn = this.m_142416_(
                Button.m_253074_(Component.m_237113_("PURGE HOSTILES").m_130940_(ChatFormatting.RED), btn -> RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.PURGE_HOSTILES, "", 0, 0)))
                        .m_252987_(afterCopyX + 88, btnY, 98, 18).m_253136_());

        dumpBtn = this.m_142416_(
                Button.m_253074_(Component.m_237113_("DUMP NOW").m_130940_(ChatFormatting.AQUA), btn -> RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.DUMP_NOW, "", 0, 0)))
                        .m_252987_(afterCopyX + 190, btnY, 72, 18).m_253136_());

        // Common close button
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("CLOSE").m_130940_(ChatFormatting.GRAY), btn -> this.m_7379_())
                        .m_252987_(x0 + panelW - 70, btnY, 60, 18).m_253136_());

        // Runs last, once every button field exists, so each button's visibility matches the
        // starting tab.
        updateTabWidgets();
    }

    /**
     * The active tab is bold gold and the inactive ones gray; ADMIN uses red and dark red instead
     * so it always stands apart.
     */
    private Component tabLabel(Tab tab) {
        if (activeTab == tab) {
            return Component.m_237113_(tab.label).m_130944_(tab == Tab.ADMIN ? ChatFormatting.RED : ChatFormatting.GOLD, ChatFormatting.BOLD);
        }
        return Component.m_237113_(tab.label).m_130940_(tab == Tab.ADMIN ? ChatFormatting.DARK_RED : ChatFormatting.GRAY);
    }

    private void switchTab(Tab tab) {
        // Refuses to switch to ADMIN without admin data in the latest snapshot. The ADMIN button
        // is hidden in that case as well, so this covers a click or call that arrives before the
        // next visibility update.
        if (tab == Tab.ADMIN && !MonitorClientHandler.getLatest().hasAdminData()) {
            return; // Locked
        }
        this.activeTab = tab;
        updateTabWidgets();
    }

    /**
     * Re-applies labels and visibility from the latest snapshot and the active tab; it is called
     * after every tab change, every snapshot update and at the end of setup.
     */
    private void updateTabWidgets() {
        boolean isAdmin = MonitorClientHandler.getLatest().hasAdminData();
        // If admin data vanishes while ADMIN is open, the view drops back to OVERVIEW instead of
        // drawing admin panels with no data.
        if (!isAdmin && activeTab == Tab.ADMIN) {
            this.activeTab = Tab.OVERVIEW;
        }

        if (tabOverviewBtn != null) tabOverviewBtn.m_93666_(tabLabel(Tab.OVERVIEW));
        if (tabMetricsBtn != null) tabMetricsBtn.m_93666_(tabLabel(Tab.METRICS));
        if (tabDimsBtn != null) tabDimsBtn.m_93666_(tabLabel(Tab.DIMENSIONS));
        if (tabAdminBtn != null) {
            // The ADMIN tab button's f_93624_ follows isAdmin, the same kind of flag the footer
            // buttons below are switched with.
            tabAdminBtn.f_93624_ = isAdmin;
            tabAdminBtn.m_93666_(tabLabel(Tab.ADMIN));
        }

        boolean onMetrics = (activeTab == Tab.METRICS);
        // After the fallback above activeTab can only be ADMIN when isAdmin holds; the extra check
        // keeps the admin buttons hidden either way.
        boolean onAdmin = (activeTab == Tab.ADMIN && isAdmin);

        // Show/Hide tab specific footers
        if (sortBtn != null) sortBtn.f_93624_ = onMetrics;
        if (resetBtn != null) resetBtn.f_93624_ = onMetrics;

        if (purgeItemsBtn != null) purgeItemsBtn.f_93624_ = onAdmin;
        if (purgeHostilesBtn != null) purgeHostilesBtn.f_93624_ = onAdmin;
        if (dumpBtn != null) dumpBtn.f_93624_ = onAdmin;
    }

    @Override
    public void m_7379_() {
        // Unsubscribes after the base handling, so both the CLOSE button and any other path into
        // this method stop further snapshot updates.
        super.m_7379_();
        MonitorClientHandler.setSubscribed(false);
    }

    // Handle clicking actions for admin controls
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only primary clicks on the ADMIN tab are checked against hitboxes; the first match runs
        // and consumes the click, and anything else falls through to the base handler that
        // dispatches to the regular buttons.
        if (button == 0 && activeTab == Tab.ADMIN) {
            for (ClickHitbox hb : adminHitboxes) {
                if (hb.contains(mouseX, mouseY)) {
                    hb.action().run();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Uses panelH - 60 as the visible height, while the draw pass measures slightly
        // differently; each renderer clamps its scroll offset again with its own measurement, so
        // the offset never stays out of range for long.
        int contentH = this.f_96544_ - MARGIN * 2 - 60;

        if (activeTab == Tab.METRICS) {
            int maxScroll = Math.max(0, metricsContentH - contentH);
            // Each scroll step moves the table 45 px, and the result is clamped to 0..maxScroll; a
            // negative delta scrolls down.
            metricsScrollY = Mth.m_14008_(metricsScrollY - delta * 45.0, 0, maxScroll);
            return true;
        }

        if (activeTab == Tab.DIMENSIONS) {
            // Estimates 24 px per dimension plus 24 px of header, e.g. 10 dimensions give 264 px;
            // renderDimensionsTab re-clamps using its own 22 px row height.
            int dimsTotal = MonitorClientHandler.getLatest().dimensions().size() * 24 + 24;
            int maxScroll = Math.max(0, dimsTotal - contentH);
            dimsScrollY = Mth.m_14008_(dimsScrollY - delta * 36.0, 0, maxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the METRICS tab refreshes itself while drawing, at most once per 250 ms regardless
        // of frame rate; other tabs read the snapshot directly each frame.
        if (activeTab == Tab.METRICS && System.currentTimeMillis() - lastRebuildMs > 250) {
            rebuildMetricRows();
        }

        this.m_280273_(g);

        int x0 = MARGIN;
        int y0 = MARGIN;
        int panelW = this.f_96543_ - MARGIN * 2;
        int panelH = this.f_96544_ - MARGIN * 2;

        // Main border + body
        g.m_280509_(x0 - 2, y0 - 2, x0 + panelW + 2, y0 + panelH + 2, BORDER_GOLD);
        g.m_280509_(x0, y0, x0 + panelW, y0 + panelH, BG_MAIN);

        // Header Title text
        g.m_280614_(this.f_96547_, Component.m_237113_("RAD MONITOR")
                        .m_130938_(s -> s.m_178520_(BORDER_GOLD).m_131136_(true)),
                x0 + 10, y0 + 9, BORDER_GOLD, true);

        // The tab row ends at x0 + 400 (the ADMIN tab starts at tabX + 232 and is 56 px wide), so
        // the subtitle is only drawn on panels wider than 500 px, where there is room for it on
        // the right.
        String subtitle = "Sync: " + MonitorConfig.SYNC_INTERVAL_TICKS.get() + "t  |  Radius: " + MonitorConfig.HOTSPOT_RADIUS.get() + "b";
        int subW = this.f_96547_.m_92895_(subtitle);
        if (panelW > 500) {
            g.m_280056_(this.f_96547_, subtitle, x0 + panelW - 10 - subW, y0 + 9, 0x999999, true);
        }

        // Divider gold layer
        g.m_280509_(x0 + GAP, y0 + 25, x0 + panelW - GAP, y0 + 26, DIVIDER_GOLD);

        // Content starts 30 px below the panel top, under the header divider at +25, and 64 px of
        // height are held back in total, which leaves room for the footer divider and its button
        // row.
        int contentX = x0 + 10;
        int contentY = y0 + 30;
        int contentW = panelW - 20;
        int contentH = panelH - 64;

        // Clearing before the tab renderers run means that on any tab except ADMIN the list stays
        // empty, so no stale admin buttons can be clicked.
        adminHitboxes.clear(); // Always flush hit detection boxes every frame

        switch (activeTab) {
            case OVERVIEW -> renderOverviewTab(g, contentX, contentY, contentW, contentH);
            case METRICS -> renderMetricsTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
            case DIMENSIONS -> renderDimensionsTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
            case ADMIN -> renderAdminTab(g, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        // Main action divider layer
        g.m_280509_(x0 + GAP, y0 + panelH - 31, x0 + panelW - GAP, y0 + panelH - 30, DIVIDER_GOLD);

        // Clipboard alert layer
        if (System.currentTimeMillis() < copiedFlashUntil) {
            // Centered horizontally on the panel in the footer strip, for as long as the copy
            // timestamp has not passed.
            g.m_280653_(this.f_96547_, Component.m_237113_("Copied Markdown snapshot to clipboard!").m_130940_(ChatFormatting.GREEN), x0 + panelW / 2, y0 + panelH - 20, 0x55FF55);
        }

        // Base drawing runs last so the registered buttons appear on top of the panels.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // ─── Overview Tab Page ───

    private void renderOverviewTab(GuiGraphics g, int x, int y, int w, int h) {
        // Splits the content into a 2x2 grid with an 8 px gap: for w = 600 each card is (600 - 8)
        // / 2 = 296 px wide.
        int cardW = (w - GAP) / 2;
        int cardH = (h - GAP) / 2;

        MonitorSnapshot snap = MonitorClientHandler.getLatest();
        // Both the snapshot and the JVM figures are fetched once per frame and shared by the four
        // cards.
        JvmMetrics.JvmSnapshot jvm = JvmMetrics.read();

        renderFramePanel(g, x, y, cardW, cardH);
        renderServerPanel(g, x + cardW + GAP, y, cardW, cardH, snap);

        renderHotspotPanel(g, x, y + cardH + GAP, cardW, cardH, snap);
        renderJvmPanel(g, x + cardW + GAP, y + cardH + GAP, cardW, cardH, jvm, snap);
    }

    private void renderFramePanel(GuiGraphics g, int x, int y, int w, int h) {
        drawCardFrame(g, x, y, w, h, "FRAME & RENDER");

        Minecraft mc = Minecraft.m_91087_();
        int fps = mc.m_260875_();
        double meanMs = FrameTimeTracker.getMeanFrameTimeMs();
        double low1Ms = FrameTimeTracker.getOnePercentLowMs(); // The 1% low
        
        // Below 30 FPS the text is red and below 55 orange, otherwise green.
        int fpsColor = fps < 30 ? 0xFF5555 : (fps < 55 ? 0xFFAA00 : 0x55FF55);
        // 33.3 ms is one frame at 30 FPS and 20 ms one frame at 50 FPS, so a 1% low frame slower
        // than 30 FPS turns red.
        int lowColor = low1Ms > 33.3 ? 0xFF5555 : (low1Ms > 20.0 ? 0xFFAA00 : 0x55FF55);

        int ty = y + SECTION_H + 2;

        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "FPS: %d  (Mean: %.1f ms)", fps, meanMs), x + 8, ty, fpsColor, true);
        ty += 11;
        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "1%% Low Frametime: %.1f ms", low1Ms), x + 8, ty, lowColor, true);
        ty += 11;
        g.m_280056_(this.f_96547_, "Entities (R/T): " + MonitorClientHandler.getRenderedEntitiesSummary(), x + 8, ty, 0xCCCCCC, true);
        ty += 11;
        g.m_280056_(this.f_96547_, "Shaders: " + MonitorClientHandler.getShaderStatus(), x + 8, ty, 0xAAAAAA, true);

        int graphY = ty + 14;
        // The graph fills the card down to 8 px above its bottom edge, with at least 18 px. Bars
        // turn orange from 16.7 ms and red from 25 ms, and the scale runs to 33.3 ms unless a
        // sample is higher.
        int graphH = Math.max(18, (y + h - 8) - graphY);
        if (graphH >= 18) {
            drawSparkline(g, x + 8, graphY, w - 16, graphH,
                    FrameTimeTracker.getHistoryOrdered(),
                    33.3, 16.7, 25.0, "Frametime (ms)");
        }
    }

    private void renderServerPanel(GuiGraphics g, int x, int y, int w, int h, MonitorSnapshot s) {
        drawCardFrame(g, x, y, w, h, "SERVER TICK HEALTH");

        int msptCol = msptColor(s.meanMspt());
        int p95Col = msptColor(s.p95Mspt());
        // TPS under 16 counts as red and under 19 as orange; in this panel it only selects between
        // two gray shades for the dimension lines.
        int tpsCol = s.tps() < 16 ? 0xFF5555 : (s.tps() < 19 ? 0xFFAA00 : 0x55FF55);

        int ty = y + SECTION_H + 2;

        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "Mean MSPT: %.2f ms  |  TPS: %.1f", s.meanMspt(), s.tps()), x + 8, ty, msptCol, true);
        ty += 11;
        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "95th Pct MSPT: %.2f ms  |  Spikes: %d", s.p95Mspt(), s.serverTickSpikes()), x + 8, ty, p95Col, true);
        ty += 12;

        g.m_280614_(this.f_96547_, Component.m_237113_("Top Loaded Dimensions (see Dimensions tab):").m_130940_(ChatFormatting.GOLD), x + 8, ty, 0xFFAA00, true);
        ty += 10;

        // Lists at most the first three dimensions in the order the snapshot provides them.
        int maxDims = Math.min(3, s.dimensions().size());
        for (int i = 0; i < maxDims; i++) {
            MonitorSnapshot.DimensionMetric dim = s.dimensions().get(i);
            // The line is passed through m_92834_ with width w - 18, and the result is what gets
            // drawn.
            String line = this.f_96547_.m_92834_(dim.dimensionId() + " (" + dim.entityCount() + "e / " + dim.loadedChunks() + "c)", w - 18);
            g.m_280056_(this.f_96547_, line, x + 10, ty, tpsCol == 0x55FF55 ? 0xCCCCCC : 0xE6E6E6, true);
            ty += 10;
        }

        int graphY = ty + 4;
        int graphH = Math.max(18, (y + h - 8) - graphY);
        if (graphH >= 18) {
            // The MSPT graph is scaled to 50 ms or the largest sample, and its bar colours switch
            // at the configured warning and critical MSPT values.
            drawSparkline(g, x + 8, graphY, w - 16, graphH,
                    MonitorClientHandler.getMsptHistoryOrdered(),
                    50.0, MonitorConfig.MSPT_WARN_MS.get(), MonitorConfig.MSPT_CRIT_MS.get(), "Server MSPT (ms)");
        }
    }

    private void renderHotspotPanel(GuiGraphics g, int x, int y, int w, int h, MonitorSnapshot s) {
        drawCardFrame(g, x, y, w, h, "LOCAL HOTSPOT SCAN (" + MonitorConfig.HOTSPOT_RADIUS.get() + "B)");

        int hostileWarn = MonitorConfig.HOSTILE_WARN_COUNT.get();
        // Red at or above the configured hostile count and orange from 70% of it: with a limit of
        // 20, 14 hostiles are orange and 20 are red.
        int hostileCol = s.nearbyHostiles() >= hostileWarn ? 0xFF5555 : (s.nearbyHostiles() >= hostileWarn * 0.7 ? 0xFFAA00 : 0x55FF55);

        int ty = y + SECTION_H + 2;

        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "Entities: %d  |  Hostiles: %d  |  BlockEntities: %d", s.nearbyEntitiesTotal(), s.nearbyHostiles(), s.nearbyBlockEntitiesTotal()), x + 8, ty, hostileCol, true);
        ty += 13;

        // Two columns of (w - 20) / 2 px; the second starts at x + 12 + colW, 4 px after the first
        // one ends.
        int colW = (w - GAP - 12) / 2;
        drawHotspotColumn(g, x + 8, ty, colW, "Top Entities", s.topEntities());
        drawHotspotColumn(g, x + 12 + colW, ty, colW, "Top BlockEntities", s.topBlockEntities());
    }

    private void drawHotspotColumn(GuiGraphics g, int x, int y, int w, String header, List<MonitorSnapshot.HotspotEntry> list) {
        g.m_280614_(this.f_96547_, Component.m_237113_(header).m_130940_(ChatFormatting.GOLD), x, y, 0xFFAA00, true);
        int rowY = y + 11;
        if (list.isEmpty()) {
            g.m_280056_(this.f_96547_, "None", x, rowY, 0x777777, true);
            return;
        }

        for (MonitorSnapshot.HotspotEntry entry : list) {
            String countStr = String.valueOf(entry.count());
            int countW = this.f_96547_.m_92895_(countStr);
            // The label gets whatever width the right-aligned count leaves, but never less than 20
            // px, and the namespace before the colon is dropped.
            String label = this.f_96547_.m_92834_(shortenId(entry.id()), Math.max(20, w - countW - 6));
            g.m_280056_(this.f_96547_, label, x, rowY, 0xDDDDDD, true);
            g.m_280056_(this.f_96547_, countStr, x + w - countW, rowY, 0xFFFF55, true);
            rowY += 10;
        }
    }

    private void renderJvmPanel(GuiGraphics g, int x, int y, int w, int h, JvmMetrics.JvmSnapshot jvm, MonitorSnapshot s) {
        drawCardFrame(g, x, y, w, h, "JVM, MEMORY & PACK");

        int ty = y + SECTION_H + 2;

        // Heap use of 85% or more is red and 70% or more orange, otherwise green.
        int memCol = jvm.heapPercent() >= 85 ? 0xFF5555 : (jvm.heapPercent() >= 70 ? 0xFFAA00 : 0x55FF55);
        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "Heap: %d / %d MB (%d%%)", jvm.usedMb(), jvm.maxMb(), jvm.heapPercent()), x + 8, ty, memCol, true);
        ty += 11;

        int barW = w - 16;
        g.m_280509_(x + 8, ty, x + 8 + barW, ty + 8, 0xFF14171C);
        // The fill uses the inner width barW - 2. For barW = 280 and 50% heap it is round(278 *
        // 0.5) = 139 px, and at 0% nothing is drawn.
        int fillW = (int) Math.round((barW - 2) * (jvm.heapPercent() / 100.0));
        if (fillW > 0) {
            // memCol holds only RGB, so OR-ing in 0xFF000000 gives the fill full opacity.
            g.m_280509_(x + 9, ty + 1, x + 9 + fillW, ty + 7, 0xFF000000 | memCol);
        }
        ty += 13;

        // Only the full-GC line changes colour: it turns red when the last pause reached the
        // configured GC warning time.
        int fullGcCol = jvm.fullGcLastMs() >= MonitorConfig.GC_WARN_MS.get() ? 0xFF5555 : 0xCCCCCC;
        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "Young GC: %d runs (last %d ms)", jvm.youngGcCount(), jvm.youngGcLastMs()), x + 8, ty, 0xCCCCCC, true);
        ty += 11;
        g.m_280056_(this.f_96547_, String.format(Locale.ROOT, "Full GC: %d runs (last %d ms)", jvm.fullGcCount(), jvm.fullGcLastMs()), x + 8, ty, fullGcCol, true);
        ty += 13;

        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_("GPU: " + GlUtil.m_84820_(), w - 16), x + 8, ty, 0xAAAAAA, true);
        ty += 11;
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_("Modules: " + String.join(", ", s.activeModules()), w - 16), x + 8, ty, BORDER_GOLD, true);
    }

    // ─── Metrics Tab Page ───

    private void rebuildMetricRows() {
        // Stamps the time first so the draw-pass throttle counts from this rebuild. Rows are added
        // in a fixed order: the PC section (GPU, CPU, RAM), the Game section (four rows), then the
        // Mods section sorted by the current mode.
        lastRebuildMs = System.currentTimeMillis();
        metricRows.clear();

        Minecraft mc = Minecraft.m_91087_();
        MonitorSnapshot s = MonitorClientHandler.getLatest();
        JvmMetrics.JvmSnapshot jvm = JvmMetrics.read();

        int fps = mc.m_260875_();
        double meanFrameMs = FrameTimeTracker.getMeanFrameTimeMs();
        double low1Ms = FrameTimeTracker.getOnePercentLowMs(); // Derived 1% low
        int drops = FrameTimeTracker.getFrameDrops();
        int frameSpikes = FrameTimeTracker.getFrameSpikes();

        // ─── Maths-Based Computations ───
        
        // 1. PC GPU Usage Estimator (Using 30 FPS target baseline)
        metricRows.add(new SectionRow("PC", true));
        double targetFrameTime = 33.3;
        // Usage here is frame time relative to a 30 FPS budget, clamped to 0.05..1: a 16.7 ms mean
        // gives about 0.50, and anything at 33.3 ms or more fills the bar.
        double gpuUsage = Mth.m_14008_(meanFrameMs / targetFrameTime, 0.05, 1.0);
        // Impact steps down at mean frame times of 25, 18, 12 and 8 ms; under 8 ms is MINIMAL.
        ImpactLevel gpuImpact = meanFrameMs >= 25.0 ? ImpactLevel.VERY_HIGH
                : (meanFrameMs >= 18.0 ? ImpactLevel.HIGH
                : (meanFrameMs >= 12.0 ? ImpactLevel.MEDIUM
                : (meanFrameMs >= 8.0 ? ImpactLevel.LOW : ImpactLevel.MINIMAL)));

        // Stutter event detection
        boolean gpuStable = low1Ms < 33.3 && (meanFrameMs <= 0.1 || low1Ms < meanFrameMs * 2.2);
        String gpuInfo = String.format(Locale.ROOT, "%d FPS | %.1fms (1%%L %.1fms) | Entities %s", 
                fps, meanFrameMs, low1Ms, MonitorClientHandler.getRenderedEntitiesSummary());
        // From MEDIUM impact up, the status shows the frame time plus frame drops, or spikes if
        // there were no drops. Below MEDIUM it reports either 1% low spikes or Smooth.
        String gpuStatus = gpuImpact.rank >= ImpactLevel.MEDIUM.rank
                ? String.format(Locale.ROOT, "Frametime %.1fms%s", meanFrameMs,
                        drops > 0 ? ", " + drops + " drops" : frameSpikes > 0 ? ", " + frameSpikes + " spikes" : "")
                : (!gpuStable ? "1% low spikes (" + String.format(Locale.ROOT, "%.1fms", low1Ms) + ")" : "Smooth");
        metricRows.add(new MetricRow("Graphics card (GPU)", 0xFF4A90E2, gpuImpact, true, gpuUsage, gpuInfo, gpuStatus));

        // 2. PC CPU / Processor Usage Estimator
        // Derived from system load if available, otherwise mirrors server MSPT strain
        double cpuUsage = jvm.cpuLoad() > 0.01 ? jvm.cpuLoad() : Mth.m_14008_(s.meanMspt() / 50.0, 0.05, 1.0);
        double warnMspt = MonitorConfig.MSPT_WARN_MS.get();
        double critMspt = MonitorConfig.MSPT_CRIT_MS.get();
        // Server MSPT can raise the impact by itself: reaching the critical MSPT gives VERY_HIGH
        // and the warning MSPT gives HIGH, even when CPU load is low.
        ImpactLevel cpuImpact = (cpuUsage >= 0.85 || s.meanMspt() >= critMspt) ? ImpactLevel.VERY_HIGH
                : ((cpuUsage >= 0.65 || s.meanMspt() >= warnMspt) ? ImpactLevel.HIGH
                : (cpuUsage >= 0.40 ? ImpactLevel.MEDIUM
                : (cpuUsage >= 0.20 ? ImpactLevel.LOW : ImpactLevel.MINIMAL)));

        String cpuInfo = String.format(Locale.ROOT, "CPU %.0f%% | %.1fmspt (P95 %.1f) | %.1f TPS",
                cpuUsage * 100.0, s.meanMspt(), s.p95Mspt(), s.tps());
        // Status priority is high MSPT, then high CPU load, then tick spikes, else Healthy.
        String cpuStatus = s.meanMspt() >= warnMspt ? String.format(Locale.ROOT, "High server MSPT (%.1fms)", s.meanMspt())
                : (cpuUsage >= 0.65 ? String.format(Locale.ROOT, "High CPU load (%.0f%%)", cpuUsage * 100.0)
                : (s.serverTickSpikes() > 0 ? s.serverTickSpikes() + " tick spikes >=50ms" : "Healthy"));
        metricRows.add(new MetricRow("Processor (CPU)", COL_MEDIUM, cpuImpact, true, cpuUsage, cpuInfo, cpuStatus));

        // 3. PC RAM / Memory Usage Estimator (Using Heap profile)
        double ramUsage = jvm.heapPercent() / 100.0;
        // Heap thresholds of 90, 80, 70 and 55 percent map to the impact levels from VERY_HIGH
        // down to LOW.
        ImpactLevel ramImpact = jvm.heapPercent() >= 90 ? ImpactLevel.VERY_HIGH
                : (jvm.heapPercent() >= 80 ? ImpactLevel.HIGH
                : (jvm.heapPercent() >= 70 ? ImpactLevel.MEDIUM
                : (jvm.heapPercent() >= 55 ? ImpactLevel.LOW : ImpactLevel.MINIMAL)));
        boolean ramStable = jvm.fullGcLastMs() < MonitorConfig.GC_WARN_MS.get();
        String ramInfo = String.format(Locale.ROOT, "%d/%dMB (%d%%) | Y-GC:%dms F-GC:%dms",
                jvm.usedMb(), jvm.maxMb(), jvm.heapPercent(), jvm.youngGcLastMs(), jvm.fullGcLastMs());
        // A full-GC pause at or over the warning time outranks heap pressure in the status text.
        String ramStatus = !ramStable ? "Full GC pause " + jvm.fullGcLastMs() + "ms"
                : (jvm.heapPercent() >= 80 ? "Heap pressure (" + jvm.heapPercent() + "%)" : "Healthy");
        metricRows.add(new MetricRow("Memory (RAM)", 0xFFB068D6, ramImpact, true, ramUsage, ramInfo, ramStatus));

        // ─── Game Section ───
        metricRows.add(new SectionRow("Game", false));

        // Build Mod Entries maps from Snapshot
        int vanillaEntities = 0;
        int vanillaBes = 0;
        Map<String, MonitorSnapshot.ModLoadEntry> loadMap = new HashMap<>();
        for (MonitorSnapshot.ModLoadEntry m : s.modLoads()) {
            loadMap.put(m.modId(), m);
            if ("minecraft".equals(m.modId())) {
                vanillaEntities = m.entities();
                vanillaBes = m.blockEntities();
            }
        }

        int vanillaErrs = LogErrorTracker.getVanillaErrors();
        // The vanilla row has no impact score and passes a 0 world ratio, so its telemetry never
        // carries a percentage.
        metricRows.add(new MetricRow("Minecraft (vanilla)", COL_MEDIUM, ImpactLevel.NONE, false, 0, formatLocalPresence(vanillaEntities, vanillaBes, 0.0, vanillaErrs), vanillaErrs > 0 ? vanillaErrs + " logged errors" : "Normal"));

        int chunkDelta = MonitorClientHandler.getChunkLoadDelta();
        // More than 32 chunks of delta per sync marks world generation as heavy.
        metricRows.add(new MetricRow("World generation", COL_MEDIUM, ImpactLevel.NONE, false, 0, String.format(Locale.ROOT, "Loaded chunks: %d | Delta: %d/sync", s.totalLoadedChunks(), chunkDelta), chunkDelta > 32 ? "Heavy chunk loading (" + chunkDelta + "/s)" : "Steady"));
        
        metricRows.add(new MetricRow("Waiting (disk, server...)", COL_MEDIUM, ImpactLevel.NONE, false, 0, String.format(Locale.ROOT, "P95 MSPT: %.1fms | Spikes(>=50ms): %d", s.p95Mspt(), s.serverTickSpikes()), s.serverTickSpikes() > 0 ? "Server tick stalls (" + s.serverTickSpikes() + ")" : "No stalls"));

        int ping = MonitorClientHandler.getClientPingMs();
        // Latency over 150 ms switches the status to High latency.
        metricRows.add(new MetricRow("Network", COL_MEDIUM, ImpactLevel.NONE, false, 0, String.format(Locale.ROOT, "Ping: %dms | Spikes(>150ms): %d", ping, MonitorClientHandler.getNetworkSpikes()), ping > 150 ? "High latency (" + ping + "ms)" : "Stable"));

        // ─── Mods Section ───
        metricRows.add(new SectionRow("Mods (" + ModList.get().size() + ")", false));

        // Block entities count double against entities, and the total is kept at least 1 so the
        // ratio below never divides by zero.
        int totalNearbyWeight = Math.max(1, s.nearbyEntitiesTotal() + s.nearbyBlockEntitiesTotal() * 2);
        List<MetricRow> modRows = new ArrayList<>();

        for (IModInfo info : ModList.get().getMods()) {
            String modId = info.getModId();
            if ("minecraft".equals(modId) || "forge".equals(modId)) continue;

            MonitorSnapshot.ModLoadEntry load = loadMap.get(modId);
            int entities = load != null ? load.entities() : 0;
            int bes = load != null ? load.blockEntities() : 0;
            int errs = LogErrorTracker.getModErrors(modId);

            // Score = share of the nearby weight times 100, plus 3 per logged error up to 30.
            // Example: 30 entities and 10 block entities weigh 50; out of a total of 200 that is
            // 25, and 2 errors add 6 for 31, which rates HIGH.
            int weight = entities + bes * 2;
            double worldRatio = Mth.m_14008_((double) weight / totalNearbyWeight, 0.0, 1.0);
            double score = worldRatio * 100.0 + Math.min(30.0, errs * 3.0);

            ImpactLevel impact = score >= 35 ? ImpactLevel.VERY_HIGH
                    : (score >= 18 ? ImpactLevel.HIGH
                    : (score >= 8 ? ImpactLevel.MEDIUM
                    : (score >= 2 ? ImpactLevel.LOW : ImpactLevel.MINIMAL)));

            // Falls back to the mod id when the display name is null or blank.
            String displayName = info.getDisplayName() != null && !info.getDisplayName().isBlank() ? info.getDisplayName() : modId;
            
            String statusText;
            // Status priority: errors together with a weight of 20 or more, then errors alone,
            // then 15 or more block entities, then 25 or more entities, then any presence, else
            // idle.
            if (errs > 0 && weight >= 20) statusText = errs + " errors + " + entities + " entities/" + bes + " BlockEntities";
            else if (errs > 0) statusText = errs + " logged error" + (errs == 1 ? "" : "s");
            else if (bes >= 15) statusText = bes + " active BlockEntities nearby";
            else if (entities >= 25) statusText = entities + " entities nearby (" + Math.round(worldRatio * 100.0) + "%)";
            else if (weight > 0) statusText = "Light local presence";
            else statusText = "Idle nearby";

            modRows.add(new MetricRow(displayName, COL_MEDIUM, impact, false, 0, formatLocalPresence(entities, bes, worldRatio, errs), statusText));
        }

        // Dynamic Sort mode
        Comparator<MetricRow> comparator = sortMode == SortMode.IMPACT
                ? Comparator.comparingInt((MetricRow r) -> r.impact().rank).reversed().thenComparing(MetricRow::name, String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparing(MetricRow::name, String.CASE_INSENSITIVE_ORDER);
        modRows.sort(comparator);
        metricRows.addAll(modRows);

        // Sum of all entry heights: for example 3 sections and 7 fixed rows give 48 + 105 = 153
        // px, plus 15 px per mod.
        metricsContentH = 0;
        for (TableEntry e : metricRows) metricsContentH += e.height();
    }

    /**
     * Builds a comma-separated summary of non-zero counts with singular or plural words, or "-"
     * when all are zero. A percentage is appended only when something is present and the ratio is
     * at least 1%: 1 entity, 3 block entities and 0.125 give "1 entity, 3 BlockEntities (13%)".
     */
    private static String formatLocalPresence(int entities, int bes, double worldRatio, int errs) {
        List<String> parts = new ArrayList<>(3);
        if (entities > 0) parts.add(entities + (entities == 1 ? " entity" : " entities"));
        if (bes > 0) parts.add(bes + (bes == 1 ? " BlockEntity" : " BlockEntities"));
        if (errs > 0) parts.add(errs + (errs == 1 ? " error" : " errors"));
        if (parts.isEmpty()) return "-";
        String joined = String.join(", ", parts);
        return (entities > 0 || bes > 0) && worldRatio >= 0.01 ? joined + " (" + Math.round(worldRatio * 100.0) + "%)" : joined;
    }

    private void renderMetricsTab(GuiGraphics g, int x0, int y0, int w, int h, int mouseX, int mouseY) {
        int x1 = x0 + w;
        int y1 = y0 + h;

        g.m_280509_(x0, y0, x1, y1, BG_SECTION);

        // The name column takes at least 130 px or a quarter of the width. For w = 800: Impact at
        // +200, Usage at +256, telemetry at +332, and Status at 332 + (int)(462 * 0.56) = +590
        // from x0.
        int colImpact = x0 + Math.max(130, (int) (w * 0.25));
        int colUsage = colImpact + 56;
        int colDetails = colUsage + 76;
        int remainingW = Math.max(80, x1 - colDetails - 6);
        int colStatus = colDetails + (int) (remainingW * 0.56);

        int nameMaxW = Math.max(70, colImpact - (x0 + 20));
        int detailsMaxW = Math.max(40, colStatus - colDetails - GAP);
        int statusMaxW = Math.max(40, x1 - colStatus - GAP);

        int maxScroll = Math.max(0, metricsContentH - h);
        // Re-clamped on every draw because a rebuild can shrink the content below the current
        // scroll offset.
        metricsScrollY = Mth.m_14008_(metricsScrollY, 0, maxScroll);

        // The m_280588_ and m_280618_ calls bracket the row loop with the table's bounds.
        g.m_280588_(x0, y0, x1, y1);
        int curY = y0 - (int) Math.round(metricsScrollY);
        int stripeIndex = 0;

        for (TableEntry entry : metricRows) {
            int eh = entry.height();

            // Rows entirely outside the view are skipped but still advance curY, so the rows after
            // them keep their positions.
            if (curY + eh < y0 || curY > y1) {
                curY += eh;
                continue;
            }

            if (entry instanceof SectionRow sec) {
                // The stripe counter restarts at every section, so the first row under each header
                // always uses BG_ROW_EVEN.
                stripeIndex = 0;
                g.m_280509_(x0, curY, x1, curY + eh, BG_SECTION);
                g.m_280509_(x0, curY + eh - 1, x1, curY + eh, 0xFF2E323C);

                g.m_280056_(this.f_96547_, sec.title(), x0 + 6, curY + 4, BORDER_GOLD, true);

                // The arrow marks the Impact header only in IMPACT mode; the header line is
                // repeated for each section.
                String impHdr = sortMode == SortMode.IMPACT ? "Impact \u25BC" : "Impact";
                g.m_280056_(this.f_96547_, impHdr, colImpact, curY + 4, sortMode == SortMode.IMPACT ? BORDER_GOLD : HEADER_TEXT, false);

                if (sec.showUsageHeader()) g.m_280056_(this.f_96547_, "Usage", colUsage, curY + 4, HEADER_TEXT, false);
                g.m_280056_(this.f_96547_, "Live Telemetry", colDetails, curY + 4, HEADER_TEXT, false);
                g.m_280056_(this.f_96547_, "Status", colStatus, curY + 4, HEADER_TEXT, false);

            } else if (entry instanceof MetricRow row) {
                // Hover only counts on the visible part of the row, clipped to the table's top and
                // bottom, so a half-scrolled row cannot react outside the table.
                boolean hovered = mouseX >= x0 && mouseX < x1 && mouseY >= Math.max(y0, curY) && mouseY < Math.min(y1, curY + eh);
                int bg = hovered ? BG_ROW_HOVER : ((stripeIndex % 2 == 0) ? BG_ROW_EVEN : BG_ROW_ODD);
                stripeIndex++;

                g.m_280509_(x0, curY, x1, curY + eh, bg);

                // Severity Square icon
                int ix = x0 + 4;
                int iy = curY + 3;
                g.m_280509_(ix, iy, ix + 8, iy + 8, row.iconColor());
                g.m_280509_(ix + 1, iy + 1, ix + 7, iy + 7, bg);
                g.m_280509_(ix + 2, iy + 2, ix + 6, iy + 6, row.iconColor());

                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(row.name(), nameMaxW), x0 + 16, curY + 4, ROW_TEXT, false);

                // Impact Score level
                if (row.impact() != ImpactLevel.NONE) {
                    g.m_280509_(colImpact, curY + 2, colImpact + 2, curY + eh - 2, row.impact().color);
                    g.m_280056_(this.f_96547_, row.impact().label, colImpact + 4, curY + 4, row.impact().color, false);
                } else {
                    g.m_280056_(this.f_96547_, "-", colImpact + 4, curY + 4, DIM_TEXT, false);
                }

                // Usage progress bar (CPU, RAM, GPU)
                if (row.pcBarMode()) {
                    int barW = 66;
                    int barY = curY + 5;
                    g.m_280509_(colUsage, barY, colUsage + barW, barY + 5, 0xFF2F333D);
                    // The fraction is clamped to 0..1 and the fill never drops below 2 px: 0.5
                    // fills round(66 * 0.5) = 33 px, and 0 still shows 2 px.
                    int fillW = Math.max(2, (int) Math.round(barW * Mth.m_14008_(row.pcBarValue(), 0.0, 1.0)));
                    g.m_280509_(colUsage, barY, colUsage + fillW, barY + 5, row.impact().color);
                }

                // Live data strings
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(row.inlineInfo(), detailsMaxW), colDetails, curY + 4, 0xCCCCCC, false);

                // Status string
                int statusCol = row.impact().rank >= ImpactLevel.HIGH.rank ? row.impact().color : (row.impact() == ImpactLevel.MEDIUM ? COL_MEDIUM : 0x99A0AA);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(row.statusText(), statusMaxW), colStatus, curY + 4, statusCol, false);
            }

            curY += eh;
        }
        g.m_280618_();

        // Scroll Bar track
        if (maxScroll > 0) {
            int barX = x1 - 3;
            // Thumb height is proportional to the visible share, at least 18 px: h = 300 with 600
            // px of content gives 150. With a scroll of 150 out of a maximum of 300, thumbY = y0 +
            // 0.5 * 150 = y0 + 75.
            int thumbH = Math.max(18, (int) ((double) h * h / metricsContentH));
            int thumbY = y0 + (int) (metricsScrollY / maxScroll * (h - thumbH));
            g.m_280509_(barX, y0, barX + 2, y1, 0xFF22252C);
            g.m_280509_(barX, thumbY, barX + 2, thumbY + thumbH, BORDER_GOLD);
        }
    }

    // ─── Dimensions Tab Page ───

    private void renderDimensionsTab(GuiGraphics g, int x0, int y0, int w, int h, int mouseX, int mouseY) {
        int x1 = x0 + w;
        int y1 = y0 + h;

        MonitorSnapshot s = MonitorClientHandler.getLatest();
        List<MonitorSnapshot.DimensionMetric> dims = s.dimensions();

        g.m_280509_(x0, y0, x1, y1, BG_SECTION);

        // Totals across all dimensions feed the summary line and the share percentages.
        int totalEntities = 0;
        int totalHostiles = 0;
        int totalPlayers = 0;
        int totalForced = 0;
        for (MonitorSnapshot.DimensionMetric d : dims) {
            totalEntities += d.entityCount();
            totalHostiles += d.hostileCount();
            totalPlayers += d.playerCount();
            totalForced += d.forcedChunks();
        }

        // At least 1, so the share division stays defined when no entities are loaded.
        int safeTotalEntities = Math.max(1, totalEntities);
        g.m_280509_(x0, y0, x1, y0 + 18, BG_CARD);
        g.m_280509_(x0, y0 + 17, x1, y0 + 18, DIVIDER_GOLD);

        String summary = String.format(Locale.ROOT, "Loaded Dimensions: %d  |  Players: %d  |  Entities: %d (%d hostiles)  |  Chunks: %d (%d forced)",
                dims.size(), totalPlayers, totalEntities, totalHostiles, s.totalLoadedChunks(), totalForced);
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(summary, w - 12), x0 + 6, y0 + 5, BORDER_GOLD, true);

        int hdrY = y0 + 20;
        // The dimension name column gets at least 140 px or 30% of the width, and the following
        // columns sit at fixed offsets from it.
        int colPlayers = x0 + Math.max(140, (int) (w * 0.30));
        int colChunks = colPlayers + 46;
        int colForced = colChunks + 52;
        int colEntities = colForced + 48;
        int colHostiles = colEntities + 54;
        int colShare = colHostiles + 54;
        // The status column moves left when needed so it always starts at least 64 px before the
        // right edge.
        int colStatus = Math.min(x1 - 64, colShare + 86);

        g.m_280509_(x0, hdrY, x1, hdrY + 15, BG_SECTION);
        g.m_280509_(x0, hdrY + 14, x1, hdrY + 15, 0xFF2E323C);
        g.m_280056_(this.f_96547_, "Dimension", x0 + 6, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Players", colPlayers, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Chunks", colChunks, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Forced", colForced, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Entities", colEntities, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Hostiles", colHostiles, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Share", colShare, hdrY + 3, HEADER_TEXT, false);
        g.m_280056_(this.f_96547_, "Status", colStatus, hdrY + 3, HEADER_TEXT, false);

        int listY = hdrY + 16;
        int listH = Math.max(10, y1 - listY);
        int dimRowH = 22;
        // The summary and column headers stay fixed; only the list below them, at 22 px per
        // dimension, scrolls.
        int totalH = dims.size() * dimRowH;
        int maxScroll = Math.max(0, totalH - listH);
        dimsScrollY = Mth.m_14008_(dimsScrollY, 0, maxScroll);

        g.m_280588_(x0, listY, x1, y1);
        int curY = listY - (int) Math.round(dimsScrollY);

        for (int i = 0; i < dims.size(); i++) {
            MonitorSnapshot.DimensionMetric d = dims.get(i);
            // Rows outside the list area are skipped but still move curY forward.
            if (curY + dimRowH < listY || curY > y1) {
                curY += dimRowH;
                continue;
            }

            boolean hovered = mouseX >= x0 && mouseX < x1 && mouseY >= Math.max(listY, curY) && mouseY < Math.min(y1, curY + dimRowH);
            // Striping follows the list index rather than the drawn position, so each row keeps
            // its colour while scrolling.
            int bg = hovered ? BG_ROW_HOVER : ((i % 2 == 0) ? BG_ROW_EVEN : BG_ROW_ODD);
            g.m_280509_(x0, curY, x1, curY + dimRowH, bg);
            g.m_280509_(x0, curY + dimRowH - 1, x1, curY + dimRowH, 0xFF14161B);

            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(d.dimensionId(), Math.max(60, colPlayers - x0 - 10)), x0 + 6, curY + 7, ROW_TEXT, false);

            g.m_280056_(this.f_96547_, String.valueOf(d.playerCount()), colPlayers, curY + 7, d.playerCount() > 0 ? COL_LOW : DIM_TEXT, false);
            g.m_280056_(this.f_96547_, String.valueOf(d.loadedChunks()), colChunks, curY + 7, d.loadedChunks() > 600 ? COL_HIGH : 0xCCCCCC, false);
            g.m_280056_(this.f_96547_, String.valueOf(d.forcedChunks()), colForced, curY + 7, d.forcedChunks() > 0 ? COL_MEDIUM : DIM_TEXT, false);
            g.m_280056_(this.f_96547_, String.valueOf(d.entityCount()), colEntities, curY + 7, d.entityCount() > 400 ? COL_VERY_HIGH : 0xCCCCCC, false);
            g.m_280056_(this.f_96547_, String.valueOf(d.hostileCount()), colHostiles, curY + 7, d.hostileCount() >= MonitorConfig.HOSTILE_WARN_COUNT.get() ? COL_VERY_HIGH : 0xCCCCCC, false);

            // Share of all loaded entities: 300 out of 1200 gives 0.25, a quarter-filled bar
            // labelled 25%.
            double share = Mth.m_14008_((double) d.entityCount() / safeTotalEntities, 0.0, 1.0);
            // The bar width is the space between the share and status columns minus 32 px for the
            // percentage text, but at least 24 px.
            int barW = Math.max(24, colStatus - colShare - 32);
            g.m_280509_(colShare, curY + 8, colShare + barW, curY + 13, 0xFF2F333D);
            int fillW = (int) Math.round(barW * share);
            // Over 60% of all entities the fill is drawn in the high colour.
            if (fillW > 0) g.m_280509_(colShare, curY + 8, colShare + fillW, curY + 13, share > 0.60 ? COL_HIGH : COL_LOW);
            g.m_280056_(this.f_96547_, Math.round(share * 100.0) + "%", colShare + barW + 4, curY + 7, 0xAAAAAA, false);

            // Heavy (over 400 entities or hostiles at the configured limit) outranks Active (any
            // player), which outranks Loaded (any loaded chunk); otherwise Idle.
            String status = d.entityCount() > 400 || d.hostileCount() >= MonitorConfig.HOSTILE_WARN_COUNT.get() ? "Heavy"
                    : d.playerCount() > 0 ? "Active"
                    : d.loadedChunks() > 0 ? "Loaded" : "Idle";

            // The colour is chosen by comparing the status string, so changing a status word above
            // also requires changing it here.
            int sCol = "Heavy".equals(status) ? COL_VERY_HIGH : "Active".equals(status) ? COL_LOW : "Loaded".equals(status) ? COL_MEDIUM : DIM_TEXT;
            g.m_280056_(this.f_96547_, status, colStatus, curY + 7, sCol, false);

            curY += dimRowH;
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int barX = x1 - 3;
            int thumbH = Math.max(18, (int) ((double) listH * listH / totalH));
            int thumbY = listY + (int) (dimsScrollY / maxScroll * (listH - thumbH));
            g.m_280509_(barX, listY, barX + 2, y1, 0xFF22252C);
            g.m_280509_(barX, thumbY, barX + 2, thumbY + thumbH, BORDER_GOLD);
        }
    }

    // ─── Admin Tab Page ───

    private void renderAdminTab(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Reached only while activeTab is ADMIN, which switchTab and updateTabWidgets allow only
        // when the latest snapshot has admin data.
        MonitorSnapshot.AdminTelemetry admin = MonitorClientHandler.getLatest().admin();

        // Draw a highlighted Global Inspector Bar on top
        int stripH = 26;
        g.m_280509_(x, y, x + w, y + stripH, BORDER_CARD);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + stripH - 1, BG_CARD);

        String line1 = String.format(Locale.ROOT,
                "Entity Split:  Hostiles: %d  |  Items: %d  |  Projectiles: %d  |  Villagers: %d  |  Falling: %d  |  Forced Chunks: %d",
                admin.totalHostiles(), admin.totalItems(), admin.totalProjectiles(), admin.totalVillagers(), admin.totalFallingBlocks(), admin.totalForcedChunks());
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line1, w - 12), x + 6, y + 4, 0xE6E2DD, false);

        String line2 = String.format(Locale.ROOT,
                "Cross-Module Inspector:  Active Raiders: %d  |  Sanctum: %d players (%d chunks)  |  Auto-Dump >= %.0fms",
                admin.activeRaiders(), admin.sanctumPlayers(), admin.sanctumChunks(), MonitorConfig.SPIKE_DUMP_THRESHOLD_MS.get());
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line2, w - 12), x + 6, y + 15, BORDER_GOLD, false);

        int bodyY = y + stripH + 6;
        int bodyH = h - stripH - 6;

        // Split action panel matrix: Left = Global Hot Chunks, Right = Players & Watchdog
        int leftW = (w - GAP) / 2;
        int rightW = w - leftW - GAP;
        int rightX = x + leftW + GAP;

        // ── Left Panel: Global Hot Chunks ──
        drawCardFrame(g, x, bodyY, leftW, bodyH, "TOP GLOBAL HOT CHUNKS (CLICK TP)");
        int cy = bodyY + SECTION_H + 2;
        if (admin.hotChunks().isEmpty()) {
            g.m_280056_(this.f_96547_, "No hot chunks (>= 5 entities) detected.", x + 8, cy, DIM_TEXT, false);
        } else {
            // Rows are 14 px apart and the card header takes about 22 px, so a 200 px body shows
            // (200 - 22) / 14 = 12 rows; at least one is always shown.
            int maxRows = Math.max(1, (bodyH - 22) / 14);
            int limit = Math.min(maxRows, admin.hotChunks().size());
            for (int i = 0; i < limit; i++) {
                MonitorSnapshot.HotChunkEntry hc = admin.hotChunks().get(i);
                int rowBg = (i % 2 == 0) ? BG_ROW_EVEN : BG_ROW_ODD;
                g.m_280509_(x + 4, cy, x + leftW - 4, cy + 13, rowBg);

                // The chunk coordinates are turned into the centre block of the chunk: chunk 3
                // gives 56 and chunk -1 gives -8.
                int bx = hc.chunkX() * 16 + 8;
                int bz = hc.chunkZ() * 16 + 8;
                String label = String.format(Locale.ROOT, "%s [%d, %d]  %de (%dh, %di)",
                        shortenId(hc.dimensionId()), bx, bz, hc.entityCount(), hc.hostileCount(), hc.itemCount());

                // 50 or more entities turns the row red and 25 or more yellow.
                int col = hc.entityCount() >= 50 ? COL_VERY_HIGH : (hc.entityCount() >= 25 ? COL_MEDIUM : 0xCCCCCC);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, leftW - 36), x + 7, cy + 3, col, false);

                // Add Teleport interactive button
                drawMiniActionButton(g, x + leftW - 26, cy + 1, 20, 11, "TP", 0xFF2B5B3C, mouseX, mouseY, () -> {
                    RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.TP_CHUNK, hc.dimensionId(), hc.chunkX(), hc.chunkZ()));
                });

                cy += 14;
            }
        }

        // ── Right Panel Split: Online Players and Watchdog Slow Ticks ──
        int playersH = (int) (bodyH * 0.62);
        int watchdogY = bodyY + playersH + 6;
        int watchdogH = bodyH - playersH - 6;

        // 1. Players
        drawCardFrame(g, rightX, bodyY, rightW, playersH, "ONLINE PLAYERS (RAID / VAULT / TP)");
        int py = bodyY + SECTION_H + 2;
        int maxPlayers = Math.max(1, (playersH - 22) / 14);
        int pLimit = Math.min(maxPlayers, admin.players().size());

        for (int i = 0; i < pLimit; i++) {
            MonitorSnapshot.PlayerLoadEntry p = admin.players().get(i);
            int rowBg = (i % 2 == 0) ? BG_ROW_EVEN : BG_ROW_ODD;
            g.m_280509_(rightX + 4, py, rightX + rightW - 4, py + 13, rowBg);

            String raidTag = p.inRaid() ? " [RAID R" + p.raidRank() + "]" : "";
            String line = String.format(Locale.ROOT, "%s (%dms) %de | V:%dc%s",
                    p.playerName(), p.pingMs(), p.localEntities(), p.vaultedCoins(), raidTag);

            int pCol = p.inRaid() ? BORDER_GOLD : (p.pingMs() > 150 ? COL_HIGH : 0xCCCCCC);
            // Text width leaves room for the TP button alone (26 px) or for TP plus RESET (66 px)
            // when the player is in a raid.
            int btnsWidth = p.inRaid() ? 66 : 26;
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line, rightW - btnsWidth - 10), rightX + 7, py + 3, pCol, false);

            // Action row Teleport
            drawMiniActionButton(g, rightX + rightW - 26, py + 1, 20, 11, "TP", 0xFF2B5B3C, mouseX, mouseY, () -> {
                RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.TP_PLAYER, p.playerName(), 0, 0));
            });

            // Action row Reset Raid if in raid
            if (p.inRaid()) {
                // The RESET button spans rightW - 64 to rightW - 28, leaving 2 px before the TP
                // button at rightW - 26.
                drawMiniActionButton(g, rightX + rightW - 64, py + 1, 36, 11, "RESET", 0xFF6B2A2A, mouseX, mouseY, () -> {
                    RadNetwork.sendToServer(new MonitorAdminActionC2SPacket(MonitorAdminActionC2SPacket.Action.RESET_RAID, p.playerName(), 0, 0));
                });
            }

            py += 14;
        }

        // 2. Watchdog
        drawCardFrame(g, rightX, watchdogY, rightW, watchdogH, String.format(Locale.ROOT, "SLOW-TICK WATCHDOG (>= %.0fMS)", MonitorConfig.WATCHDOG_LOG_MS.get()));
        int wy = watchdogY + SECTION_H + 2;
        if (admin.slowTicks().isEmpty()) {
            g.m_280056_(this.f_96547_, "No slow ticks recorded since server start.", rightX + 8, wy, COL_LOW, false);
        } else {
            // Watchdog lines are 11 px tall. start keeps only the last maxSlowTickRows entries, and the loop
            // walks backwards from the end of the list: 20 entries with room for 5 draw indexes 19
            // down to 15.
            int maxSlowTickRows = Math.max(1, (watchdogH - 22) / 11);
            // Draw most recent entries first
            int start = Math.max(0, admin.slowTicks().size() - maxSlowTickRows);
            for (int i = admin.slowTicks().size() - 1; i >= start; i--) {
                MonitorSnapshot.SlowTickEntry st = admin.slowTicks().get(i);
                String line = String.format(Locale.ROOT, "[%s]  %.1f ms tick  (%.1f TPS)", st.timeLabel(), st.durationMs(), st.tpsAtTime());
                // Ticks at or above the auto-dump threshold are red; other recorded slow ticks are
                // orange.
                int col = st.durationMs() >= MonitorConfig.SPIKE_DUMP_THRESHOLD_MS.get() ? COL_VERY_HIGH : COL_HIGH;
                g.m_280056_(this.f_96547_, line, rightX + 8, wy, col, false);
                wy += 11;
            }
        }
    }

    /**
     * Draws the button and registers its hitbox in the same call, so the clickable area always
     * matches what was drawn this frame. On hover the fill and text colours swap to gold on dark,
     * and the label is centered horizontally.
     */
    private void drawMiniActionButton(GuiGraphics g, int x, int y, int w, int h, String label, int baseColor, int mouseX, int mouseY, Runnable onClick) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        g.m_280509_(x, y, x + w, y + h, hover ? BORDER_GOLD : baseColor);
        int textX = x + (w - this.f_96547_.m_92895_(label)) / 2;
        g.m_280056_(this.f_96547_, label, textX, y + 2, hover ? BG_SECTION : 0xFFFFFFFF, false);
        
        // Register interactive coordinates
        adminHitboxes.add(new ClickHitbox(x, y, w, h, onClick));
    }

    // ─── Graphics Helpers ───

    private static int msptColor(double mspt) {
        // The critical threshold is checked first, so a value over both limits is always red.
        if (mspt >= MonitorConfig.MSPT_CRIT_MS.get()) return 0xFF5555;
        if (mspt >= MonitorConfig.MSPT_WARN_MS.get()) return 0xFFAA00;
        return 0x55FF55;
    }

    /**
     * Draws a 1 px border, the bold gold title and a divider ending 1 px above SECTION_H; callers
     * start their content at SECTION_H + 2 below the card's top edge.
     */
    private void drawCardFrame(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.m_280509_(x, y, x + w, y + h, BORDER_CARD);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
        g.m_280614_(this.f_96547_, Component.m_237113_(title).m_130938_(s -> s.m_178520_(BORDER_GOLD).m_131136_(true)), x + 8, y + 5, BORDER_GOLD, true);
        g.m_280509_(x + 6, y + SECTION_H - 2, x + w - 6, y + SECTION_H - 1, DIVIDER_GOLD);
    }

    /**
     * Draws the newest samples as bars over a dark background. The vertical scale is scaleMax or
     * the largest sample, whichever is higher, so peaks never clip, and each bar is coloured
     * against the critical and warning values.
     */
    private void drawSparkline(GuiGraphics g, int x, int y, int w, int h, double[] samples, double scaleMax, double warnVal, double critVal, String label) {
        g.m_280509_(x, y, x + w, y + h, 0xFF14171C);
        g.m_280056_(this.f_96547_, label, x + 3, y + 2, 0x777777, false);

        // With no samples only the background and label are drawn.
        if (samples.length == 0) return;

        double max = scaleMax;
        for (double v : samples) if (v > max) max = v;

        int plotH = h - 4;
        // At most one bar per pixel of inner width, and never fewer than one bar. For w = 204 and
        // 50 samples, the step is 200 / 50 = 4 px and each bar is 3 px wide.
        int bars = Math.min(samples.length, Math.max(1, w - 4));
        int startIdx = samples.length - bars;
        float barStep = (float) (w - 4) / bars;

        for (int i = 0; i < bars; i++) {
            double val = samples[startIdx + i];
            // Bars are at least 1 px tall: 25 ms against a 33.3 ms scale with plotH = 30 gives
            // round(22.5) = 23 px.
            int barH = Math.max(1, (int) Math.round((val / max) * plotH));
            int bx0 = x + 2 + Math.round(i * barStep);
            int bx1 = Math.max(bx0 + 1, x + 2 + Math.round((i + 1) * barStep) - 1);
            int color = val >= critVal ? 0xFFFF5555 : (val >= warnVal ? 0xFFFFAA00 : 0xFF55FF55);
            g.m_280509_(bx0, y + h - 2 - barH, bx1, y + h - 2, color);
        }
    }

    /**
     * Drops everything up to and including the first colon: "a:b" becomes "b". An id with no
     * colon, or one ending in a colon, is returned unchanged.
     */
    private static String shortenId(String id) {
        int colon = id.indexOf(':');
        return (colon >= 0 && colon + 1 < id.length()) ? id.substring(colon + 1) : id;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
