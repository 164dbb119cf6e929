/*
 * Static entry points that the rest of the module calls to check the module toggle, decide which
 * dimensions a player may enter from, push Codex progress to the client, and move players into,
 * out of, or between sanctum wings. A Codex change goes through onCodexChanged, which syncs
 * progress and then calls refresh; refresh queues reveals only when the player has a plot and is
 * already inside the sanctum. SanctumTeleporter does the actual moving, and its Result becomes an
 * actionbar notice through SanctumMessages. Most entry points catch RuntimeException and log it,
 * so a failure for one player does not abort the caller.
 */
package com.belrozo.radcompanion.module.sanctum;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.network.SanctumProgressS2CPacket;
import com.belrozo.radcompanion.module.sanctum.world.RevealQueue;
import com.belrozo.radcompanion.module.sanctum.world.SanctumProgress;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Public entry points of the sanctum module:
 *
 * <ul>
 *   <li>{@link #enabled()} — the module toggle.</li>
 *   <li>{@link #onCodexChanged(ServerPlayer)} — Codex progress changed:
 *       sync progress to the client and refresh the player's reveals.</li>
 *   <li>{@link #refresh(ServerPlayer, boolean)} — re-request all reveals
 *       while the player is inside the sanctum.</li>
 *   <li>{@link #rescue(ServerPlayer)} — move a stuck player out of the void:
 *       into their plot, or out of the sanctum if they have none.</li>
 * </ul>
 */
public final class SanctumApi {

    /** Wing id of the central hub. */
    public static final String HUB_ID = "archive";

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private SanctumApi() {}

    /** Module toggle — callers bail out when false. */
    public static boolean enabled() {
        // The toggle is looked up on every call and is not cached here.
        return ModulesConfig.isEnabled(SanctumModule.ID);
    }

    /** Actionbar notice: module is turned off in the config. */
    public static void reportModuleDisabled(ServerPlayer player) {
        SanctumMessages.actionbar(player, "module_disabled", ChatFormatting.RED);
    }

    /**
     * Is entering the sanctum from this source dimension allowed?
     * The deny list always wins; an empty allow list means "all but the deny list".
     */
    public static boolean dimensionAllowed(String dimensionId) {
        // Example: with a deny list of [a] and an empty allow list, "b" passes and "a" fails; with
        // an allow list of [b], "c" fails as well; ids are compared as exact strings.
        if (SanctumConfig.SIGIL_BLOCK_FROM.get().contains(dimensionId)) return false;
        List<? extends String> allow = SanctumConfig.SIGIL_ALLOW_FROM.get();
        return allow.isEmpty() || allow.contains(dimensionId);
    }

    /**
     * Codex progress changed. Syncs progress to the client, then refreshes
     * the player's reveals.
     */
    public static void onCodexChanged(ServerPlayer player) {
        // A disabled module makes this a silent no-op: nothing is synced and nothing is refreshed.
        if (!enabled()) return;
        try {
            // progress first, so the refresh runs against the synced state
            syncProgress(player);
            // createPlot is false, so a Codex change never creates a plot for a player who lacks
            // one.
            refresh(player, false);
        } catch (RuntimeException e) {
            // The exception is logged and swallowed, so onCodexChangedForAll carries on with the
            // remaining players.
            SanctumLog.error("onCodexChanged failed for " + player.m_36316_().getName(), e);
        }
    }

    /** Push the server-computed progress to the player's client. */
    public static void syncProgress(ServerPlayer player) {
        if (!enabled()) return;
        try {
            // Progress is recomputed on the server on every call and sent as one packet to this
            // player only.
            RadNetwork.sendTo(player, SanctumProgressS2CPacket.of(SanctumProgress.compute(player)));
        } catch (RuntimeException e) {
            SanctumLog.error("progress sync failed for " + player.m_36316_().getName(), e);
        }
    }

    /** Re-assess every online player. */
    public static void onCodexChangedForAll(MinecraftServer server) {
        if (!enabled()) return;
        // Each player gets their own enabled check and try/catch inside onCodexChanged, so one
        // failure does not stop the loop.
        for (ServerPlayer player : server.m_6846_().m_11314_()) onCodexChanged(player);
    }

    /**
     * Re-request all reveals for the player while they are inside the sanctum.
     * Does nothing without a plot; {@code createPlot} creates one if missing.
     */
    public static void refresh(ServerPlayer player, boolean createPlot) {
        // No enabled() check and no try/catch here; onCodexChanged provides both, and other
        // callers must supply them.
        SanctumSavedData data = SanctumSavedData.get(player.f_8924_);
        // Only the createPlot path can add a plot; otherwise a player without a plot returns below
        // with nothing queued.
        PlotData plot = createPlot ? data.getOrCreatePlot(player.m_20148_()) : data.getPlot(player.m_20148_());
        if (plot == null) return;
        // A player who has a plot but is outside the sanctum gets nothing queued by this call.
        if (SanctumTeleporter.isInSanctum(player)) {
            RevealQueue.requestAll(player.m_20148_());
        }
    }

    /**
     * Pull a stuck player to safety: into their own plot if they have one,
     * otherwise out of the sanctum.
     */
    public static void rescue(ServerPlayer player) {
        // Rescue skips the enabled() check, so it still runs while the module is off.
        try {
            SanctumSavedData data = SanctumSavedData.get(player.f_8924_);
            // The plot lookup chooses the direction: with no plot the player leaves the sanctum;
            // with a plot they enter it with a null wing, the same call that enterOwnPlot makes.
            SanctumTeleporter.Result result = data.getPlot(player.m_20148_()) == null
                    ? SanctumTeleporter.leave(player)
                    : SanctumTeleporter.enter(player, player.m_20148_(), null);
            // Any result other than OK is silent: no notice and no log line.
            if (result == SanctumTeleporter.Result.OK) {
                SanctumMessages.actionbar(player, "rescued", ChatFormatting.GOLD);
                SanctumLog.debug("rescued {} from the void", player.m_36316_().getName());
            }
        } catch (RuntimeException e) {
            SanctumLog.error("rescue failed for " + player.m_36316_().getName(), e);
        }
    }

    /** Teleport the player into their own plot. */
    public static SanctumTeleporter.Result enterOwnPlot(ServerPlayer player) {
        // No module gate, no dimension gate and no notice; the caller must inspect the returned
        // Result.
        return SanctumTeleporter.enter(player, player.m_20148_(), null);
    }

    /**
     * Enter the player's sanctum at the given wing. A null/blank id routes to
     * the {@link #HUB_ID hub}; an unknown id routes to the hub and says why.
     * Checks the module gate and, from outside the sanctum, the dimension gate.
     */
    public static void enterWing(ServerPlayer player, String wingId) {
        if (!enabled()) {
            reportModuleDisabled(player);
            return;
        }
        try {
            // The dimension gate applies only from outside, so moving between wings inside the
            // sanctum is never blocked by the allow and deny lists.
            if (!SanctumTeleporter.isInSanctum(player)
                    && !dimensionAllowed(player.m_9236_().m_46472_().m_135782_().toString())) {
                SanctumMessages.actionbar(player, "blocked_here", ChatFormatting.RED);
                return;
            }
            // an unknown wing id falls back to the hub and tells the player
            WingReloadListener.Wing hub = WingReloadListener.hub();
            // Example: "x" with no matching wing gives target null, key "wing_unknown" and dest
            // hub; null or blank gives target null, key null and dest hub; a known id gives dest
            // that wing.
            WingReloadListener.Wing target = wingId != null && !wingId.isBlank() ? WingReloadListener.get(wingId) : null;
            String unknownWingKey = wingId != null && !wingId.isBlank() && target == null
                    ? "wing_unknown" : null;
            // If hub() yields null, dest is null, and the success notice below falls back to
            // naming HUB_ID.
            WingReloadListener.Wing dest = unknownWingKey != null || target == null ? hub : target;

            SanctumTeleporter.Result result = SanctumTeleporter.enter(player, player.m_20148_(), dest);
            switch (result) {
                case OK -> {
                    // On success, the unknown-wing notice replaces the "entering" notice; a failed
                    // teleport shows only its failure notice.
                    if (unknownWingKey != null) {
                        SanctumMessages.actionbar(player, unknownWingKey, ChatFormatting.YELLOW);
                    } else {
                        SanctumMessages.actionbar(player, "entering_wing",
                                ChatFormatting.GOLD, SanctumMessages.wingName(dest == null ? HUB_ID : dest.def().id()));
                    }
                }
                case MOUNTED -> SanctumMessages.actionbar(player, "dismount_first", ChatFormatting.RED);
                case NO_DIMENSION -> SanctumMessages.actionbar(player, "no_dimension", ChatFormatting.RED);
                case NOT_IN_SANCTUM -> SanctumMessages.actionbar(player, "not_in_sanctum", ChatFormatting.RED);
                // Every other result shows no notice.
                default -> {
                }
            }
        } catch (RuntimeException e) {
            SanctumLog.error("enterWing(" + wingId + ") failed for " + player.m_36316_().getName(), e);
            // Unlike the other entry points, a failure here is also reported to the player.
            SanctumMessages.actionbar(player, "error", ChatFormatting.RED);
        }
    }

}
