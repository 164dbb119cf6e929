/*
 * Shows an end-of-run raid report built from one RunSummary, in a centred fixed-width panel with a
 * close button. Init sizes the panel from the optional sections the summary contains, centres it,
 * adds the button and fires a one-time particle burst. The render pass then redraws everything
 * each frame from the same summary, moving a y cursor down so that each section's height matches
 * what init added to panelH. leftPos, topPos and panelH are set only in init and read by every
 * drawing helper, so init must run before the first render.
 */
package com.belrozo.radcompanion.module.raid.client;

import com.belrozo.radcompanion.core.client.GuiBorderParticles;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Raid exit summary: a slate/gold framed panel with a header, a grid of stat
 * cards, rank progress and the token result. The panel height grows with the
 * optional rank-up banner and the optional extra stat lines.
 */
@OnlyIn(Dist.CLIENT)
public class RaidSummaryScreen extends Screen {

    // Fixed panel width; the height is computed in init.
    private static final int PANEL_W = 308;

    /**
     * Three columns of CARD_W plus two COL_GAP gaps span 3*90+2*7 = 284 pixels, which the tray in
     * render wraps with 3 extra pixels on each side.
     */
    private static final int CARD_W = 90;
    private static final int CARD_H = 26;
    private static final int COL_GAP = 7;
    private static final int ROW_GAP = 6;

    // ── Frame, gold accent, card and text colors ──
    private static final int FRAME_SHADOW       = 0x88000000;
    private static final int FRAME_OUTER        = 0xFF101218;
    private static final int FRAME_BEVEL_LIGHT  = 0xFF3F4657;
    private static final int FRAME_SLATE        = 0xFF282D38;
    private static final int FRAME_DARK         = 0xFF191C24;
    private static final int GOLD_BRIGHT        = 0xFFE5C158;
    private static final int GOLD_MID           = 0xFFC59B38;
    private static final int GOLD_DARK          = 0xFF6B521A;
    private static final int TRAY_BG            = 0xFF13161C;

    private static final int CARD_BORDER        = 0xFF0E1016;
    private static final int CARD_BG            = 0xFF21252E;
    private static final int CARD_BG_ALT       = 0xFF1C2028;
    private static final int CARD_HOVER        = 0xFF2B313E;

    private static final int TEXT_PRIMARY     = 0xFFE6E1D8;
    private static final int TEXT_MUTED       = 0xFF9AA1AD;
    private static final int TEXT_EMPTY       = 0xFF565B66;

    private final GuiBorderParticles borderParticles = new GuiBorderParticles();
    /**
     * init can run more than once on the same screen instance, and this flag keeps the rank-up
     * burst to one per instance.
     */
    private boolean spawnedRankUpBurst = false;

    private final RaidSnapshot.RunSummary summary;
    private int leftPos;
    private int topPos;
    /**
     * Panel height in pixels, computed in init from which optional sections are present and reused
     * by the frame, the bottom rule and the particle border.
     */
    private int panelH;

    public RaidSummaryScreen(RaidSnapshot.RunSummary summary) {
        super(Component.m_237113_("Raid Summary"));
        this.summary = summary;
    }

    @Override
    protected void m_7856_() {
        // With both a rank-up and an extra stat line, panelH = 202+19+28 = 249. These increments
        // must track the space render uses for the banner (y += 19) and for the extra stat box, or
        // the lower sections run past the frame.
        final boolean rankedUp = summary.rankedUp();
        final boolean hasFacets = !summary.fakeStat1().isBlank() || !summary.fakeStat2().isBlank();
        // Base height plus the optional rank-up banner and the optional extra stat box.
        this.panelH = 202 + (rankedUp ? 19 : 0) + (hasFacets ? 28 : 0);
        // Integer halving centres the panel: a width of 427 gives leftPos (427-308)/2 = 59. A
        // screen narrower than the panel gives a negative offset.
        this.leftPos = (this.f_96543_ - PANEL_W) / 2;
        this.topPos = (this.f_96544_ - panelH) / 2;

        final int btnW = 104;
        final int btnX = this.leftPos + (PANEL_W - btnW) / 2;
        // The button top sits 31 pixels above the panel bottom, just under the gold rule that
        // render draws at panelH - 36, so both move together when panelH changes.
        final int btnY = this.topPos + panelH - 31;
        this.m_142416_(new SlateActionButton(
            btnX, btnY, btnW, 20,
            Component.m_237113_("CLOSE").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            btn -> this.m_7379_()
        ));

        // Single particle burst when the run ranked up.
        if (summary.rankedUp() && !spawnedRankUpBurst) {
            // The burst is centred horizontally at topPos+48, which falls inside the rank-up
            // banner row drawn from topPos+41.
            spawnedRankUpBurst = true;
            borderParticles.spawnBurst(this.leftPos + PANEL_W / 2f, this.topPos + 48f, 0x55FFFF, 36);
        }
    }

    /** Resolve the configured raid-coin item for the token card (vanilla item fallback). */
    private ItemStack resolveRaidCoinIcon() {
        // If the configured id does not parse or the registry lookup returns null, the card falls
        // back to a fixed vanilla item, so the token card always has an icon.
        ResourceLocation coinId = ResourceLocation.m_135820_(RaidConfig.RAID_COIN_ID.get());
        Item coin = coinId != null ? ForgeRegistries.ITEMS.getValue(coinId) : null;
        return coin != null ? new ItemStack(coin) : new ItemStack(Items.f_42587_);
    }

    /** Frame: drop shadow + outer edge + bevel + slate + dark fill + corner rivets. */
    private void drawPanelFrame(GuiGraphics g) {
        // Rectangles are painted in order, each over the last: an offset shadow, then rings 3 and
        // 2 pixels outside the panel, then slate, then a dark fill inset by 5 that leaves a
        // 5-pixel slate border.
        g.m_280509_(leftPos + 4, topPos + 4, leftPos + PANEL_W + 4, topPos + panelH + 4, FRAME_SHADOW);
        g.m_280509_(leftPos - 3, topPos - 3, leftPos + PANEL_W + 3, topPos + panelH + 3, FRAME_OUTER);
        g.m_280509_(leftPos - 2, topPos - 2, leftPos + PANEL_W + 2, topPos + panelH + 2, FRAME_BEVEL_LIGHT);
        g.m_280509_(leftPos, topPos, leftPos + PANEL_W, topPos + panelH, FRAME_SLATE);
        g.m_280509_(leftPos + 5, topPos + 5, leftPos + PANEL_W - 5, topPos + panelH - 5, FRAME_DARK);
        // Each rivet is 4 pixels square and placed 1 pixel in from a corner, so it sits inside the
        // 5-pixel slate border.
        drawCornerRivet(g, leftPos + 1, topPos + 1);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + 1);
        drawCornerRivet(g, leftPos + 1, topPos + panelH - 5);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + panelH - 5);
    }

    /**
     * Three squares of 4, 3 and 2 pixels share the same top-left corner, so the brightest gold
     * lands on the top-left edge and the darker shades show along the right and bottom.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so the frame and text paint over it.
        this.m_280273_(g);

        // A fixed US locale gives the same digit grouping (for example 12,345) whatever the
        // player's locale is.
        final NumberFormat fmt = NumberFormat.getIntegerInstance(Locale.US);
        final String timeStr = RaidSnapshot.formatTimer(summary.durationSeconds());
        final String multStr = String.format(Locale.US, "x%.1f", summary.rankMultiplier());

        drawPanelFrame(g);

        // ── Header: title + one meta line (time · stage · biome · diff) ──
        g.m_280653_(this.f_96547_,
            Component.m_237113_("RAID SUMMARY").m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true)),
            leftPos + PANEL_W / 2, topPos + 10, GOLD_BRIGHT);
        // The meta line is passed through the font with a 284 limit, the same width as the XP bar
        // and the stat tray.
        final String meta = "Time: " + timeStr + " · " + summary.stage() + " · "
            + summary.biome() + " · Diff " + summary.difficultyLevel();
        g.m_280653_(this.f_96547_,
            Component.m_237113_(this.f_96547_.m_92834_(meta, 284)),
            leftPos + PANEL_W / 2, topPos + 22, TEXT_MUTED);
        g.m_280509_(leftPos + 10, topPos + 34, leftPos + PANEL_W - 10, topPos + 35, GOLD_DARK);

        // y is the layout cursor. Every section below draws relative to it and then advances it,
        // so inserting a section shifts everything beneath it.
        int y = topPos + 41;

        // Optional rank-up banner.
        if (summary.rankedUp()) {
            g.m_280509_(leftPos + 11, y - 1, leftPos + PANEL_W - 11, y + 15, FRAME_OUTER);
            g.m_280509_(leftPos + 12, y, leftPos + PANEL_W - 12, y + 14, 0xFF282317);
            g.m_280509_(leftPos + 12, y, leftPos + 14, y + 14, GOLD_BRIGHT);
            g.m_280653_(this.f_96547_,
                Component.m_237113_("★ RANK ASCENSION! ")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Rank " + summary.newRank() + " (" + multStr + " bonus)")
                        .m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true))),
                leftPos + PANEL_W / 2, y + 3, TEXT_PRIMARY);
            // This advance of 19 must equal the banner allowance added to panelH in init.
            y += 19;
        }

        // ── Stat card grid: two rows of three cards on a framed tray. ──
        final int gridX = leftPos + 12;
        final int rowY0 = y;
        final int rowY1 = rowY0 + CARD_H + ROW_GAP;
        // The right edge is gridX + 287, which leaves the tray inside the dark fill that ends at
        // leftPos + 303.
        final int frameR = gridX + 3 * CARD_W + 2 * COL_GAP + 3;
        // The coin icon is resolved from config on every frame, so a config change shows up
        // without reopening the screen.
        final ItemStack coinIcon = resolveRaidCoinIcon();
        g.m_280509_(gridX - 3, rowY0 - 3, frameR, rowY1 + CARD_H + 3, FRAME_OUTER);
        g.m_280509_(gridX - 2, rowY0 - 2, frameR - 1, rowY1 + CARD_H + 2, TRAY_BG);

        drawCard(g, gridX, rowY0, 0, new ItemStack(Items.f_42383_),
            "MOBS SLAIN", fmt.format(summary.kills()), 0xFF5555);
        drawCard(g, gridX + CARD_W + COL_GAP, rowY0, 0, new ItemStack(Items.f_42686_),
            "BOSS / MINI", summary.bossKills() + " / " + summary.minibossKills(), GOLD_BRIGHT);
        drawCard(g, gridX + 2 * (CARD_W + COL_GAP), rowY0, 0, new ItemStack(Items.f_42009_),
            "CHESTS", fmt.format(summary.chests()), 0xFFFF55);
        drawCard(g, gridX, rowY1, 1, new ItemStack(Items.f_42612_),
            "RAID XP", "+" + fmt.format(summary.xpEarned()), 0xFF55FF);
        final String tokenVal = "+" + fmt.format(summary.tokensEarned()) + (summary.tokenCapReached() ? " (CAP)" : "");
        drawCard(g, gridX + CARD_W + COL_GAP, rowY1, 1, coinIcon,
            "TOKENS " + multStr, tokenVal, GOLD_BRIGHT);
        // The card labelled RESCUES shows the rescue count, in red when rescues and deaths added
        // together are above zero and in green when that sum is zero.
        final int incidents = summary.rescues() + summary.deaths();
        drawCard(g, gridX + 2 * (CARD_W + COL_GAP), rowY1, 1, new ItemStack(Items.f_42747_),
            "RESCUES", String.valueOf(summary.rescues()), incidents > 0 ? 0xFF5555 : 0x55FF55);

        y = rowY1 + CARD_H + 10;

        // ── Rank + progress: rank label left, total XP right ──
        final Component rankLabel = Component.m_237113_("Rank " + summary.newRank())
            .m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true));
        final String totalVal = "Total XP: " + fmt.format(summary.totalXp());
        g.m_280614_(this.f_96547_, rankLabel, leftPos + 12, y, GOLD_BRIGHT, true);
        // The total is right-aligned by subtracting its measured width from the right margin at
        // PANEL_W - 12.
        g.m_280056_(this.f_96547_, totalVal, leftPos + PANEL_W - 12 - this.f_96547_.m_92895_(totalVal), y, TEXT_MUTED, true);
        y += 11;

        // XP bar: gold frame, dark trench, gold fill with a bright top edge.
        final int barX = leftPos + 12;
        final int barW = 284;
        final int barH = 11;
        // A zero (or negative) xpForNextRank gives an empty bar instead of dividing by zero. The
        // clamp keeps excess progress at full width.
        final float fill = summary.xpForNextRank() > 0
            ? Mth.m_14036_((float) summary.xpIntoRank() / summary.xpForNextRank(), 0f, 1f) : 0f;
        g.m_280509_(barX - 1, y - 1, barX + barW + 1, y + barH + 1, FRAME_OUTER);
        g.m_280509_(barX, y, barX + barW, y + barH, GOLD_DARK);
        g.m_280509_(barX + 1, y + 1, barX + barW - 1, y + barH - 1, TRAY_BG);
        // The fillable inside is 282 pixels. For 150 of 600 XP, the fill is 0.25 and
        // Math.round(70.5) gives 71 pixels. A zero result skips both gold strips.
        final int filled = Math.round((barW - 2) * fill);
        if (filled > 0) {
            g.m_280509_(barX + 1, y + 1, barX + 1 + filled, y + barH - 1, GOLD_MID);
            g.m_280509_(barX + 1, y + 1, barX + 1 + filled, y + 3, GOLD_BRIGHT);
        }
        // The percent comes from rankProgressPercent, not from the fill computed above, and the
        // label is drawn over the bar.
        final String pct = summary.rankProgressPercent() + "%  |  "
            + fmt.format(summary.xpIntoRank()) + " / " + fmt.format(summary.xpForNextRank()) + " XP";
        g.m_280137_(this.f_96547_, pct, leftPos + PANEL_W / 2, y + 2, TEXT_PRIMARY);
        y += barH + 5;

        // Token deposit line (prose, not a box).
        if (summary.tokensEarned() > 0) {
            // Exactly one token takes the singular word. Any other positive count takes the
            // plural.
            final String unitWord = summary.tokensEarned() == 1 ? " Raid Token" : " Raid Tokens";
            g.m_280653_(this.f_96547_, Component.m_237113_("✦ ")
                    .m_130938_(s -> s.m_178520_(GOLD_BRIGHT))
                    .m_7220_(Component.m_237113_("+" + fmt.format(summary.tokensEarned()) + unitWord)
                        .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" deposited into Cloud Vault")
                        .m_130938_(s -> s.m_178520_(GOLD_MID))),
                leftPos + PANEL_W / 2, y, GOLD_BRIGHT);
        } else {
            g.m_280653_(this.f_96547_, Component.m_237113_("No Raid Tokens earned this run."),
                leftPos + PANEL_W / 2, y, TEXT_EMPTY);
        }
        y += 12;

        // Optional extra stat lines in an inset box.
        if (!summary.fakeStat1().isBlank() || !summary.fakeStat2().isBlank()) {
            // The box spans 26 pixels from y-1, with the two lines at y+3 and y+13. A blank line
            // leaves its slot empty rather than moving the other line up.
            g.m_280509_(leftPos + 11, y - 1, leftPos + PANEL_W - 11, y + 25, FRAME_OUTER);
            g.m_280509_(leftPos + 12, y, leftPos + PANEL_W - 12, y + 24, TRAY_BG);
            if (!summary.fakeStat1().isBlank()) {
                g.m_280653_(this.f_96547_, Component.m_237113_(summary.fakeStat1()),
                    leftPos + PANEL_W / 2, y + 3, TEXT_MUTED);
            }
            if (!summary.fakeStat2().isBlank()) {
                g.m_280653_(this.f_96547_, Component.m_237113_(summary.fakeStat2()),
                    leftPos + PANEL_W / 2, y + 13, TEXT_MUTED);
            }
        }

        // This rule is tied to the panel bottom instead of the y cursor, so it stays above the
        // button whatever optional sections are shown.
        g.m_280509_(leftPos + 10, topPos + panelH - 36, leftPos + PANEL_W - 10, topPos + panelH - 35, GOLD_DARK);
        // The superclass pass comes after the panel so that the added button paints on top of it.
        // The particles come last so they cover both.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Border particles drawn over the frame.
        borderParticles.render(g, leftPos - 1, topPos - 1, PANEL_W + 2, panelH + 2);
    }

    /** Stat card: dark border, alternating row fill, item icon, label and value lines. */
    private void drawCard(GuiGraphics g, int x, int y, int row, ItemStack icon,
                          String label, String value, int valueColor) {
        g.m_280509_(x, y, x + CARD_W, y + CARD_H, CARD_BORDER);
        // Row parity picks the fill, so row 0 uses CARD_BG and row 1 uses CARD_BG_ALT.
        g.m_280509_(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, (row % 2 == 0) ? CARD_BG : CARD_BG_ALT);
        // The icon sits 4 pixels in from the left and 5 from the top. Label and value start at
        // x+23, past the icon.
        g.m_280480_(icon, x + 4, y + 5);
        g.m_280056_(this.f_96547_, label, x + 23, y + 4, TEXT_MUTED, true);
        g.m_280056_(this.f_96547_, value, x + 23, y + 14, valueColor, true);
    }

    /** CLOSE button drawn in the panel's slate and gold style. */
    private final class SlateActionButton extends Button {
        SlateActionButton(int x, int y, int w, int h, Component label, OnPress press) {
            super(x, y, w, h, label, press, Button.f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            int h = m_93694_();
            // Hover styling applies only while the button is active.
            boolean hot = f_93623_ && m_198029_();

            int border, fill, inner;
            // The three branches cover inactive, active and hovered, and active at rest, giving
            // the border, fill and top highlight line for each.
            if (!f_93623_) {
                border = 0xFF2B2F3A; fill = TRAY_BG; inner = 0xFF1A1E26;
            } else if (hot) {
                border = GOLD_BRIGHT; fill = CARD_HOVER; inner = FRAME_BEVEL_LIGHT;
            } else {
                border = GOLD_DARK;   fill = CARD_BG;    inner = 0xFF2D3340;
            }
            g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, border);
            g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, fill);
            g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, inner);

            int textColor = f_93623_ ? TEXT_PRIMARY : TEXT_MUTED;
            // The label is centred vertically with (h - 8) / 2, so a 20-pixel-high button puts the
            // text 6 pixels below its top.
            g.m_280653_(RaidSummaryScreen.this.f_96547_, m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
