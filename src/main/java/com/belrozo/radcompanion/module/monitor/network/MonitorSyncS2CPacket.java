/*
 * Serializes a full MonitorSnapshot and a SyncAction into one buffer and rebuilds both on the
 * receiving client. The wire layout is fixed by position: the action, three doubles and five ints
 * of headline metrics, then length-prefixed lists of dimensions, entity hotspots, block-entity
 * hotspots, mod loads and module names. After these comes a flag, followed by the admin block only
 * when the flag is set. encode and decode must change together field for field, since the stream
 * carries no markers between values. handle forwards the rebuilt snapshot to MonitorClientHandler
 * only on the client distribution.
 */
package com.belrozo.radcompanion.module.monitor.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.monitor.client.MonitorClientHandler;
import com.belrozo.radcompanion.module.monitor.data.MonitorSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client push of the live telemetry snapshot together with a sync
 * action (update, open screen, copy report). Routed to
 * {@link MonitorClientHandler} on the physical client.
 */
public record MonitorSyncS2CPacket(MonitorSnapshot snapshot, SyncAction action) implements RadPacket {

    public enum SyncAction {
        UPDATE,
        OPEN_SCREEN,
        COPY_REPORT
    }

    // ─── Decode ──────────────────────────────────────────────────────────────

    public static MonitorSyncS2CPacket decode(FriendlyByteBuf buf) {
        // The action comes first, mirroring the first write in encode.
        SyncAction action = buf.m_130066_(SyncAction.class);

        double meanMspt = buf.readDouble();
        double p95Mspt = buf.readDouble();
        double tps = buf.readDouble();
        // These five ints fill serverTickSpikes, totalLoadedChunks, nearbyEntitiesTotal,
        // nearbyHostiles and nearbyBlockEntitiesTotal, in that order.
        int tickSpikes = buf.m_130242_();
        int totalChunks = buf.m_130242_();
        int nearbyEntities = buf.m_130242_();
        int nearbyHostiles = buf.m_130242_();
        int nearbyBe = buf.m_130242_();

        // Each list length goes through BoundedBuf.readCount with a limit of 4096 before it sizes
        // the ArrayList and drives the loop; the label names the count in that call.
        int dimCount = BoundedBuf.readCount(buf, 4096, "dimCount");
        List<MonitorSnapshot.DimensionMetric> dims = new ArrayList<>(dimCount);
        for (int i = 0; i < dimCount; i++) {
            // Arguments follow encode: dimension id of up to 128 chars, then entity, hostile,
            // player, loaded-chunk and forced-chunk counts; left-to-right argument evaluation
            // keeps the reads in that order.
            dims.add(new MonitorSnapshot.DimensionMetric(
                    buf.m_130136_(128),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_()
            ));
        }

        // Entity hotspots are read before block-entity hotspots, matching the order of the two
        // writeHotspots calls.
        List<MonitorSnapshot.HotspotEntry> topEntities = readHotspots(buf);
        List<MonitorSnapshot.HotspotEntry> topBe = readHotspots(buf);

        int modLoadCount = BoundedBuf.readCount(buf, 4096, "modLoadCount");
        List<MonitorSnapshot.ModLoadEntry> modLoads = new ArrayList<>(modLoadCount);
        for (int i = 0; i < modLoadCount; i++) {
            // Mod id of up to 64 chars, then entity and block-entity counts.
            modLoads.add(new MonitorSnapshot.ModLoadEntry(
                    buf.m_130136_(64),
                    buf.m_130242_(), buf.m_130242_()
            ));
        }

        int modCount = BoundedBuf.readCount(buf, 4096, "modCount");
        List<String> modules = new ArrayList<>(modCount);
        for (int i = 0; i < modCount; i++) modules.add(buf.m_130136_(64));

        boolean hasAdmin = buf.readBoolean();
        // Without the flag the admin block is absent from the stream, and the snapshot gets
        // AdminTelemetry.empty() instead.
        MonitorSnapshot.AdminTelemetry admin = MonitorSnapshot.AdminTelemetry.empty();
        if (hasAdmin) {
            int tHostiles = buf.m_130242_();
            int tItems = buf.m_130242_();
            int tProj = buf.m_130242_();
            int tVillagers = buf.m_130242_();
            int tFalling = buf.m_130242_();
            int tForced = buf.m_130242_();
            int sPlayers = buf.m_130242_();
            int sChunks = buf.m_130242_();
            // Nine admin totals, read in the order encode writes them, from totalHostiles to
            // activeRaiders.
            int raiders = buf.m_130242_();

            int hcCount = BoundedBuf.readCount(buf, 4096, "hcCount");
            List<MonitorSnapshot.HotChunkEntry> hotChunks = new ArrayList<>(hcCount);
            for (int i = 0; i < hcCount; i++) {
                hotChunks.add(new MonitorSnapshot.HotChunkEntry(
                        buf.m_130136_(128),
                        buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_()
                ));
            }

            int pCount = BoundedBuf.readCount(buf, 4096, "pCount");
            List<MonitorSnapshot.PlayerLoadEntry> players = new ArrayList<>(pCount);
            for (int i = 0; i < pCount; i++) {
                // Entry order: player name (64), dimension id (128), ping, local entities, in-raid
                // flag, raid rank, active raid event (64), vaulted coins.
                players.add(new MonitorSnapshot.PlayerLoadEntry(
                        buf.m_130136_(64),
                        buf.m_130136_(128),
                        buf.m_130242_(), buf.m_130242_(),
                        buf.readBoolean(), buf.m_130242_(),
                        buf.m_130136_(64),
                        buf.m_130242_()
                ));
            }

            int stCount = BoundedBuf.readCount(buf, 4096, "stCount");
            List<MonitorSnapshot.SlowTickEntry> slowTicks = new ArrayList<>(stCount);
            for (int i = 0; i < stCount; i++) {
                // Time label of up to 16 chars (the watchdog's HH:mm:ss labels use 8), then
                // duration and TPS as doubles.
                slowTicks.add(new MonitorSnapshot.SlowTickEntry(buf.m_130136_(16), buf.readDouble(), buf.readDouble()));
            }

            admin = new MonitorSnapshot.AdminTelemetry(tHostiles, tItems, tProj, tVillagers, tFalling, tForced,
                    sPlayers, sChunks, raiders, hotChunks, players, slowTicks);
        }

        // hasAdmin is stored beside admin, so a snapshot built without admin data keeps that flag
        // false.
        MonitorSnapshot snap = new MonitorSnapshot(
                meanMspt, p95Mspt, tps, tickSpikes,
                totalChunks, nearbyEntities, nearbyHostiles, nearbyBe,
                dims, topEntities, topBe, modLoads, modules, hasAdmin, admin
        );
        return new MonitorSyncS2CPacket(snap, action);
    }

    // ─── Encode ──────────────────────────────────────────────────────────────

    @Override
    public void encode(FriendlyByteBuf buf) {
        // Every write below has a matching read in decode at the same position.
        buf.m_130068_(this.action);

        buf.writeDouble(this.snapshot.meanMspt());
        buf.writeDouble(this.snapshot.p95Mspt());
        buf.writeDouble(this.snapshot.tps());
        buf.m_130130_(this.snapshot.serverTickSpikes());
        buf.m_130130_(this.snapshot.totalLoadedChunks());
        buf.m_130130_(this.snapshot.nearbyEntitiesTotal());
        buf.m_130130_(this.snapshot.nearbyHostiles());
        buf.m_130130_(this.snapshot.nearbyBlockEntitiesTotal());

        // Each length written here is read back through BoundedBuf.readCount with a 4096 limit.
        buf.m_130130_(this.snapshot.dimensions().size());
        for (MonitorSnapshot.DimensionMetric dim : this.snapshot.dimensions()) {
            // 128 is the string length cap; decode reads with the same cap.
            buf.m_130072_(dim.dimensionId(), 128);
            buf.m_130130_(dim.entityCount());
            buf.m_130130_(dim.hostileCount());
            buf.m_130130_(dim.playerCount());
            buf.m_130130_(dim.loadedChunks());
            buf.m_130130_(dim.forcedChunks());
        }

        writeHotspots(buf, this.snapshot.topEntities());
        writeHotspots(buf, this.snapshot.topBlockEntities());

        buf.m_130130_(this.snapshot.modLoads().size());
        for (MonitorSnapshot.ModLoadEntry ml : this.snapshot.modLoads()) {
            buf.m_130072_(ml.modId(), 64);
            buf.m_130130_(ml.entities());
            buf.m_130130_(ml.blockEntities());
        }

        buf.m_130130_(this.snapshot.activeModules().size());
        for (String mod : this.snapshot.activeModules()) buf.m_130072_(mod, 64);

        // The admin block follows only when this flag is true; decode uses the flag to decide
        // whether to read it.
        buf.writeBoolean(this.snapshot.hasAdminData());
        if (this.snapshot.hasAdminData()) {
            MonitorSnapshot.AdminTelemetry at = this.snapshot.admin();

            buf.m_130130_(at.totalHostiles());
            buf.m_130130_(at.totalItems());
            buf.m_130130_(at.totalProjectiles());
            buf.m_130130_(at.totalVillagers());
            buf.m_130130_(at.totalFallingBlocks());
            buf.m_130130_(at.totalForcedChunks());
            buf.m_130130_(at.sanctumPlayers());
            buf.m_130130_(at.sanctumChunks());
            buf.m_130130_(at.activeRaiders());

            buf.m_130130_(at.hotChunks().size());
            for (MonitorSnapshot.HotChunkEntry hc : at.hotChunks()) {
                buf.m_130072_(hc.dimensionId(), 128);
                buf.m_130130_(hc.chunkX());
                buf.m_130130_(hc.chunkZ());
                buf.m_130130_(hc.entityCount());
                buf.m_130130_(hc.hostileCount());
                buf.m_130130_(hc.itemCount());
            }

            buf.m_130130_(at.players().size());
            for (MonitorSnapshot.PlayerLoadEntry pl : at.players()) {
                // Names and raid event ids are capped at 64 chars and dimension ids at 128,
                // matching the decode limits.
                buf.m_130072_(pl.playerName(), 64);
                buf.m_130072_(pl.dimensionId(), 128);
                buf.m_130130_(pl.pingMs());
                buf.m_130130_(pl.localEntities());
                buf.writeBoolean(pl.inRaid());
                buf.m_130130_(pl.raidRank());
                buf.m_130072_(pl.activeRaidEvent(), 64);
                buf.m_130130_(pl.vaultedCoins());
            }

            buf.m_130130_(at.slowTicks().size());
            for (MonitorSnapshot.SlowTickEntry st : at.slowTicks()) {
                // 16-char cap, the same one decode uses.
                buf.m_130072_(st.timeLabel(), 16);
                buf.writeDouble(st.durationMs());
                buf.writeDouble(st.tpsAtTime());
            }
        }
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        // The nested supplier means MonitorClientHandler is referenced only when running on the
        // client distribution, so a dedicated server never loads that client class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            MonitorClientHandler.handleSync(this.snapshot, this.action);
        });
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static void writeHotspots(FriendlyByteBuf buf, List<MonitorSnapshot.HotspotEntry> list) {
        // Layout shared by both hotspot lists: the count, then for each entry an id of up to 128
        // chars and its count.
        buf.m_130130_(list.size());
        for (MonitorSnapshot.HotspotEntry e : list) {
            buf.m_130072_(e.id(), 128);
            buf.m_130130_(e.count());
        }
    }

    private static List<MonitorSnapshot.HotspotEntry> readHotspots(FriendlyByteBuf buf) {
        // Must be called in the same order as writeHotspots, entities first and block entities
        // second.
        int count = BoundedBuf.readCount(buf, 4096, "count");
        List<MonitorSnapshot.HotspotEntry> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(new MonitorSnapshot.HotspotEntry(buf.m_130136_(128), buf.m_130242_()));
        }
        return list;
    }
}
