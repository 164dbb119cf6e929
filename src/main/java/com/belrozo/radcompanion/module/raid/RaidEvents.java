/*
 * Routes Forge player events into the shared state in RaidManager. On command registration it adds
 * the top-level raid command. On clone it copies persisted raid data to the new entity. On
 * dimension change and login it pushes an UPDATE sync, queueing an exit summary first when the
 * player leaves the dungeon dimension. Each server player's end-of-tick handles pending exit
 * summaries and a throttled HUD sync. Logout hands the player to RaidManager for cleanup.
 */
package com.belrozo.radcompanion.module.raid;

import com.belrozo.radcompanion.module.raid.command.RaidSubcommand;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.data.RaidManager;
import com.belrozo.radcompanion.module.raid.network.RaidSyncS2CPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Game event handlers for the Raid module. They are registered on
 * {@code MinecraftForge.EVENT_BUS} by {@link RaidModule#onEnable()}.
 */
public final class RaidEvents {

    private RaidEvents() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(RaidSubcommand.build("raid"));
    }

    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Carry persisted raid state over to the new player entity.
        RaidManager.copyPersistentData(event.getOriginal().getPersistentData(), event.getEntity().getPersistentData());
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Queue a summary when leaving the dungeon dimension.
        String fromDim = event.getFrom().m_135782_().toString();
        // The string form of the dimension the player left must match the configured
        // DUNGEON_DIMENSION text exactly; any difference in spelling or form means no summary is
        // queued.
        if (fromDim.equals(RaidConfig.DUNGEON_DIMENSION.get())) {
            RaidManager.queueExitSummary(player);
        }
        // The sync runs on every dimension change, in either direction, after any summary has been
        // queued.
        RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.UPDATE);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.UPDATE);
            RaidManager.fireRunsCounter(player);
        }
    }

    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler receives both phases each tick, so filtering to END makes the work run once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // This global check is a cheap guard, so per-player summary processing only runs while
        // some exit is pending.
        if (RaidManager.hasPendingExits()) {
            RaidManager.tickPendingExitSummary(player);
        }

        // Sync less often while the HUD is inactive and the player is outside the dungeon.
        int interval = Math.max(1, RaidConfig.HUD_SYNC_INTERVAL_TICKS.get());
        // Math.max(1, ...) on the interval above keeps a zero or negative config value from
        // causing a modulo by zero below.
        boolean hot = RaidManager.isHudActive(player.m_20148_()) || RaidManager.isDungeonDimension(player);
        if (!hot) {
            // For example, a configured interval of 20 becomes 100 when the player is outside the
            // dungeon with the HUD inactive, so syncs run only when f_19797_ is a multiple of 100.
            interval *= 5;
        }
        if (player.f_19797_ % interval != 0) {
            return;
        }
        RaidManager.tickHudSync(player);
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RaidManager.onPlayerLogout(player);
        }
    }
}
