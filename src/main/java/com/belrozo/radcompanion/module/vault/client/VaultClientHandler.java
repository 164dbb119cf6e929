/*
 * Applies vault data pushed from the server to the client's vault screen: an open VaultScreen is
 * refreshed in place, otherwise a new one is built and shown only when openScreen is set.
 */
package com.belrozo.radcompanion.module.vault.client;

import com.belrozo.radcompanion.module.vault.config.VaultConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handler for vault data sync from server.
 */
@OnlyIn(Dist.CLIENT)
public final class VaultClientHandler {

    private VaultClientHandler() {}

    public static void handleSync(List<VaultConfig.CoinDef> coins, Map<String, Long> balances,
                                  boolean openScreen, String statusMessage, int statusColor) {
        Minecraft mc = Minecraft.m_91087_();

        // Update existing screen if open
        if (mc.f_91080_ instanceof VaultScreen existing) {
            // An open vault screen is updated even when openScreen is false, so later syncs
            // refresh what is already on display.
            existing.updateBalances(coins, balances, statusMessage, statusColor);
        // Open new screen
        } else if (openScreen) {
            VaultScreen screen = new VaultScreen(coins, balances);
            // A null or empty status means nothing to show, so the new screen starts without a
            // status line.
            if (statusMessage != null && !statusMessage.isEmpty()) {
                screen.showStatus(statusMessage, statusColor);
            }
            mc.m_91152_(screen);
        }
    }
}
