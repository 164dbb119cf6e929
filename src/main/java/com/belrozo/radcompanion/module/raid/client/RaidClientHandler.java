/*
 * Applies a server sync on the client. It first stores the snapshot in RaidClientState so the HUD
 * always draws the newest data. It then acts on the mode: TOGGLE_HUD flips visibility and reports
 * it, OPEN_SUMMARY opens the last run summary or explains there is none, and the other modes
 * refresh an open RaidScreen or open one for OPEN_SCREEN.
 */
package com.belrozo.radcompanion.module.raid.client;

import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;
import com.belrozo.radcompanion.module.raid.network.RaidSyncS2CPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handling of a {@link RaidSyncS2CPacket}: caches the snapshot and
 * then toggles the HUD, opens the run summary, refreshes an open raid screen,
 * or opens the raid screen, depending on the sync mode.
 */
@OnlyIn(Dist.CLIENT)
public final class RaidClientHandler {

    private RaidClientHandler() {
    }

    public static void handleSync(RaidSnapshot snapshot, RaidSyncS2CPacket.SyncMode mode) {
        // Caching happens before any mode branch, so even toggle and summary packets refresh the
        // HUD's data and restart its client-side timers.
        RaidClientState.update(snapshot);
        Minecraft mc = Minecraft.m_91087_();
        if (mode == RaidSyncS2CPacket.SyncMode.TOGGLE_HUD) {
            boolean nowVisible = RaidClientState.toggleHudVisible();
            // Visibility is flipped even when f_91074_ is null; only the ON/OFF message is
            // skipped.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("Raid HUD: ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(nowVisible ? "ON" : "OFF")
                                .m_130944_(nowVisible ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD)), true);
            }
            return;
        }
        if (mode == RaidSyncS2CPacket.SyncMode.OPEN_SUMMARY) {
            // Open the last completed run summary, if there is one.
            if (snapshot.lastSummary() != null) {
                mc.m_91152_(new RaidSummaryScreen(snapshot.lastSummary()));
            } else if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("No completed raid summary available yet.")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Any other mode refreshes an already open RaidScreen in place. A new screen is opened
        // only for OPEN_SCREEN, so UPDATE never opens one.
        if (mc.f_91080_ instanceof RaidScreen existing) {
            existing.updateSnapshot(snapshot);
        } else if (mode == RaidSyncS2CPacket.SyncMode.OPEN_SCREEN) {
            mc.m_91152_(new RaidScreen(snapshot));
        }
    }
}
