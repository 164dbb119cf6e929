/*
 * Static Forge handlers that tie the Sanctum to the server lifecycle. They add the wing-template
 * reload listener and apply generated overrides once the server has started. They drain
 * RevealQueue each tick, sync the codex on login and check for void rescue on a timer. On logout
 * they drop the reveal and dialogue state held for the leaving player.
 */
package com.belrozo.radcompanion.module.sanctum.event;

import com.belrozo.radcompanion.module.sanctum.SanctumApi;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.dialogue.CaretakerDialogue;
import com.belrozo.radcompanion.module.sanctum.world.RevealQueue;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

/**
 * Server-side event handlers for The Sanctum.
 *
 * <ul>
 *   <li>The void-rescue check (every 10 ticks per player) and the codex sync
 *       on login.</li>
 *   <li>The reveal queue, ticked here and cleared per player on logout.</li>
 *   <li>The reload hook for the wing templates.</li>
 * </ul>
 *
 * <p>The Caretaker's own ticking is not here: {@link
 * com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity} handles
 * presence on both sides.
 */
public final class SanctumEvents {

    private SanctumEvents() {
    }
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new WingReloadListener());
    }


    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase and does nothing while the queue is idle.
        if (event.phase != TickEvent.Phase.END || RevealQueue.isIdle()) {
            return;
        }
        try {
            RevealQueue.tick(event.getServer());
        } catch (RuntimeException e) {
            // A failed tick clears the whole queue, so one bad entry cannot make every later tick
            // throw again.
            SanctumLog.error("reveal tick failed", e);
            RevealQueue.clear();
        }
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SanctumApi.onCodexChanged(player);
        }
    }

    /**
     * Only for server players, on every tenth tick of each player's own counter, and only inside
     * the Sanctum.
     */
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.side.isClient()
                && event.player instanceof ServerPlayer player && player.f_19797_ % 10 == 0) {
            if (!SanctumTeleporter.isInSanctum(player)) return;
            // A player who falls below the configured height is rescued.
            if (player.m_20186_() < SanctumConfig.VOID_RESCUE_Y.get()) {
                SanctumApi.rescue(player);
            }
        }
    }

    public static void onServerStarted(ServerStartedEvent event) {
        // Runs once the server has fully started, separately from the reload listener registered
        // above.
        WingReloadListener.applyGeneratedOverrides(event.getServer());
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both holders drop any state kept under the leaving player's UUID.
        RevealQueue.forget(event.getEntity().m_20148_());
        CaretakerDialogue.forget(event.getEntity().m_20148_());
    }
}
