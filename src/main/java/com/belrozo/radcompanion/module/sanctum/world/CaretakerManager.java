/*
 * Spawns or reconciles the single Caretaker of a plot's hub. It turns the hub's caretaker mark
 * into a world position using the plot origin and the wing's rotation, then scans the hub box. It
 * keeps and claims one fitting Caretaker and discards the others, and spawns a new one facing the
 * hub center only when none is kept. A disabled config, a missing mark or an unloaded chunk make
 * it do nothing.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

/**
 * Keeps exactly one Caretaker standing in a plot's hub, at the hub's
 * caretaker mark, owned by the plot's owner.
 */
public final class CaretakerManager {

    private CaretakerManager() {}

    /** @param hub the wing carrying the caretaker marker (normally the hub). */
    public static void ensure(ServerLevel level, PlotData plot, UUID owner,
                              WingReloadListener.Wing hub) {
        if (!SanctumConfig.CARETAKER_ENABLED.get()) return;
        WingDefinition def = hub.def();
        // A hub without a caretaker mark gets no Caretaker.
        int[] spot = def.caretaker();
        if (spot == null) return;
        try {
            BlockPos center = PlotAllocator.wingCenter(SanctumTeleporter.plotOrigin(plot), def);
            // The mark is relative to the template origin, so it is turned by the wing's quarter
            // turns (a rotation of 270 gives 3) and then offset from the block under the center.
            int[] r = WingTemplate.rotateXZ(spot[0], spot[2], def.rotation() / 90);
            BlockPos feet = center.m_7495_().m_7918_(r[0], spot[1], r[1]);
            // Never force-load the spot's chunk.
            if (!level.m_46805_(feet)) return;

            // One per plot: keep the first unowned or owner's Caretaker in the
            // hub, discard the rest, and claim the survivor.
            AABB hubBox = new AABB(center).m_82377_(def.sizeX(), def.sizeY(), def.sizeZ());
            List<CaretakerEntity> present = level.m_45976_(CaretakerEntity.class, hubBox);
            CaretakerEntity keep = null;
            for (CaretakerEntity c : present) {
                // Caretakers owned by another player are discarded, as is every match after the
                // first, which leaves at most one.
                if (keep == null && (c.plotOwner() == null || owner.equals(c.plotOwner()))) {
                    keep = c;
                } else {
                    c.m_146870_();
                }
            }
            if (keep != null) {
                // A kept Caretaker is only claimed if it is still unowned, and no new entity is
                // created.
                if (keep.plotOwner() == null) keep.setPlotOwner(owner);
                return;
            }

            CaretakerEntity caretaker = SanctumEntities.CARETAKER.get().m_20615_(level);
            if (caretaker == null) return;
            // Face the hub's center.
            float yaw = (float) (Mth.m_14136_(center.m_123343_() - feet.m_123343_(),
                    center.m_123341_() - feet.m_123341_()) * (180F / Math.PI)) - 90F;
            // The yaw is atan2 of the z and x differences in degrees, minus 90. With the center
            // due south of the mark (z difference positive, x difference zero), atan2 is 90, so
            // the yaw is 0 and the Caretaker faces +z, toward the center. It stands at the middle
            // of the block.
            caretaker.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, yaw, 0F);
            caretaker.m_5616_(yaw);
            caretaker.m_5618_(yaw);
            caretaker.setPlotOwner(owner);
            caretaker.m_6593_(Component.m_237115_("entity.rad_companion.caretaker"));
            caretaker.m_6518_(level, level.m_6436_(feet), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(caretaker);
            SanctumLog.debug("Caretaker placed in plot #{} at {}", plot.plotIndex, feet.m_123344_());
        } catch (RuntimeException e) {
            // A Caretaker that cannot be placed is logged, not propagated.
            SanctumLog.error("could not place the Caretaker in plot #" + plot.plotIndex, e);
        }
    }
}
