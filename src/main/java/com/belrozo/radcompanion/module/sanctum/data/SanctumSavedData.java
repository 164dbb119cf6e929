/*
 * Keeps every player's PlotData in one SavedData attached to the overworld, keyed by player UUID,
 * and hands out plot indices from a counter that only grows. get loads or creates the instance
 * through the overworld's data storage. getOrCreatePlot is the only method here that allocates an
 * index and marks the store dirty. m_7176_ writes the counter and a list of uuid/plot entries, and
 * load reverses that, raising the counter past any index it reads.
 */
package com.belrozo.radcompanion.module.sanctum.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide store of Sanctum plots, saved with the overworld so plots survive
 * restarts. Plot indices are handed out in order of first use via
 * {@link #nextPlotIndex}.
 */
public final class SanctumSavedData extends SavedData {

    public static final String NAME = "rad_companion_sanctum";

    /**
     * Never decremented and no plot is ever removed here, so an index is never handed out twice.
     */
    private int nextPlotIndex = 0;
    private final Map<UUID, PlotData> plots = new HashMap<>();

    /**
     * Fetches (or creates) the singleton store for this overworld.
     */
    public static SanctumSavedData get(MinecraftServer server) {
        // The overworld is always used, whatever dimension the caller is in, so there is a single
        // store per server.
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                SanctumSavedData::load, SanctumSavedData::new, NAME);
    }

    /**
     * @return the plot for this player, or {@code null} if none was created.
     */
    @Nullable
    public PlotData getPlot(UUID playerId) {
        return plots.get(playerId);
    }

    /**
     * Allocates-on-demand: first call for an unknown player picks the next
     * plot index. Marks the store dirty so the plot survives the next save.
     */
    public PlotData getOrCreatePlot(UUID playerId) {
        PlotData plot = plots.get(playerId);
        if (plot == null) {
            // Post-increment: with the counter at 4 the new plot gets index 4 and the counter
            // becomes 5.
            plot = new PlotData(nextPlotIndex++);
            plots.put(playerId, plot);
            // Only creation marks the store dirty here; code that edits a PlotData in place must
            // mark it dirty itself, as CaretakerDialogue.open does.
            m_77762_();
        }
        return plot;
    }

    public int plotCount() {
        // Counts players with plots, which is not the same as the next index once loaded indices
        // have gaps.
        return plots.size();
    }

    /**
     * Read-only view of every player's plot.
     */
    public Map<UUID, PlotData> allPlots() {
        // The map cannot be changed through this view, but the PlotData objects in it are the live
        // ones and stay mutable.
        return Collections.unmodifiableMap(plots);
    }

    // ---- IO ----

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        // The counter is saved explicitly so allocation resumes where it left off, even after load
        // has raised it.
        root.m_128405_("nextPlotIndex", nextPlotIndex);
        ListTag list = new ListTag();
        plots.forEach((uuid, plot) -> {
            CompoundTag entry = new CompoundTag();
            // The UUID goes through NbtUtils so that load can read it back with the matching
            // NbtUtils call.
            entry.m_128365_("uuid", NbtUtils.m_129226_(uuid));
            entry.m_128365_("plot", plot.save());
            list.add(entry);
        });
        root.m_128365_("plots", list);
        return root;
    }

    public static SanctumSavedData load(CompoundTag root) {
        SanctumSavedData data = new SanctumSavedData();
        data.nextPlotIndex = root.m_128451_("nextPlotIndex");
        // Entries are requested as compound tags, the shape m_7176_ writes.
        ListTag list = root.m_128437_("plots", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // A UUID that appears twice keeps only the later entry, because put overwrites.
            UUID uuid = NbtUtils.m_129233_(entry.m_128423_("uuid"));
            PlotData plot = PlotData.load(entry.m_128469_("plot"));
            // Example for the max below: a saved counter of 3 with a plot at index 5 leaves the
            // counter at 6, while a counter already at 7 stays 7.
            data.plots.put(uuid, plot);
            // Defensive: even if the saved nextPlotIndex is stale, makes sure
            // freshly-allocated plots don't collide with existing ones.
            data.nextPlotIndex = Math.max(data.nextPlotIndex, plot.plotIndex + 1);
        }
        return data;
    }
}
