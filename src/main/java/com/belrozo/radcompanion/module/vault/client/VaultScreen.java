/*
 * Shows the client-side coin vault as a panel of coin balances split into sections, and sends
 * withdraw or deposit actions to the server when the player clicks coin cells or the two bottom
 * buttons. The constructor and updateBalances keep the balances, coin definitions, their grouping
 * and net worth consistent. m_7856_ turns the grouping into panel size, cell positions and divider
 * rows, and both rendering and click handling read the shared cells list it builds. Each frame
 * takes a capped time step and an intro progress from the wall clock, draws the panel under a
 * scale transform, then draws particles, the intro overlay and the tooltip on top.
 */
package com.belrozo.radcompanion.module.vault.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.vault.VaultApi;
import com.belrozo.radcompanion.module.vault.config.VaultConfig;
import com.belrozo.radcompanion.module.vault.network.VaultActionC2SPacket;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cloud Vault UI screen.
 */
@OnlyIn(Dist.CLIENT)
public class VaultScreen extends Screen {

    /**
     * Horizontal layout fits two columns exactly: 10 inset + 134 + 8 gap + 134 = 286, which leaves
     * 10 pixels on the right of the 296-wide panel.
     */
    private static final int PANEL_W = 296;
    /**
     * ROW_H exceeds CELL_H by 2, so consecutive rows of cards are separated by a 2-pixel gap.
     */
    private static final int ROW_H = 20;
    private static final int CELL_H = 18;
    private static final int COL_W = 134;
    private static final int COL_GAP = 8;
    /**
     * Extra vertical space added between two coin groups. The divider line itself sits 2 pixels
     * below the previous group's last row.
     */
    private static final int DIVIDER_GAP = 7;

    /**
     * All colors are ARGB with alpha in the top byte, so FRAME_SHADOW is the only partly
     * transparent frame color.
     */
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

    private static final int TEXT_PRIMARY = 0xFFE6E1D8;
    private static final int TEXT_MUTED = 0xFF7B818E;
    private static final int TEXT_EMPTY = 0xFF565B66;

    private static final ItemStack INTRO_CHEST = new ItemStack(Items.f_42009_);

    /**
     * Length of the opening animation. Render turns elapsed time into a progress value from 0 to 1
     * by dividing by this.
     */
    private static final float INTRO_DURATION_MS = 650f;
    /**
     * How long a message passed to showStatus stays in the banner, fades included.
     */
    private static final long STATUS_DURATION_MS = 2800L;

    /**
     * RGB values with a zero alpha byte. GuiParticle.argb masks off the top byte and inserts its
     * own fade alpha, so the zero alpha never reaches drawing.
     */
    private static final int[] GOLD_PALETTE = {
            0x00E5C158,
            0x00C59B38,
            0x00FFF6CC,
            0x00D3AF37,
    };

    // Section definitions: lists of coin NICKS to group together
    private static final List<List<String>> COIN_GROUPS = List.of(
            List.of("copper", "iron", "gold", "diamond"),
            List.of("aether", "undergarden", "twilight", "bumblezone", "icaria", "end", "nether"),
            List.of("task", "dungeon", "raid")
    );

    /**
     * rowIndex counts rows across all groups rather than within one group, so the alternating card
     * backgrounds keep alternating across section breaks.
     */
    private record CoinCell(VaultConfig.CoinDef def, int x, int y, int rowIndex) {
        boolean isHovered(double mouseX, double mouseY) {
            // The bounds are half-open and only cover COL_W by CELL_H. The 2-pixel row gap and the
            // 8-pixel column gap therefore belong to no cell.
            return mouseX >= x && mouseX < x + COL_W && mouseY >= y && mouseY < y + CELL_H;
        }
    }

    /**
     * Positions are in screen pixels, velocities in pixels per second, and age and maxAge in
     * seconds, matching the seconds-based dt from render.
     */
    private static final class GuiParticle {
        float x, y;
        float vx, vy;
        float age;
        float maxAge;
        int size;
        int rgb;
        boolean gravity;

        GuiParticle(float x, float y, float vx, float vy, float maxAge, int size, int rgb, boolean gravity) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.maxAge = maxAge; this.size = size; this.rgb = rgb; this.gravity = gravity;
        }

        /**
         * Returns false once the particle has expired, and the caller then removes it. Position
         * moves before gravity changes the velocity, so a velocity change takes effect on the next
         * frame. With gravity, vy gains 120 px/s each second and vx is damped: at dt 0.05 it is
         * multiplied by 0.925.
         */
        boolean update(float dt) {
            age += dt;
            if (age >= maxAge) return false;
            x += vx * dt;
            y += vy * dt;
            if (gravity) {
                vy += 120f * dt;
                vx *= (1f - 1.5f * dt);
            }
            return true;
        }

        int argb() {
            float t = age / maxAge;
            // Fades in over the first 15% of life, stays full until 55%, then fades linearly to
            // zero at the end. For example, t = 0.775 gives (1 - 0.775) / 0.45 = 0.5, so a = 115.
            float alpha = t < 0.15f ? (t / 0.15f) : t > 0.55f ? (1f - t) / 0.45f : 1f;
            int a = Mth.m_14045_((int) (alpha * 230), 0, 255);
            return (a << 24) | (rgb & 0x00FFFFFF);
        }
    }

    /**
     * Keyed by coin id, the same key render uses in getOrDefault. Ids missing from the map display
     * as 0.
     */
    private final Map<String, Long> balances = new LinkedHashMap<>();
    private long netWorth;
    /**
     * Kept as an immutable copy so updateBalances can compare an incoming list against it with
     * equals.
     */
    private List<VaultConfig.CoinDef> coinDefs;
    private List<List<VaultConfig.CoinDef>> groupedCoins;
    /**
     * Both lists are rebuilt from scratch every time m_7856_ runs.
     */
    private final List<CoinCell> cells = new ArrayList<>();
    private final List<Integer> sectionDividers = new ArrayList<>();

    private final List<GuiParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Fixed at construction, so intro timing runs from when the screen was created. lastFrameMs
     * starts at the same instant, so any delay before the first frame is absorbed by the 0.05 s
     * cap on dt.
     */
    private final long openStartMs;
    private long lastFrameMs;
    /**
     * Carries the fractional part of ambient spawns from frame to frame.
     */
    private float ambientSpawnAccum = 0f;
    /**
     * Keeps the intro burst to one occurrence, even when m_7856_ runs again.
     */
    private boolean spawnedIntroBurst = false;

    /**
     * An empty statusText means there is no message, and the usage hint shows instead. statusColor
     * holds RGB only.
     */
    private String statusText = "";
    private int statusColor = 0xFFFFFF;
    private long statusStartMs = 0L;

    private int leftPos;
    private int topPos;
    private int panelH;
    /**
     * Vertical extent of the coin tray, computed in m_7856_ and drawn in render.
     */
    private int trayTop, trayBottom;

    /**
     * Copies the given balances and coin list into the screen's own collections, then computes net
     * worth and the section grouping before any layout exists.
     */
    public VaultScreen(List<VaultConfig.CoinDef> coins, Map<String, Long> initialBalances) {
        super(Component.m_237113_("The Cloud Vault System"));
        this.balances.putAll(initialBalances);
        this.coinDefs = List.copyOf(coins);
        this.netWorth = VaultApi.netWorth(balances, coinDefs);
        this.groupedCoins = buildGroups(coinDefs);
        this.openStartMs = Util.m_137550_();
        this.lastFrameMs = openStartMs;
    }

    /** Group coins into sections by nick. */
    private static List<List<VaultConfig.CoinDef>> buildGroups(List<VaultConfig.CoinDef> allCoins) {
        // Indexed by nick. If two definitions share a nick, the later one replaces the earlier and
        // only it is shown.
        Map<String, VaultConfig.CoinDef> remaining = new LinkedHashMap<>();
        for (var def : allCoins) remaining.put(def.nick(), def);

        List<List<VaultConfig.CoinDef>> groups = new ArrayList<>();
        // Sections follow COIN_GROUPS order, and within a section the listed nick order, not the
        // order of the coin list. A section with no matching coins is dropped, so it gets no
        // divider.
        for (List<String> nickGroup : COIN_GROUPS) {
            List<VaultConfig.CoinDef> group = new ArrayList<>();
            for (String nick : nickGroup) {
                var def = remaining.remove(nick);
                if (def != null) group.add(def);
            }
            if (!group.isEmpty()) groups.add(group);
        }
        // Any ungrouped coins go in the last section
        if (!remaining.isEmpty()) {
            // Leftover coins join the last non-empty section in their original order. Example:
            // nicks copper, task and foo give [[copper], [task, foo]]. If nothing matched any
            // group, all coins form a single section.
            if (groups.isEmpty()) {
                groups.add(new ArrayList<>(remaining.values()));
            } else {
                groups.get(groups.size() - 1).addAll(remaining.values());
            }
        }
        // An empty coin list yields no sections, so the tray has zero content height.
        return groups;
    }

    /**
     * Replaces every balance, so coins absent from newBalances fall back to 0. The layout is
     * rebuilt only when the coin list differs, and only while f_96541_ is non-null. Net worth is
     * recomputed after coinDefs may have changed. A null or empty message leaves the current
     * banner alone.
     */
    public void updateBalances(List<VaultConfig.CoinDef> coins, Map<String, Long> newBalances, String message, int colorRgb) {
        balances.clear();
        balances.putAll(newBalances);
        if (!coins.equals(coinDefs)) {
            this.coinDefs = List.copyOf(coins);
            this.groupedCoins = buildGroups(coinDefs);
            if (f_96541_ != null) m_232761_();
        }
        this.netWorth = VaultApi.netWorth(balances, coinDefs);
        if (message != null && !message.isEmpty()) {
            showStatus(message, colorRgb);
        }
    }

    /**
     * Restarts the banner timer. The alpha byte is masked off because renderStatusBanner ORs in
     * its own alpha.
     */
    public void showStatus(String message, int colorRgb) {
        this.statusText = message;
        this.statusColor = colorRgb & 0x00FFFFFF;
        this.statusStartMs = Util.m_137550_();
    }

    @Override
    protected void m_7856_() {
        // Calculate total content height
        int contentH = 0;
        // Each section takes ceil(n / 2) rows plus a divider gap before the next one. Example:
        // sections of 4, 7 and 3 coins give 2 + 4 + 2 = 8 rows, so 160 + 2 × 7 = 174.
        for (int gIdx = 0; gIdx < groupedCoins.size(); gIdx++) {
            int rows = (int) Math.ceil(groupedCoins.get(gIdx).size() / 2.0);
            contentH += rows * ROW_H;
            if (gIdx < groupedCoins.size() - 1) contentH += DIVIDER_GAP;
        }

        // The fixed 115 covers the header above the tray, which starts at topPos + 36, and the
        // footer rows placed from the bottom. Net worth sits at -69, so its separator lands 6
        // pixels below trayBottom.
        panelH = 115 + contentH;

        // Centered with integer division. A screen smaller than the panel gives negative offsets.
        this.leftPos = (f_96543_ - PANEL_W) / 2;
        this.topPos = (f_96544_ - panelH) / 2;

        // Cleared because m_7856_ can run more than once, and stale cells would otherwise receive
        // clicks.
        cells.clear();
        sectionDividers.clear();

        // The tray background starts 2 pixels above the first row of cards.
        int curY = topPos + 36;
        trayTop = curY - 2;
        int globalRow = 0;

        for (int gIdx = 0; gIdx < groupedCoins.size(); gIdx++) {
            List<VaultConfig.CoinDef> group = groupedCoins.get(gIdx);
            for (int i = 0; i < group.size(); i++) {
                // Cells fill left to right, then downward, so an odd-sized section leaves the last
                // right-hand slot empty. Example: i = 5 gives col 1 and row 2, so x = leftPos +
                // 152 and y = curY + 40.
                int col = i % 2;
                int row = i / 2;
                int cellX = leftPos + 10 + col * (COL_W + COL_GAP);
                int cellY = curY + row * ROW_H;
                cells.add(new CoinCell(group.get(i), cellX, cellY, globalRow + row));
            }
            int rows = (int) Math.ceil(group.size() / 2.0);
            curY += rows * ROW_H;
            globalRow += rows;

            if (gIdx < groupedCoins.size() - 1) {
                // A divider is recorded only between sections, never after the last one.
                sectionDividers.add(curY + 2);
                curY += DIVIDER_GAP;
            }
        }
        // The tray ends right after the last row, including that row's 2-pixel gap.
        trayBottom = curY;

        // Buttons sit 39 pixels above the panel bottom, 128 wide and inset 14 from each side,
        // which leaves a 12-pixel gap between them.
        int btnY = topPos + panelH - 39;
        int btnW = 128;
        // The press handler spawns a burst at the button center, then sends DEPOSIT_ALL with an
        // empty id and quantity 0. It reads leftPos at press time.
        m_142416_(new SlateActionButton(leftPos + 14, btnY, btnW, 20,
                Component.m_237113_("DEPOSIT ALL").m_130944_(net.minecraft.ChatFormatting.GREEN, net.minecraft.ChatFormatting.BOLD),
                btn -> {
                    spawnClickBurst(leftPos + 14 + btnW / 2f, btnY + 10, 0x55FF55, 16);
                    RadNetwork.sendToServer(new VaultActionC2SPacket(VaultActionC2SPacket.Action.DEPOSIT_ALL, "", 0));
                }));
        m_142416_(new SlateActionButton(leftPos + PANEL_W - 14 - btnW, btnY, btnW, 20,
                Component.m_237113_("WITHDRAW ALL").m_130944_(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD),
                btn -> {
                    spawnClickBurst(leftPos + PANEL_W - 14 - btnW / 2f, btnY + 10, GOLD_BRIGHT, 16);
                    RadNetwork.sendToServer(new VaultActionC2SPacket(VaultActionC2SPacket.Action.WITHDRAW_ALL, "", 0));
                }));

        // The burst is spawned here rather than in the constructor because it needs leftPos,
        // topPos and panelH to find the panel center.
        if (!spawnedIntroBurst) {
            spawnedIntroBurst = true;
            spawnIntroBurst();
        }
    }

    /**
     * Layers go from a shadow offset 4 pixels down and right, through borders at -3 and -2 and the
     * panel edge, to an inner area inset by 5.
     */
    private void drawVaultFrame(GuiGraphics g) {
        g.m_280509_(leftPos + 4, topPos + 4, leftPos + PANEL_W + 4, topPos + panelH + 4, FRAME_SHADOW);
        g.m_280509_(leftPos - 3, topPos - 3, leftPos + PANEL_W + 3, topPos + panelH + 3, FRAME_OUTER);
        g.m_280509_(leftPos - 2, topPos - 2, leftPos + PANEL_W + 2, topPos + panelH + 2, FRAME_BEVEL_LIGHT);
        g.m_280509_(leftPos, topPos, leftPos + PANEL_W, topPos + panelH, FRAME_SLATE);
        g.m_280509_(leftPos + 5, topPos + 5, leftPos + PANEL_W - 5, topPos + panelH - 5, FRAME_DARK);

        // Rivets are 4 pixels square, so an origin at PANEL_W - 5 puts the right rivet's edge one
        // pixel inside the panel.
        drawCornerRivet(g, leftPos + 1, topPos + 1);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + 1);
        drawCornerRivet(g, leftPos + 1, topPos + panelH - 5);
        drawCornerRivet(g, leftPos + PANEL_W - 5, topPos + panelH - 5);
    }

    /**
     * Three nested squares of 4, 3 and 2 pixels share one top-left corner, darkest first.
     */
    private static void drawCornerRivet(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 4, y + 4, GOLD_DARK);
        g.m_280509_(x, y, x + 3, y + 3, GOLD_MID);
        g.m_280509_(x, y, x + 2, y + 2, GOLD_BRIGHT);
    }

    /**
     * The banner spans panelH - 56 to -43, which ends 4 pixels above the buttons.
     */
    private void renderStatusBanner(GuiGraphics g, long now) {
        int bannerX = leftPos + 10;
        int bannerY = topPos + panelH - 56;
        int bannerW = PANEL_W - 20;
        int bannerH = 13;

        long elapsed = now - statusStartMs;
        // The elapsed >= 0 check rejects a clock reading earlier than statusStartMs. Outside the
        // window, the usage hint is shown instead.
        boolean active = !statusText.isEmpty() && elapsed >= 0 && elapsed < STATUS_DURATION_MS;

        if (!active) {
            g.m_280509_(bannerX - 1, bannerY - 1, bannerX + bannerW + 1, bannerY + bannerH + 1, FRAME_OUTER);
            g.m_280509_(bannerX, bannerY, bannerX + bannerW, bannerY + bannerH, TRAY_BG);
            g.m_280168_().m_85836_();
            // Coordinates are divided by the 0.8 scale so that, once scaled, the text lands on the
            // intended screen position.
            g.m_280168_().m_85841_(0.8f, 0.8f, 1f);
            g.m_280653_(f_96547_, Component.m_237113_("Click coin to withdraw  •  Shift+Right-Click to deposit"),
                    Math.round((leftPos + PANEL_W / 2f) / 0.8f), Math.round((bannerY + 3.5f) / 0.8f), TEXT_MUTED);
            g.m_280168_().m_85849_();
            return;
        }

        // Fades in over the first 8% (224 ms), holds until 78% (2184 ms), then fades out over 616
        // ms. Example: elapsed 2500 gives t ≈ 0.893 and alpha ≈ 0.49.
        float t = elapsed / (float) STATUS_DURATION_MS;
        float alpha;
        if (t < 0.08f) alpha = t / 0.08f;
        else if (t > 0.78f) alpha = (1f - t) / 0.22f;
        else alpha = 1f;
        alpha = Mth.m_14036_(alpha, 0f, 1f);

        int borderA = Math.round(alpha * 200);
        int bgA = Math.round(alpha * 50);
        // Text alpha is never allowed below 8, even while the border and tint reach zero.
        int textA = Math.max(8, Math.round(alpha * 255));

        // Plain OR works because statusColor has no alpha bits left after showStatus masks them.
        int borderColor = (borderA << 24) | statusColor;
        int bgColor = (bgA << 24) | statusColor;
        int textColor = (textA << 24) | statusColor;

        // Border, then opaque tray background, then translucent tint, which leaves a one-pixel
        // colored outline.
        g.m_280509_(bannerX, bannerY, bannerX + bannerW, bannerY + bannerH, borderColor);
        g.m_280509_(bannerX + 1, bannerY + 1, bannerX + bannerW - 1, bannerY + bannerH - 1, TRAY_BG);
        g.m_280509_(bannerX + 1, bannerY + 1, bannerX + bannerW - 1, bannerY + bannerH - 1, bgColor);

        int textW = f_96547_.m_92895_(statusText);
        // The default scale is 0.9. Text wider than 266 pixels is shrunk to fit, but never below
        // 0.7. Example: textW 300 gives 266 / 300 ≈ 0.887.
        float scale = textW > bannerW - 10 ? Math.max(0.7f, Math.min(0.9f, (bannerW - 10f) / textW)) : 0.9f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Vertically centers text 8 × scale tall inside the 13-pixel banner, with both coordinates
        // divided back by the scale.
        g.m_280137_(f_96547_, statusText,
                Math.round((leftPos + PANEL_W / 2f) / scale),
                Math.round((bannerY + (bannerH - 8f * scale) / 2f) / scale),
                textColor);
        g.m_280168_().m_85849_();
    }

    /**
     * Spawns 46 gravity particles at the panel center in random directions. Speeds range from 55
     * to 200 px/s with an extra 35 px/s upward, and lifetimes from 0.55 to 1.1 s.
     */
    private void spawnIntroBurst() {
        float cx = leftPos + PANEL_W / 2f;
        float cy = topPos + panelH / 2f;
        for (int i = 0; i < 46; i++) {
            float angle = random.nextFloat() * 6.2831855f;
            float speed = 55f + random.nextFloat() * 145f;
            float vx = Mth.m_14089_(angle) * speed;
            float vy = Mth.m_14031_(angle) * speed - 35f;
            int color = GOLD_PALETTE[random.nextInt(GOLD_PALETTE.length)];
            int size = random.nextFloat() < 0.35f ? 3 : 2;
            float life = 0.55f + random.nextFloat() * 0.55f;
            particles.add(new GuiParticle(cx, cy, vx, vy, life, size, color, true));
        }
    }

    /**
     * Every third particle (i = 0, 3, 6, and so on) uses the pale palette color, and the rest use
     * baseRgb. Any alpha in baseRgb is discarded by argb. Lifetimes run from 0.35 to 0.65 s.
     */
    private void spawnClickBurst(float x, float y, int baseRgb, int count) {
        for (int i = 0; i < count; i++) {
            float angle = random.nextFloat() * 6.2831855f;
            float speed = 25f + random.nextFloat() * 70f;
            int color = (i % 3 == 0) ? 0x00FFF6CC : baseRgb;
            particles.add(new GuiParticle(x, y,
                    Mth.m_14089_(angle) * speed,
                    Mth.m_14031_(angle) * speed - 18f,
                    0.35f + random.nextFloat() * 0.30f,
                    2, color, true));
        }
    }

    /**
     * Side 0 spawns above the top edge drifting up, side 1 below the bottom drifting down, and
     * sides 2 and 3 beside the left and right edges drifting outward and up. Each starts 4 pixels
     * outside the frame, has no gravity and lives 0.9 to 2.0 s.
     */
    private void spawnAmbientBorderParticle() {
        int side = random.nextInt(4);
        float px, py, vx, vy;
        switch (side) {
            case 0 -> { px = leftPos + random.nextFloat() * PANEL_W; py = topPos - 4; vx = (random.nextFloat() - 0.5f) * 10f; vy = -(8f + random.nextFloat() * 14f); }
            case 1 -> { px = leftPos + random.nextFloat() * PANEL_W; py = topPos + panelH + 4; vx = (random.nextFloat() - 0.5f) * 10f; vy = 6f + random.nextFloat() * 10f; }
            case 2 -> { px = leftPos - 4; py = topPos + random.nextFloat() * panelH; vx = -(6f + random.nextFloat() * 12f); vy = -(5f + random.nextFloat() * 10f); }
            default -> { px = leftPos + PANEL_W + 4; py = topPos + random.nextFloat() * panelH; vx = (6f + random.nextFloat() * 12f); vy = -(5f + random.nextFloat() * 10f); }
        }
        int color = GOLD_PALETTE[random.nextInt(GOLD_PALETTE.length)];
        int size = random.nextFloat() < 0.3f ? 2 : 1;
        particles.add(new GuiParticle(px, py, vx, vy, 0.9f + random.nextFloat() * 1.1f, size, color, false));
    }

    /**
     * Spawns about 22 ambient particles per second via the accumulator. Example: dt 0.05 adds 1.1,
     * which spawns one and carries 0.1. Above 140 live particles a spawn is skipped but still
     * consumed, so it is dropped rather than deferred.
     */
    private void updateAndRenderParticles(GuiGraphics g, float dt) {
        ambientSpawnAccum += dt * 22f;
        while (ambientSpawnAccum >= 1f) {
            ambientSpawnAccum -= 1f;
            if (particles.size() < 140) spawnAmbientBorderParticle();
        }

        Iterator<GuiParticle> it = particles.iterator();
        while (it.hasNext()) {
            GuiParticle p = it.next();
            // Expired particles are removed through the iterator, which is what allows removal
            // during the loop.
            if (!p.update(dt)) { it.remove(); continue; }
            int ix = Math.round(p.x), iy = Math.round(p.y);
            g.m_280509_(ix, iy, ix + p.size, iy + p.size, p.argb());
        }
    }

    /**
     * Has three phases. Up to 0.25 it grows with an ease-out from 0.6 to 5.2; for example,
     * progress 0.125 gives t = 0.5 and scale 4.05. From 0.25 to 0.68 it pulses around 5.2. After
     * that it shrinks quadratically to 0.
     */
    private void renderTotemChestIntro(GuiGraphics g, float introProgress) {
        if (introProgress >= 1f) return;

        float cx = leftPos + PANEL_W / 2f;
        float cy = topPos + panelH / 2f;
        float scale, rotDeg;

        if (introProgress < 0.25f) {
            float t = introProgress / 0.25f;
            float easeOut = 1f - (1f - t) * (1f - t);
            scale = 0.6f + easeOut * 4.6f;
        } else if (introProgress < 0.68f) {
            float t = (introProgress - 0.25f) / 0.43f;
            scale = 5.2f + Mth.m_14031_(t * 3.1415927f) * 0.45f;
        } else {
            float t = (introProgress - 0.68f) / 0.32f;
            scale = 5.2f * (1f - t * t);
        }

        // The wobble amplitude is 14 degrees scaled by (1 - progress), so the rotation dies out as
        // the intro ends.
        rotDeg = Mth.m_14031_(introProgress * 6.2831855f * 1.5f) * 14f * (1f - introProgress);

        float flashAlpha = Mth.m_14031_(introProgress * 3.1415927f) * 0.35f;
        // The halo half-size is 11 × scale, for example 57 pixels at scale 5.2. Its alpha byte
        // comes from flashAlpha × 255.
        int haloSize = Math.round(scale * 11f);
        int haloColor = (((int) (flashAlpha * 255)) << 24) | 0xE5C158;
        g.m_280509_((int) cx - haloSize, (int) cy - haloSize, (int) cx + haloSize, (int) cy + haloSize, haloColor);

        g.m_280168_().m_85836_();
        // A z of 350 is higher than the 300 used for particles.
        g.m_280168_().m_252880_(cx, cy, 350f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotDeg));
        g.m_280168_().m_85841_(scale, scale, scale);
        // Offsetting by -8 centers the 16-pixel item on the translated origin before scaling.
        g.m_280480_(INTRO_CHEST, -8, -8);
        g.m_280168_().m_85849_();
    }

    /**
     * dt is measured in seconds from the wall clock and capped at 0.05, so a stalled frame cannot
     * fling particles. The intro progress is clamped to the range 0 to 1.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.m_137550_();
        float dt = Math.min(0.05f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        float introProgress = Mth.m_14036_((now - openStartMs) / INTRO_DURATION_MS, 0f, 1f);

        m_280273_(g);

        // The panel scale eases from 0.9 to 1.0 during the first 38% of the intro, about 247 ms.
        // It scales about the panel center through translate, scale, translate, which is skipped
        // once the scale is essentially 1.
        float panelEase = Mth.m_14036_(introProgress / 0.38f, 0f, 1f);
        float panelScale = 0.9f + 0.1f * (1f - (1f - panelEase) * (1f - panelEase));
        float cx = leftPos + PANEL_W / 2f;
        float cy = topPos + panelH / 2f;

        // Popped only after the superclass render, so the widgets receive the same intro scale as
        // the panel.
        g.m_280168_().m_85836_();
        if (panelScale < 0.999f) {
            g.m_280168_().m_252880_(cx, cy, 0f);
            g.m_280168_().m_85841_(panelScale, panelScale, 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0f);
        }

        // ════════════════════════════════════════════════════
        // FRAME
        // ════════════════════════════════════════════════════
        drawVaultFrame(g);

        // ── Header ──
        g.m_280653_(f_96547_, Component.m_237113_("VAULT ACCOUNT").m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true)),
                leftPos + PANEL_W / 2, topPos + 9, GOLD_BRIGHT);
        g.m_280653_(f_96547_, Component.m_237113_("Status: ").m_130940_(net.minecraft.ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Active").m_130940_(net.minecraft.ChatFormatting.GREEN)),
                leftPos + PANEL_W / 2, topPos + 20, TEXT_PRIMARY);

        g.m_280509_(leftPos + 10, topPos + 31, leftPos + PANEL_W - 10, topPos + 32, GOLD_DARK);

        // ── Inventory Tray ──
        g.m_280509_(leftPos + 7, trayTop - 1, leftPos + PANEL_W - 7, trayBottom + 1, FRAME_OUTER);
        g.m_280509_(leftPos + 8, trayTop, leftPos + PANEL_W - 8, trayBottom, TRAY_BG);

        // Subtle divider lines between coin groups
        for (int divY : sectionDividers) {
            g.m_280509_(leftPos + 12, divY, leftPos + PANEL_W - 12, divY + 1, GOLD_DARK);
        }

        long totalNetWorth = netWorth;
        VaultConfig.CoinDef hoveredCoin = null;
        long hoveredAmount = 0;

        for (CoinCell cell : cells) {
            VaultConfig.CoinDef def = cell.def();
            // A coin with no balance entry shows 0 and the dimmer empty color.
            long amount = balances.getOrDefault(def.id(), 0L);
            boolean hovered = cell.isHovered(mouseX, mouseY);

            // Hover overrides the alternating background, which is chosen by the global rowIndex.
            int bg = hovered ? CARD_HOVER :
                    (cell.rowIndex() % 2 == 0 ? CARD_BG : CARD_BG_ALT);
            int border = hovered ? GOLD_BRIGHT : CARD_BORDER;

            g.m_280509_(cell.x(), cell.y(), cell.x() + COL_W, cell.y() + CELL_H, border);
            g.m_280509_(cell.x() + 1, cell.y() + 1, cell.x() + COL_W - 1, cell.y() + CELL_H - 1, bg);

            net.minecraft.world.item.Item item =
                    ForgeRegistries.ITEMS.getValue(def.itemId());
            if (item != null) {
                g.m_280480_(new ItemStack(item), cell.x() + 3, cell.y() + 1);
            }

            g.m_280056_(f_96547_, def.displayName(), cell.x() + 23, cell.y() + 5,
                    def.colorRgb(), true);

            String countStr = String.valueOf(amount);
            int countW = f_96547_.m_92895_(countStr);
            // The count is right-aligned 5 pixels inside the card's right edge.
            g.m_280056_(f_96547_, countStr, cell.x() + COL_W - countW - 5, cell.y() + 5,
                    amount > 0 ? TEXT_PRIMARY : TEXT_EMPTY, true);

            if (hovered) {
                hoveredCoin = def;
                hoveredAmount = amount;
            }
        }

        // ── Net Worth Footer ──
        int netWorthY = topPos + panelH - 69;
        // A thin separator 4 pixels above the net-worth line.
        g.m_280509_(leftPos + 10, netWorthY - 4, leftPos + PANEL_W - 10, netWorthY - 3, GOLD_DARK);
        g.m_280653_(f_96547_, Component.m_237113_("Total Net Worth: ")
                        .m_130938_(s -> s.m_178520_(GOLD_MID))
                        .m_7220_(Component.m_237113_(totalNetWorth + " c")
                                .m_130938_(s -> s.m_178520_(GOLD_BRIGHT).m_131136_(true))),
                leftPos + PANEL_W / 2, netWorthY, TEXT_PRIMARY);

        // Drawn after the footer, still under the panel transform.
        renderStatusBanner(g, now);

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.8f, 0.8f, 1f);
        // Uses the same divide-by-scale placement as the usage hint.
        g.m_280653_(f_96547_,
                Component.m_237113_("*Security of digital assets is not guaranteed. Store at your own risk.*")
                        .m_130940_(net.minecraft.ChatFormatting.ITALIC),
                Math.round((leftPos + PANEL_W / 2f) / 0.8f), Math.round((topPos + panelH - 14) / 0.8f), TEXT_EMPTY);
        g.m_280168_().m_85849_();

        // Called while the panel scale is still pushed, so the buttons animate with the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        g.m_280168_().m_85849_();

        g.m_280168_().m_85836_();
        // Particles are drawn outside the panel transform, so they are not scaled, and they are
        // raised to z 300.
        g.m_280168_().m_252880_(0f, 0f, 300f);
        updateAndRenderParticles(g, dt);
        g.m_280168_().m_85849_();
        renderTotemChestIntro(g, introProgress);

        // The tooltip stays hidden until 85% of the intro, while the panel is still settling.
        if (hoveredCoin != null && introProgress >= 0.85f) {
            int tooltipColor = hoveredCoin.colorRgb();
            g.m_280666_(f_96547_,
                    List.of(
                            Component.m_237113_(hoveredCoin.displayName() + " COIN")
                                    .m_130938_(s -> s.m_178520_(tooltipColor).m_131136_(true)),
                            Component.m_237113_("Stored: " + hoveredAmount + "  |  Value: " + hoveredCoin.value() + " c")
                                    .m_130940_(net.minecraft.ChatFormatting.GRAY),
                            Component.m_237119_(),
                            Component.m_237113_("Left-Click: Withdraw 1").m_130940_(net.minecraft.ChatFormatting.GREEN),
                            Component.m_237113_("Right-Click: Withdraw 16").m_130940_(net.minecraft.ChatFormatting.YELLOW),
                            Component.m_237113_("Shift + Left-Click: Withdraw 64").m_130940_(net.minecraft.ChatFormatting.AQUA),
                            Component.m_237113_("Shift + Right-Click: Deposit all of this type").m_130940_(net.minecraft.ChatFormatting.DARK_GREEN)
                    ),
                    mouseX, mouseY);
        }
    }

    /**
     * The superclass gets the click first, so buttons take priority over cells. Left click
     * withdraws 1, or 64 with shift. Right click withdraws 16, or with shift sends DEPOSIT_COIN
     * with quantity 0. Other mouse buttons over a cell fall through to false. Clicks are accepted
     * even during the intro.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        boolean shift = Screen.m_96638_();
        for (CoinCell cell : cells) {
            if (cell.isHovered(mouseX, mouseY)) {
                VaultConfig.CoinDef def = cell.def();
                if (button == 0) {
                    int qty = shift ? 64 : 1;
                    spawnClickBurst((float) mouseX, (float) mouseY, def.colorRgb(), 10);
                    RadNetwork.sendToServer(new VaultActionC2SPacket(VaultActionC2SPacket.Action.WITHDRAW_COIN, def.id(), qty));
                    return true;
                }
                if (button == 1) {
                    spawnClickBurst((float) mouseX, (float) mouseY, def.colorRgb(), 10);
                    if (shift) {
                        RadNetwork.sendToServer(new VaultActionC2SPacket(VaultActionC2SPacket.Action.DEPOSIT_COIN, def.id(), 0));
                    } else {
                        RadNetwork.sendToServer(new VaultActionC2SPacket(VaultActionC2SPacket.Action.WITHDRAW_COIN, def.id(), 16));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An inner, non-static class so it can use the screen's f_96547_ to draw its label.
     */
    private final class SlateActionButton extends Button {
        SlateActionButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            int h = m_93694_();
            // Colors have three states: f_93623_ false, lit (f_93623_ true and m_198029_ true),
            // and otherwise.
            boolean lit = f_93623_ && m_198029_();

            int trimColor = !f_93623_ ? 0xFF2B2F3A :
                    lit ? GOLD_BRIGHT : GOLD_DARK;
            int fillColor = !f_93623_ ? TRAY_BG :
                    lit ? CARD_HOVER : CARD_BG;
            int topHighlight = !f_93623_ ? 0xFF1A1E26 :
                    lit ? FRAME_BEVEL_LIGHT : 0xFF2D3340;

            g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, trimColor);
            g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, fillColor);
            // A one-pixel highlight strip along the top edge of the fill.
            g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, topHighlight);

            int textColor = f_93623_ ? TEXT_PRIMARY : TEXT_MUTED;
            // With the 20-pixel height used here, the label's y offset is (20 - 8) / 2 = 6.
            g.m_280653_(f_96547_, m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
        }
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean m_7043_() { return false; }
}
