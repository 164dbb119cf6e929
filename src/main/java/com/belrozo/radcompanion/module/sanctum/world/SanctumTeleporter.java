/*
 * Moves players between other dimensions and the Sanctum dimension. enter finds the owner's plot
 * origin and a room's arrival point, has the owner's base built, and lays a floor if needed. It
 * then stores where the traveler came from in the traveler's own PlotData.returnPos before
 * teleporting, playing effects, syncing progress and requesting reveals. leave reads that
 * returnPos back, falls back to the overworld spawn, and clears it after the move. Every move goes
 * through teleport, which picks a same-dimension or a cross-dimension path.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.SanctumApi;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumDimensions;

import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Moves players into and out of the Sanctum. Travel never assumes a valid landing
 * spot: a floor is built under the arrival point when there is none.
 */
public final class SanctumTeleporter {

    /**
     * Outcomes are returned rather than thrown, and only OK means a teleport happened.
     */
    public enum Result { OK, NO_DIMENSION, MOUNTED, NOT_IN_SANCTUM }

    private SanctumTeleporter() {}

    public static boolean isInSanctum(Player player) {
        return isSanctum(player.m_9236_());
    }

    private static boolean isSanctum(Level level) {
        return level.m_46472_().equals(SanctumDimensions.SANCTUM);
    }

    /** World origin of a plot, from its index and the configured spacing and base height. */
    public static BlockPos plotOrigin(PlotData plot) {
        // Computed on every call from the current config, so changing PLOT_SPACING or BASE_Y
        // changes where every existing plot is looked for.
        return PlotAllocator.plotOrigin(plot.plotIndex,
                SanctumConfig.PLOT_SPACING.get(), SanctumConfig.BASE_Y.get());
    }

    public static Result enter(ServerPlayer traveler, UUID ownerId) {
        return enter(traveler, ownerId, null);
    }

    /**
     * Walks into {@code ownerId}'s plot and lands in {@code wing}, or in the hub when
     * {@code wing} is {@code null}. Without any room the traveler lands at the plot
     * origin. The owner's base is built before the teleport.
     */
    public static Result enter(ServerPlayer traveler, UUID ownerId,
                               @Nullable WingReloadListener.Wing wing) {
        MinecraftServer server = traveler.f_8924_;
        ServerLevel destination = server.m_129880_(SanctumDimensions.SANCTUM);
        if (destination == null) {
            SanctumLog.warn("Dimension rad_companion:sanctum is not loaded (datapack JSON missing or broken?)");
            return Result.NO_DIMENSION;
        }
        // This check comes before any saved data is touched, so a refused trip creates no plot.
        if (traveler.m_20159_() || traveler.m_20160_()) return Result.MOUNTED;

        SanctumSavedData data = SanctumSavedData.get(server);
        // Both plots are created if missing: the owner's for the destination and the traveler's to
        // hold the return position, even when they are the same player.
        PlotData ownerPlot = data.getOrCreatePlot(ownerId);
        PlotData travelerPlot = data.getOrCreatePlot(traveler.m_20148_());

        BlockPos origin = plotOrigin(ownerPlot);
        // With no wing given the hub is used. If no hub is loaded either, room stays null and the
        // traveler lands at the bare plot origin.
        WingReloadListener.Wing room = wing != null ? wing : WingReloadListener.hub();
        // NaN tells teleport to keep the traveler's current yaw, which is the case when there is
        // no room.
        float yaw = Float.NaN;
        BlockPos feet;
        if (room != null) {
            RevealQueue.ensureBase(destination, data, ownerPlot, room);
            WingTemplate.Arrival arrival = room.template().arrival();
            // Arrival offsets are added to the same floor reference that TrophyManager.sync uses
            // for exhibits. For example, floorBase (100, 64, 200) plus offset (2, 1, -3) gives
            // feet at (102, 65, 197).
            BlockPos floorBase = PlotAllocator.wingCenter(origin, room.def()).m_7495_();
            feet = floorBase.m_7918_(arrival.pos().x(), arrival.pos().y(), arrival.pos().z());
            yaw = arrival.yaw();
        } else {
            feet = origin;
        }
        // Radius 4 gives a 9x9 floor when there is no room or the room's slot is 0. Any other slot
        // gets radius 2, a 5x5 floor.
        ensurePlatform(destination, feet, room != null && room.def().slot() != 0 ? 2 : 4);

        // The return position is recorded only when arriving from outside, so moving between plots
        // inside the Sanctum keeps the first exit point.
        if (!isInSanctum(traveler)) {
            travelerPlot.returnPos = GlobalPos.m_122643_(traveler.m_9236_().m_46472_(), traveler.m_20183_());
            data.m_77762_();
        }
        teleport(traveler, destination, Vec3.m_82539_(feet), yaw);
        SanctumFx.arrive(traveler);
        SanctumApi.syncProgress(traveler);
        // Reveals are requested for the owner whose plot is visited, not for the traveler.
        RevealQueue.requestAll(ownerId);
        SanctumLog.debug("{} entered plot #{} room {} (owner {}) at {}", traveler.m_36316_().getName(), ownerPlot.plotIndex, room == null ? "-" : room.def().id(), ownerId, feet.m_123344_());
        return Result.OK;
    }

    public static Result leave(ServerPlayer player) {
        if (!isInSanctum(player)) return Result.NOT_IN_SANCTUM;
        if (player.m_20159_() || player.m_20160_()) return Result.MOUNTED;

        MinecraftServer server = player.f_8924_;
        SanctumSavedData data = SanctumSavedData.get(server);
        PlotData plot = data.getPlot(player.m_20148_());

        ServerLevel destination = null;
        Vec3 target = null;
        GlobalPos returnPos = plot == null ? null : plot.returnPos;
        // A stored return position inside the Sanctum itself is ignored, so leaving cannot land
        // back in the Sanctum.
        if (returnPos != null && !returnPos.m_122640_().equals(SanctumDimensions.SANCTUM)) {
            destination = server.m_129880_(returnPos.m_122640_());
            // If the recorded dimension is not loaded, destination stays null and the spawn
            // fallback below applies.
            if (destination != null) {
                target = Vec3.m_82539_(returnPos.m_122646_());
            }
        }
        if (destination == null) {
            destination = server.m_129783_();
            // Uses the MOTION_BLOCKING heightmap at the overworld spawn point, so the player lands
            // on the top surface there.
            BlockPos spawn = destination.m_5452_(Heightmap.Types.MOTION_BLOCKING, destination.m_220360_());
            target = Vec3.m_82539_(spawn);
            SanctumLog.debug("{} has no valid return position, using overworld spawn", player.m_36316_().getName());
        }

        teleport(player, destination, target, Float.NaN);
        SanctumFx.depart(player);
        // The return position is cleared only after the teleport, so the next entry from outside
        // records a fresh one.
        if (plot != null && plot.returnPos != null) {
            plot.returnPos = null;
            data.m_77762_();
        }
        SanctumLog.debug("{} left the Sanctum", player.m_36316_().getName());
        return Result.OK;
    }

    /** Teleport to a given position in the Sanctum, recording the return position when coming from outside. */
    public static Result enterAt(ServerPlayer traveler, Vec3 pos, float yaw) {
        ServerLevel destination = traveler.f_8924_.m_129880_(SanctumDimensions.SANCTUM);
        if (destination == null) return Result.NO_DIMENSION;
        if (traveler.m_20159_() || traveler.m_20160_()) return Result.MOUNTED;

        if (!isInSanctum(traveler)) {
            SanctumSavedData data = SanctumSavedData.get(traveler.f_8924_);
            PlotData plot = data.getOrCreatePlot(traveler.m_20148_());
            // The return position goes into the traveler's own plot record, which is created if
            // absent.
            plot.returnPos = GlobalPos.m_122643_(traveler.m_9236_().m_46472_(), traveler.m_20183_());
            data.m_77762_();
        }
        teleport(traveler, destination, pos, yaw);
        return Result.OK;
    }

    /** Same-dimension warps use the cheap path; cross-dimension goes through the transition. */
    private static void teleport(ServerPlayer player, ServerLevel destination, Vec3 pos, float requestedYaw) {
        // Callers pass NaN to keep the player's current facing.
        float yaw = Float.isNaN(requestedYaw) ? player.m_146908_() : requestedYaw;
        if (player.m_9236_().m_46472_().equals(destination.m_46472_())) {
            player.m_8999_(destination, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, player.m_146909_());
        } else {
            // Cross-dimension moves use Forge's changeDimension with a Placement, so the landing
            // point comes from pos and yaw rather than from default portal placement.
            player.changeDimension(destination, new Placement(pos, yaw));
        }
        player.f_19789_ = 0.0F;
    }

    /**
     * This teleporter ignores defaultPortalInfo and returns the stored pos and yaw for any entity
     * and level, keeping the entity's current pitch.
     */
    private static final class Placement implements ITeleporter {
        private final Vec3 pos;
        private final float yaw;

        private Placement(Vec3 pos, float yaw) {
            this.pos = pos;
            this.yaw = yaw;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            return new PortalInfo(pos, Vec3.f_82478_, yaw, entity.m_146909_());
        }
    }

    /** Temporary brick floor with lantern corners, built only where the floor is air. */
    private static void ensurePlatform(ServerLevel level, BlockPos origin, int radius) {
        BlockPos floor = origin.m_7495_();
        // Only the single block under the arrival point is checked. If it is not air nothing is
        // built, so an existing floor is left alone.
        if (!level.m_8055_(floor).m_60795_()) return;
        BlockState brick = Blocks.f_50222_.m_49966_();
        // Fills a square with side 2*radius+1 on the floor layer, replacing whatever is there. For
        // example, radius 2 covers 25 blocks.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.m_7731_(floor.m_7918_(dx, 0, dz), brick, 2);
            }
        }
        BlockState lantern = Blocks.f_50682_.m_49966_();
        // sx and sz take only -1 and 1, which puts one lantern at each of the four corners at the
        // arrival point's height.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                level.m_7731_(origin.m_7918_(sx * radius, 0, sz * radius), lantern, 2);
            }
        }
        SanctumLog.debug("Built temporary platform at {}", origin.m_123344_());
    }
}
