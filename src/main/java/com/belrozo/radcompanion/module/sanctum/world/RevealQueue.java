/*
 * Paints players' Sanctum wings a few blocks per server tick. A job holds only an idle counter;
 * progress lives per wing in the owner's plot data (painted cursor, templateVersion, baseVersion).
 * So a dropped job that is requested again resumes where it stopped, and each change marks the
 * saved data dirty. tick visits jobs in insertion order. step places base layers in one go, paints
 * cells from the cursor within a per-job budget, then syncs trophies and, for the hub, the
 * Caretaker and the first-visit greeting.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.dialogue.CaretakerDialogue;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumDimensions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Queue of paint jobs, one per (owner, wing). Each tick every job paints up to
 * a configured number of blocks of its wing, resuming at the cursor saved in
 * the plot data. Only loaded chunks are painted. Jobs whose owner is offline,
 * has no plot, or whose wing is gone are dropped at once; jobs whose owner is
 * outside the Sanctum are dropped after a short idle period.
 */
public final class RevealQueue {

    /** Ticks a job survives while its owner is outside the Sanctum. */
    private static final int MAX_IDLE_TICKS = 100;

    private record Key(UUID owner, String wing) {}

    private static final class Job {
        int idleTicks;
    }

    /**
     * Held only in memory and shared by every caller; insertion order decides which jobs advance
     * first each tick.
     */
    private static final Map<Key, Job> JOBS = new LinkedHashMap<>();

    private RevealQueue() {}

    public static boolean isIdle() {
        return JOBS.isEmpty();
    }

    public static int size() {
        return JOBS.size();
    }

    /** Drop all work. */
    public static void clear() {
        JOBS.clear();
    }

    /** Drop one owner's work. */
    public static void forget(UUID owner) {
        // Plot cursors stay untouched, so later requests resume where they stopped.
        JOBS.keySet().removeIf(k -> k.owner().equals(owner));
    }

    /** Queue every known wing for the owner. */
    public static void requestAll(UUID owner) {
        for (WingReloadListener.Wing w : WingReloadListener.all()) {
            request(owner, w.def().id());
        }
    }

    /** (Re)start a job for one wing, resuming wherever its cursor left off. */
    public static void request(UUID owner, String wingId) {
        // A repeat request keeps the job's place and only resets its idle counter. A wing already
        // painted to the end finishes on its next step, rerunning the trophy and hub follow-ups.
        JOBS.computeIfAbsent(new Key(owner, wingId), k -> new Job()).idleTicks = 0;
    }

    /** Full rebuild: reset the wing's paint cursor and base layers, then queue it. */
    public static void rebuild(MinecraftServer server, UUID owner, String wingId) {
        SanctumSavedData data = SanctumSavedData.get(server);
        PlotData plot = data.getPlot(owner);
        if (plot == null) return;
        // Cursor 0 plus a forgotten baseVersion makes the next step lay the base again and revisit
        // every cell. templateVersion is kept, so no version reset follows.
        plot.painted.put(wingId, 0);
        plot.baseVersion.remove(wingId);
        data.m_77762_();
        request(owner, wingId);
    }

    /** Rebuild this wing for every online player currently in the Sanctum. */
    public static void rebuildOnline(MinecraftServer server, String wingId) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (SanctumTeleporter.isInSanctum(p)) rebuild(server, p.m_20148_(), wingId);
        }
    }

    public static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        ServerLevel level = server.m_129880_(SanctumDimensions.SANCTUM);
        // Without the Sanctum level no job can run, so all jobs are dropped.
        if (level == null) {
            JOBS.clear();
            return;
        }
        SanctumSavedData data = SanctumSavedData.get(server);
        // Every job gets the whole budget, so the blocks changed per tick grow with the number of
        // jobs.
        int budget = SanctumConfig.PAINT_BLOCKS_PER_TICK.get();
        Iterator<Map.Entry<Key, Job>> it = JOBS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, Job> entry = it.next();
            Key key = entry.getKey();
            Job job = entry.getValue();
            try {
                ServerPlayer owner = server.m_6846_().m_11259_(key.owner());
                PlotData plot = data.getPlot(key.owner());
                WingReloadListener.Wing wing = WingReloadListener.get(key.wing());
                if (owner == null || plot == null || wing == null) {
                    it.remove();  // owner offline, no plot, or wing gone: dropped at once
                    continue;
                }
                if (!SanctumTeleporter.isInSanctum(owner)) {
                    // Owner is outside the Sanctum: keep the job for a short while.
                    if (++job.idleTicks > MAX_IDLE_TICKS) it.remove();
                    continue;
                }
                job.idleTicks = 0;
                if (step(level, data, plot, owner, wing, budget)) it.remove();
            } catch (RuntimeException e) {
                // A failing job is dropped instead of breaking the tick.
                SanctumLog.error("paint job " + key + " failed, dropped", e);
                it.remove();
            }
        }
    }

    /** Advance one job; true once the wing is fully painted. */
    private static boolean step(ServerLevel level, SanctumSavedData data, PlotData plot,
                                ServerPlayer owner, WingReloadListener.Wing wing, int budget) {
        WingDefinition def = wing.def();
        WingTemplate template = wing.template();
        String id = def.id();

        // A changed template version restarts this wing's painting from the top.
        Integer builtAgainst = plot.templateVersion.get(id);
        // A null version means a first sight and is only stamped. A different stored version
        // resets the cursor and base so the wing repaints.
        if (builtAgainst == null || builtAgainst != def.templateVersion()) {
            if (builtAgainst != null) {
                plot.painted.put(id, 0);
                plot.baseVersion.remove(id);
                SanctumLog.debug("room {} template v{} -> v{}: repainting",
                        id, builtAgainst, def.templateVersion());
            }
            plot.templateVersion.put(id, def.templateVersion());
            data.m_77762_();
        }

        BlockPos center = PlotAllocator.wingCenter(SanctumTeleporter.plotOrigin(plot), def);
        // Returning here skips the base layers too, which leaves the version stamp as the only
        // change this tick.
        if (!level.m_46805_(center)) return false;  // wait until the center is loaded
        BlockPos floor = center.m_7495_();

        // Base layers are placed in one go before the incremental painting.
        ensureBase(level, data, plot, wing);

        int total = template.cellCount();
        // Clamped so that a cursor stored against a larger template cannot run past the cells.
        int cursor = Math.max(0, Math.min(plot.painted.getOrDefault(id, 0), total));
        int start = cursor;
        // With a budget of 64, a tick stops after 64 changed blocks or 256 visited cells,
        // whichever comes first.
        int changed = 0;
        // The budget limits changed blocks; unchanged cells are cheaper, so up
        // to four times the budget may be inspected per tick.
        for (int visited = 0;
                cursor < total && changed < budget && visited < budget * 4;
                cursor++, visited++) {
            WingTemplate.Pos p = template.cellPos(cursor);
            BlockPos pos = floor.m_7918_(p.x(), p.y(), p.z());
            // Never force-load: an unloaded chunk pauses painting at this cursor.
            if (!level.m_46805_(pos)) break;
            // Base cells come first in the order, so after ensureBase they are revisited from
            // cursor 0 but mostly count as unchanged.
            if (paint(level, pos, template.cell(cursor))) changed++;
        }
        // The data is saved and dirtied only on progress, so a tick stalled on an unloaded chunk
        // writes nothing.
        if (cursor != start) {
            plot.painted.put(id, cursor);
            data.m_77762_();
        }
        if (cursor < total) return false;

        // Wing done: sync its trophies and, for the hub, the Caretaker and greeting.
        TrophyManager.sync(level, plot, owner, wing);
        if (wing == WingReloadListener.hub()) {
            CaretakerManager.ensure(level, plot, owner.m_20148_(), wing);
            CaretakerDialogue.maybeGreetOnFirstVisit(owner, plot);
        }
        // True tells tick to remove the job.
        return true;
    }

    /**
     * Paint a wing's base layers once per template version; a no-op once the
     * current version's base is placed.
     */
    public static void ensureBase(ServerLevel level, SanctumSavedData data,
                                  PlotData plot, WingReloadListener.Wing wing) {
        WingDefinition def = wing.def();
        Integer have = plot.baseVersion.get(def.id());
        if (have != null && have == def.templateVersion()) return;
        WingTemplate template = wing.template();
        BlockPos floor = PlotAllocator.wingCenter(SanctumTeleporter.plotOrigin(plot), def).m_7495_();
        int n = template.cellsInLayers(def.baseLayers());
        for (int i = 0; i < n; i++) {
            WingTemplate.Entry e = template.cell(i);
            // Null cells, which the incremental pass turns to air, are skipped here, so the base
            // pass never clears space.
            if (e == null) continue;
            WingTemplate.Pos p = template.cellPos(i);
            paint(level, floor.m_7918_(p.x(), p.y(), p.z()), e);
        }
        // The whole base goes in within this one call, whatever the per-tick budget is.
        plot.baseVersion.put(def.id(), def.templateVersion());
        data.m_77762_();
        SanctumLog.debug("room {}: placed base layers ({} cells)", def.id(), n);
    }

    /**
     * Set one position to an entry (a null entry is AIR). Skips when the block
     * already matches; returns whether anything changed.
     */
    private static boolean paint(ServerLevel level, BlockPos pos, WingTemplate.Entry e) {
        BlockState state = e == null ? Blocks.f_50016_.m_49966_() : e.state();
        BlockState current = level.m_8055_(pos);
        // Whole states are compared, so a block with other properties is replaced. Block-entity
        // data is not compared, so a block that already matches keeps its NBT.
        if (current.equals(state)) {
            return false;
        }
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.m_7731_(pos, state, 2);
        if (e != null && e.nbt() != null) applyNbt(level, pos, state, e.nbt());
        return true;
    }

    private static void applyNbt(ServerLevel level, BlockPos pos, BlockState state, CompoundTag nbt) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return;
        CompoundTag tag = nbt.m_6426_();
        // The position fields are written onto the copy, so the block entity loads with its real
        // coordinates and the template's tag stays unchanged.
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        be.m_142466_(tag);
        be.m_6596_();
        // Marking it changed and sending an update with identical old and new states pushes the
        // loaded data to clients.
        level.m_7260_(pos, state, state, 3);
    }
}
