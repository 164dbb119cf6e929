/*
 * Draws the raid HUD card from the cached snapshot. It first checks the module, config and
 * visibility flags and requires an active snapshot. It then measures every row to size the card
 * within fixed bounds and places it by the configured anchor, offsets and scale. Finally it draws
 * the header, stat rows and any event countdowns top to bottom with a running cursor. Timers add
 * the seconds since the last sync, so they keep moving between packets.
 */
package com.belrozo.radcompanion.module.raid.client;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.module.raid.RaidModule;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The raid HUD panel. Event timers advance client-side between server syncs.
 * Nothing renders unless the raid module and the HUD are enabled and the
 * latest snapshot marks the HUD as active.
 */
@OnlyIn(Dist.CLIENT)
public final class RaidHudOverlay {

    /**
     * These are ARGB colours; DIVIDER_GOLD is the same RGB as BORDER_GOLD at lower alpha, and
     * BORDER_GOLD is also the "RAID" text colour.
     */
    private static final int BORDER_GOLD = 0xFFD3AF37;
    private static final int DIVIDER_GOLD = 0x88D3AF37;
    private static final int BG_DARK = 0xCC181A1F;

    // Panel geometry (unscaled layout units; the GUI scales the whole panel).
    private static final int MIN_WIDTH = 164;
    /**
     * Content wider than this does not widen the card; only event names are clipped to fit, so
     * other long rows can run past the edge.
     */
    private static final int MAX_WIDTH = 228;
    private static final int PAD_X = 7;
    private static final int PAD_Y = 6;
    private static final int LINE_H = 11;

    private RaidHudOverlay() {
    }

    /**
     * All early returns come before the card is positioned and scaled below, so every path that
     * reaches the pose calls also reaches the matching call at the end.
     */
    public static final IGuiOverlay HUD = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
        if (!ModulesConfig.isEnabled(RaidModule.ID)) {
            return;
        }
        if (!RaidConfig.HUD_ENABLED.get() || !RaidClientState.isHudVisible()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) {
            return;
        }

        RaidSnapshot snapshot = RaidClientState.getLatest();
        if (snapshot == null || !snapshot.isHudActive()) {
            return;
        }

        Font font = mc.f_91062_;

        // With 12 seconds since the sync, a run time of 100 shows as 112, and an event with 40
        // seconds remaining shows 28.
        int elapsed = RaidClientState.elapsedSecondsSinceSync();   // client-side timer advance
        List<RaidSnapshot.ActiveEvent> events = snapshot.activeEvents();
        String stageText = snapshot.stage();

        String biomeText = "Biome: " + snapshot.biome();
        String timeStr = RaidSnapshot.formatTimer(snapshot.runElapsedSeconds() + elapsed);
        String diffText = "Difficulty: " + snapshot.difficultyLevel();
        String rankText = "Rank " + snapshot.rank();
        String runStatsText = "Kills: " + snapshot.runKills() + "  •  Est: " + snapshot.estimatedTokens() + "c";

        // Dynamic width: grow to fit the widest row, clamped to a sane range.
        int contentW = Math.max(font.m_92895_("RAID") + 16 + font.m_92895_(stageText),
                Math.max(font.m_92895_(biomeText) + 10 + font.m_92895_(timeStr),
                        Math.max(font.m_92895_(diffText) + 12 + font.m_92895_(rankText),
                                font.m_92895_(runStatsText))));
        // Event rows are measured with the same zero-clamped remaining time that is drawn later,
        // so the timer text width matches.
        for (RaidSnapshot.ActiveEvent ev : events) {
            int rem = Math.max(0, ev.remainingSeconds() - elapsed);
            int rowW = font.m_92895_(ev.name()) + 14 + font.m_92895_(RaidSnapshot.formatTimer(rem));
            contentW = Math.max(contentW, rowW);
        }
        // The card adds 14 for padding plus 4. For example, content 120 gives 138, raised to 164;
        // content 250 gives 268, capped at 228.
        int panelW = Math.min(MAX_WIDTH, Math.max(MIN_WIDTH, contentW + PAD_X * 2 + 4));
        // The base 60 covers the header and three stat rows. Events add 16 for the divider and
        // title plus LINE_H per event, so two events give 60 + 16 + 22 = 98.
        int panelH = 60;
        if (!events.isEmpty()) {
            panelH += 16 + events.size() * LINE_H;
        }

        // Anchored + scaled placement (config-space screen → render-space coords).
        float scale = RaidConfig.HUD_SCALE.get().floatValue();
        // The scaled size is used only to anchor the card; drawing below uses unscaled units.
        float scaledW = panelW * scale;
        float scaledH = panelH * scale;
        int offsetX = RaidConfig.HUD_OFFSET_X.get();
        int offsetY = RaidConfig.HUD_OFFSET_Y.get();
        // Matching ignores case. Any value other than TOP_LEFT or MID_RIGHT falls to TOP_RIGHT,
        // where offsetX measures inward from the right edge.
        String anchor = RaidConfig.HUD_ANCHOR.get().toUpperCase();
        float screenX;
        float screenY;
        if ("TOP_LEFT".equals(anchor)) {
            screenX = offsetX;
            screenY = offsetY;
        } else if ("MID_RIGHT".equals(anchor)) {
            screenX = screenWidth - scaledW - offsetX;
            // For example, screenHeight 240 and scaledH 98 give (240 - 98) / 2 = 71 before offsetY
            // is added.
            screenY = (screenHeight - scaledH) / 2f + offsetY;
        } else { // TOP_RIGHT (default)
            screenX = screenWidth - scaledW - offsetX;
            screenY = offsetY;
        }

        // After these three calls, which use screenX, screenY and scale, all drawing uses
        // card-local coordinates from 0,0 to panelW, panelH.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(screenX, screenY, 0f);
        graphics.m_280168_().m_85841_(scale, scale, 1f);

        // Card chrome (drawn in scaled-local coords).
        graphics.m_280509_(-1, -1, panelW + 1, panelH + 1, 0x993A414D);
        graphics.m_280509_(0, 0, panelW, panelH, BG_DARK);
        // Draws a 2-unit gold strip on the left edge; innerLeft adds 2 to PAD_X to clear it.
        graphics.m_280509_(0, 0, 2, panelH, BORDER_GOLD);

        int cursorY = PAD_Y;
        int innerLeft = PAD_X + 2;
        // Right-aligned items are drawn at innerRight minus their measured width.
        int innerRight = panelW - PAD_X;

        // ---- Header: gold "RAID" label + cyan stage badge ----
        graphics.m_280614_(font, Component.m_237113_("RAID")
                .m_130938_(s -> s.m_178520_(BORDER_GOLD).m_131136_(true)),
                innerLeft, cursorY, BORDER_GOLD, true);
        int stageW = font.m_92895_(stageText);
        graphics.m_280614_(font, Component.m_237113_(stageText)
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD),
                innerRight - stageW, cursorY, 0x0055FFFF, true);
        cursorY += LINE_H;

        // ---- Biome / timer, then difficulty / rank ----
        graphics.m_280614_(font, Component.m_237113_("Biome: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(snapshot.biome()).m_130940_(ChatFormatting.WHITE)),
                innerLeft, cursorY, 0xFFFFFF, true);
        graphics.m_280056_(font, timeStr,
                innerRight - font.m_92895_(timeStr), cursorY, 0xAAAAAA, true);
        cursorY += LINE_H;

        graphics.m_280614_(font, Component.m_237113_("Difficulty: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(snapshot.difficultyLevel())).m_130940_(ChatFormatting.GOLD)),
                innerLeft, cursorY, 0xFFFFFF, true);
        graphics.m_280614_(font, Component.m_237113_(rankText).m_130940_(ChatFormatting.YELLOW),
                innerRight - font.m_92895_(rankText), cursorY, 0xFFFF55, true);
        cursorY += LINE_H;

        // ---- Run stats ----
        graphics.m_280614_(font, Component.m_237113_("Kills: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(String.valueOf(snapshot.runKills())).m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("  •  Est: ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(snapshot.estimatedTokens() + "c").m_130940_(ChatFormatting.YELLOW)),
                innerLeft, cursorY, 0xFFFFFF, true);
        // The extra 3 units separate the stats from the event divider. Without events they are
        // trailing space inside the fixed height.
        cursorY += LINE_H + 3;

        // ---- Active world-event countdowns (names + timers only) ----
        if (!events.isEmpty()) {
            graphics.m_280509_(innerLeft, cursorY, innerRight, cursorY + 1, DIVIDER_GOLD);
            cursorY += 4;
            graphics.m_280614_(font, Component.m_237113_("ACTIVE EVENTS").m_130940_(ChatFormatting.GOLD),
                    innerLeft, cursorY, 0xFFAA00, true);
            cursorY += LINE_H;
            for (RaidSnapshot.ActiveEvent ev : events) {
                int rem = Math.max(0, ev.remainingSeconds() - elapsed);
                String timerStr = RaidSnapshot.formatTimer(rem);
                int timerW = font.m_92895_(timerStr);
                // The timer turns red once 15 seconds or fewer remain, including events already at
                // zero.
                int timerColor = rem <= 15 ? 0xFF5555 : 0xFFFF55;
                // colored bullet pip
                int dotColor = 0xFF000000 | (ev.colorRgb() & 0xFFFFFF);
                graphics.m_280509_(innerLeft, cursorY + 2, innerLeft + 3, cursorY + 6, dotColor);
                // event name (clipped so it never collides with the timer)
                int maxNameW = innerRight - timerW - 6 - (innerLeft + 6);
                // The 16-unit floor keeps part of the name visible even when the timer leaves less
                // room.
                String clipped = font.m_92834_(ev.name(), Math.max(16, maxNameW));
                graphics.m_280056_(font, clipped, innerLeft + 6, cursorY, 0xE6E6E6, true);
                graphics.m_280056_(font, timerStr, innerRight - timerW, cursorY, timerColor, true);
                cursorY += LINE_H;
            }
        }

        // This balances the pose calls made before drawing, restoring the transform for overlays
        // drawn afterwards.
        graphics.m_280168_().m_85849_();
    };
}
