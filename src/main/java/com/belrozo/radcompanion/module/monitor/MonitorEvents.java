/*
 * Pushes monitor snapshots from the server to the players who opted in, and ticks the watchdog.
 * Clients join or leave through setSubscribed, and a new subscriber gets one snapshot immediately.
 * After that, onServerTick sends a snapshot to every online subscriber each time the throttle
 * counter reaches the configured interval. The subscriber set and the counter are static, so
 * clearState must run when the server stops or they carry over to the next server in the same JVM.
 * Logout and the lazy lookup in the tick loop both evict players who have left.
 */
package com.belrozo.radcompanion.module.monitor;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.monitor.config.MonitorConfig;
import com.belrozo.radcompanion.module.monitor.data.MonitorSampler;
import com.belrozo.radcompanion.module.monitor.data.MonitorSnapshot;
import com.belrozo.radcompanion.module.monitor.data.MonitorWatchdog;
import com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Server-side telemetry pump for the Developer Monitor.
 *
 * <ul>
 *   <li>Holds the subscriber set (players who currently have the overlay open).</li>
 *   <li>Drives the {@link MonitorWatchdog} on both phases of every server tick.</li>
 *   <li>Every {@code SYNC_INTERVAL_TICKS}, pushes a fresh {@link MonitorSnapshot}
 *       to each subscriber via {@link MonitorSyncS2CPacket}; nothing is sampled
 *       while there are no subscribers.</li>
 * </ul>
 */
public final class MonitorEvents {

    /** UUIDs of players currently watching the overlay. Drives sync auto-pause. */
    private static final Set<UUID> SUBSCRIBERS = ConcurrentHashMap.newKeySet();

    /**
     * Counts END ticks since the last sync. It advances only while at least one player is
     * subscribed, so an empty set freezes it rather than letting it run ahead.
     */
    private static int tickCounter = 0;

    private MonitorEvents() {
    }

    /** Number of subscribed players. Public so {@code /rad doctor} can display it. */
    public static int subscriberCount() {
        return SUBSCRIBERS.size();
    }

    /** Adds or removes a player from the subscriber set; a new subscriber gets a snapshot right away. */
    public static void setSubscribed(ServerPlayer player, boolean subscribed) {
        if (subscribed) {
            // Adding a UUID that is already present leaves the set unchanged, but the snapshot
            // below is still sent again.
            SUBSCRIBERS.add(player.m_20148_());
            // Sending right away means a newly opened overlay doesn't sit empty for up to a full
            // sync interval.
            pushSnapshot(player, com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket.SyncAction.UPDATE);
        } else {
            SUBSCRIBERS.remove(player.m_20148_());
        }
    }

    /** Captures a fresh snapshot for {@code player} and ships it. */
    public static void pushSnapshot(ServerPlayer player,
                                   com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket.SyncAction action) {
        var snap = MonitorSampler.sampleFor(player);
        RadNetwork.sendTo(player,
                new com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket(snap, action));
    }

    /**
     * Server-tick handler. START marks the tick start for the watchdog; END runs
     * the watchdog check and the throttled snapshot sync.
     */
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            MonitorWatchdog.onTickStart();
            return;
        }
        // Any phase other than START or END is ignored.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();

        // Watchdog runs every tick, even with no subscribers.
        MonitorWatchdog.onTickEnd(server);

        if (SUBSCRIBERS.isEmpty()) return;

        int interval = MonitorConfig.SYNC_INTERVAL_TICKS.get();
        tickCounter++;
        // Example: with an interval of 20, the counter reaches 20 on the twentieth subscribed END
        // tick, resets, and a push follows. An interval of 1 or less pushes on every tick.
        if (tickCounter < interval) return;
        tickCounter = 0;

        // The concurrent set tolerates removal while it is being iterated.
        for (UUID id : SUBSCRIBERS) {
            // The lookup is by UUID, so a player who reconnected is found again and keeps
            // receiving updates without subscribing again.
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) {
                // Player is no longer online; evict lazily.
                SUBSCRIBERS.remove(id);
                continue;
            }
            pushSnapshot(p,
                    com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket.SyncAction.UPDATE);
        }
    }

    /** Drops the subscriber set and resets the sampler and watchdog. Called on server stop. */
    public static void clearState() {
        // Clears the counter too, so the first sync on the next server waits a full interval.
        SUBSCRIBERS.clear();
        tickCounter = 0;
        MonitorSampler.clearState();
        MonitorWatchdog.clearState();
    }

    /** Removes a disconnecting player from the subscriber set without forcing a re-sync. */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Only the set entry is removed, and nothing is sent to the departing player.
            SUBSCRIBERS.remove(sp.m_20148_());
        }
    }
}
