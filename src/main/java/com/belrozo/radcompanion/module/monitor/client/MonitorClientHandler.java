/*
 * Caches the newest server monitor snapshot on the client and derives rolling figures from each
 * one. These are a 60-sample ring of mean MSPT values, the absolute change in loaded chunks
 * between consecutive snapshots, and a count of syncs that arrived while the player's ping was
 * above 150 ms. handleSync is the entry point that updates this shared static state. Then,
 * depending on the sync action, it opens or refreshes MonitorScreen or copies a Markdown report.
 * The screen reads the state back through the getters, and only clear() empties the MSPT ring and
 * the chunk baseline; resetCounters() leaves them intact.
 */
package com.belrozo.radcompanion.module.monitor.client;

import com.belrozo.radcompanion.core.compat.Reflect;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.monitor.data.MonitorSnapshot;
import com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket;
import com.belrozo.radcompanion.module.monitor.network.MonitorToggleC2SPacket;
import com.mojang.blaze3d.platform.GlUtil;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Client-side state cache and packet handling for
 * {@link MonitorSyncS2CPacket}.
 * <p>
 * The rolling MSPT history is stored in a fixed-size primitive
 * {@code double[]} ring buffer.
 * <p>
 * All state is {@code static}.
 */
@OnlyIn(Dist.CLIENT)
public final class MonitorClientHandler {

    /** Number of MSPT samples retained. */
    private static final int MSPT_HISTORY_CAP = 60;

    /**
     * Ring storage indexed by msptCursor; until the buffer has wrapped once, slots at or beyond
     * msptFilled still hold zeros.
     */
    private static final double[] MSPT_HISTORY = new double[MSPT_HISTORY_CAP];
    /**
     * msptCursor is the slot the next sample overwrites and stays in 0..59; msptFilled counts
     * stored samples and stops at 60, which tells getMsptHistoryOrdered whether the ring has
     * wrapped.
     */
    private static int  msptCursor = 0;
    private static int  msptFilled = 0;

    /**
     * Starts as, and is reset to, an empty snapshot, so the getters and the report have something
     * to read before the first sync arrives.
     */
    private static MonitorSnapshot latest = MonitorSnapshot.empty();

    /**
     * lastChunkCount is the previous snapshot's loaded-chunk total and acts as a no-baseline
     * marker while zero; chunkLoadDelta is the absolute change between the last two snapshots;
     * networkSpikes counts syncs received while ping exceeded 150 ms.
     */
    private static int lastChunkCount  = 0;
    private static int chunkLoadDelta  = 0;
    private static int networkSpikes   = 0;

    private MonitorClientHandler() {}

    // -----------------------------------------------------------------
    //  Packet handling
    // -----------------------------------------------------------------

    public static void handleSync(MonitorSnapshot snapshot, MonitorSyncS2CPacket.SyncAction action) {
        // A zero baseline means there is no earlier snapshot, or an earlier one that reported no
        // chunks, so no delta is computed and the previous delta is kept. For example, 400 then
        // 430 chunks gives 30, and 430 then 380 gives 50.
        if (lastChunkCount > 0) {
            chunkLoadDelta = Math.abs(snapshot.totalLoadedChunks() - lastChunkCount);
        }
        // The baseline, latest snapshot and MSPT ring are all updated before the screen is
        // touched, so onSnapshotUpdated and any copied report see the new data.
        lastChunkCount = snapshot.totalLoadedChunks();
        latest = snapshot;
        recordMspt(snapshot.meanMspt());

        // Ping is sampled once per sync, so a lag burst spanning several syncs adds one spike for
        // each of them.
        if (getClientPingMs() > 150) networkSpikes++;

        Minecraft mc = Minecraft.m_91087_();
        // OPEN_SCREEN reuses an already open MonitorScreen instead of replacing it. UPDATE never
        // opens a screen, so it only refreshes a dashboard the player already has open.
        switch (action) {
            case OPEN_SCREEN -> {
                if (mc.f_91080_ instanceof MonitorScreen existing) existing.onSnapshotUpdated();
                else mc.m_91152_(new MonitorScreen());
            }
            case COPY_REPORT -> copySnapshotToClipboard();
            case UPDATE -> {
                // Refresh the dashboard only if it is already open.
                if (mc.f_91080_ instanceof MonitorScreen existing) existing.onSnapshotUpdated();
            }
            default -> {
            }
        }
    }

    // -----------------------------------------------------------------
    //  MSPT ring buffer
    // -----------------------------------------------------------------

    private static void recordMspt(double mspt) {
        // Writes the sample, then advances with wrap-around: the 61st sample lands in slot 0 and
        // overwrites the oldest value.
        MSPT_HISTORY[msptCursor] = mspt;
        msptCursor = (msptCursor + 1) % MSPT_HISTORY_CAP;
        if (msptFilled < MSPT_HISTORY_CAP) msptFilled++;
    }

    /**
     * Returns the MSPT samples in chronological order (oldest → newest).
     * Allocates a new array each call.
     */
    public static double[] getMsptHistoryOrdered() {
        double[] out = new double[msptFilled];
        // Before the ring fills, the samples sit in slots 0..msptFilled-1 in order; once full, the
        // cursor points at the oldest sample. For example, after 65 samples the cursor is 5, so
        // the output reads slots 5..59 and then 0..4.
        int start = msptFilled < MSPT_HISTORY_CAP ? 0 : msptCursor;
        for (int i = 0; i < msptFilled; i++) {
            out[i] = MSPT_HISTORY[(start + i) % MSPT_HISTORY_CAP];
        }
        return out;
    }

    // -----------------------------------------------------------------
    //  Snapshot + read-only views used by MonitorScreen
    // -----------------------------------------------------------------

    public static MonitorSnapshot getLatest()      { return latest; }
    public static int  getChunkLoadDelta()         { return chunkLoadDelta; }
    public static int  getNetworkSpikes()          { return networkSpikes; }

    /**
     * Returns 0 when m_91403_() or f_91074_ is null or no PlayerInfo entry exists, and clamps
     * negative values to 0; handleSync counts any result above 150 as a spike.
     */
    public static int getClientPingMs() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null || mc.f_91074_ == null) return 0;
        PlayerInfo info = mc.m_91403_().m_104949_(mc.f_91074_.m_20148_());
        return info == null ? 0 : Math.max(0, info.m_105330_());
    }

    /**
     * Does nothing when m_91403_() is null, so a toggle made without a connection is dropped, not
     * queued.
     */
    public static void setSubscribed(boolean active) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            RadNetwork.sendToServer(new MonitorToggleC2SPacket(active));
        }
    }

    /**
     * Client-side probe that asks Iris whether a shader pack is
     * currently applied. Uses reflection so the monitor module still
     * compiles and loads on clients without Oculus / Iris installed.
     *
     * @return a short human-readable status string
     */
    public static String getShaderStatus() {
        // The mod-loaded check comes first, so the reflective lookup is only tried when that mod
        // id is present. If getInstance gives null or isShaderPackInUse gives anything but a
        // Boolean, the neutral loaded-only string is returned.
        if (!ModList.get().isLoaded("oculus")) return "None (Oculus not loaded)";
        Class<?> apiClass = Reflect.cls("net.irisshaders.iris.api.v0.IrisApi");
        Object instance = Reflect.invoke(
                Reflect.method(apiClass, "getInstance"), null);
        Object inUse = instance == null ? null
                : Reflect.invoke(Reflect.method(apiClass, "isShaderPackInUse"), instance);
        if (inUse instanceof Boolean active) {
            return active ? "Active (Oculus/Iris)" : "Off (Oculus loaded)";
        }
        return "Oculus loaded";
    }

    /**
     * Summarises the rendered entity count for the overlay by parsing
     * the level renderer's stats string. Falls back to the client
     * level's entity count when the stats string has no entity part.
     */
    public static String getRenderedEntitiesSummary() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91060_ == null) return "0/0";
        String stats = mc.f_91060_.m_109822_();
        // Takes the text between the marker and the next comma. For example, a stats string
        // containing "E: 12/340, B: 0" yields "12/340"; with no later comma, everything to the end
        // is taken.
        int eIdx = stats.indexOf("E: ");
        if (eIdx >= 0) {
            int comma = stats.indexOf(',', eIdx);
            return comma > eIdx ? stats.substring(eIdx + "E: ".length(), comma).trim()
                                : stats.substring(eIdx + "E: ".length()).trim();
        }
        // Without the marker, the fallback is a single count from f_91073_.m_104813_(), so the
        // result may lack the two-part form.
        return mc.f_91073_ != null ? String.valueOf(mc.f_91073_.m_104813_()) : "0/0";
    }

    // -----------------------------------------------------------------
    //  Copy-to-clipboard helpers
    // -----------------------------------------------------------------

    public static void copySnapshotToClipboard() {
        Minecraft mc = Minecraft.m_91087_();
        // The clipboard is always set; the chat notice after it is skipped when f_91074_ is null.
        mc.f_91068_.m_90911_(buildMarkdownReport());
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("RAD Monitor: ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Diagnostic report copied to clipboard!")
                            .m_130940_(ChatFormatting.GREEN)), true);
        }
    }

    /**
     * Reads latest once into s so every section describes one snapshot; Locale.ROOT keeps decimal
     * points as dots whatever the user's locale.
     */
    public static String buildMarkdownReport() {
        Minecraft mc = Minecraft.m_91087_();
        MonitorSnapshot s = latest;
        // JVM figures are read at report time while the server figures come from the last sync.
        // cpuLoad is treated as a fraction and scaled by 100, so 0.42 prints as CPU 42%.
        JvmMetrics.JvmSnapshot jvm = JvmMetrics.read();

        StringBuilder sb = new StringBuilder();
        sb.append("### RAD 3 Performance Monitor Snapshot\n");

        // Frame & Render
        sb.append(String.format(Locale.ROOT, "- **Frame & Render:** %d FPS | Mean %.1f ms | 1%% Low %.1f ms | Entities %s | Shaders: %s\n",
                mc.m_260875_(),
                FrameTimeTracker.getMeanFrameTimeMs(),
                FrameTimeTracker.getOnePercentLowMs(),
                getRenderedEntitiesSummary(),
                getShaderStatus()));

        // Server Tick Health
        sb.append(String.format(Locale.ROOT, "- **Server Tick Health:** CPU %.0f%% | Mean %.2f mspt | P95 %.2f mspt | %.1f TPS | Spikes: %d\n",
                jvm.cpuLoad() * 100.0,
                s.meanMspt(),
                s.p95Mspt(),
                s.tps(),
                s.serverTickSpikes()));

        // JVM & Memory
        sb.append(String.format(Locale.ROOT, "- **JVM & Memory:** %d / %d MB (%d%%) | Young GC: %d (%dms) | Full GC: %d (%dms)\n",
                jvm.usedMb(), jvm.maxMb(), jvm.heapPercent(), jvm.youngGcCount(), jvm.youngGcLastMs(), jvm.fullGcCount(), jvm.fullGcLastMs()));

        // GPU / Driver
        sb.append(String.format(Locale.ROOT, "- **GPU / Driver:** %s (%s)\n",
                GlUtil.m_84820_(),
                GlUtil.m_84821_()));

        // RAD Modules
        sb.append("- **Active RAD Companion Modules:** ").append(s.activeModules().isEmpty() ? "none" : String.join(", ", s.activeModules())).append("\n");

        // Loaded dimensions
        if (!s.dimensions().isEmpty()) {
            // The dimension and admin sections are left out entirely when empty or absent, so the
            // report's line count varies.
            sb.append("- **Loaded Dimensions:**\n");
            for (MonitorSnapshot.DimensionMetric d : s.dimensions()) {
                sb.append(String.format(Locale.ROOT, "  - `%s`: %d players, %d entities (%d hostiles), %d chunks (%d forced)\n",
                        d.dimensionId(), d.playerCount(), d.entityCount(), d.hostileCount(), d.loadedChunks(), d.forcedChunks()));
            }
        }

        // Admin telemetry
        if (s.hasAdminData()) {
            MonitorSnapshot.AdminTelemetry a = s.admin();
            sb.append(String.format(Locale.ROOT, "- **Admin Entity Split:** %d hostiles | %d items | %d projectiles | %d villagers | %d falling | %d forced chunks\n",
                    a.totalHostiles(), a.totalItems(), a.totalProjectiles(), a.totalVillagers(), a.totalFallingBlocks(), a.totalForcedChunks()));

            if (!a.hotChunks().isEmpty()) {
                sb.append("- **Top Global Hot Chunks:**\n");
                for (MonitorSnapshot.HotChunkEntry hc : a.hotChunks()) {
                    // Chunk coordinates become the block at the chunk's centre, so chunk (3, -2)
                    // prints as [56, -24].
                    sb.append(String.format(Locale.ROOT, "  - `%s` [%d, %d]: %d entities (%d hostiles, %d items)\n",
                            hc.dimensionId(), hc.chunkX() * 16 + 8, hc.chunkZ() * 16 + 8, hc.entityCount(), hc.hostileCount(), hc.itemCount()));
                }
            }
        }

        return sb.toString();
    }

    // -----------------------------------------------------------------
    //  Lifecycle
    // -----------------------------------------------------------------

    /** Resets session-scoped counters (frame stats, error counts, spike counts). */
    public static void resetCounters() {
        // Leaves the MSPT ring, latest snapshot and chunk baseline and delta untouched; clear()
        // drops those too.
        FrameTimeTracker.resetCounters();
        LogErrorTracker.reset();
        networkSpikes = 0;
    }

    /**
     * Returns to the initial state, including a zero chunk baseline, so the first snapshot after
     * clearing records no chunk delta.
     */
    public static void clear() {
        latest = MonitorSnapshot.empty();
        Arrays.fill(MSPT_HISTORY, 0.0);
        msptCursor = 0;
        msptFilled = 0;
        lastChunkCount = 0;
        chunkLoadDelta = 0;
        networkSpikes = 0;
        FrameTimeTracker.reset();
    }
}
