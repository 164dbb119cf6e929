/*
 * Unit-tests SanctumSavedData and PlotAllocator without a running game. Plots get indices per
 * player UUID in order of first use, and the counter survives a save and load. Plot and wing
 * origins are pure functions of index and spacing.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.world.PlotAllocator;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** Plot allocation: indices in order of first use, never reused after a save and load; plot and wing origins. */
class PlotAllocationTest {
    @Test
    void plotsGetTheNextIndexOnceAndTheCounterSurvivesALoad() {
        SanctumSavedData data = new SanctumSavedData();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        assertEquals(0, data.getOrCreatePlot(a).plotIndex);
        assertEquals(1, data.getOrCreatePlot(b).plotIndex);
        // Asking again for the same UUID returns the same plot object, not a new index.
        assertSame(data.getOrCreatePlot(a), data.getOrCreatePlot(a));

        // The save tag carries nextPlotIndex. Forcing it to 0 checks that load raises it past the
        // loaded plots (indices 0 and 1), so the next new plot gets 2 and 0 is never reused.
        CompoundTag saved = data.m_7176_(new CompoundTag());
        saved.m_128405_("nextPlotIndex", 0); // a stale counter is raised past the loaded plots
        SanctumSavedData loaded = SanctumSavedData.load(saved);
        assertEquals(1, loaded.getPlot(b).plotIndex);
        assertEquals(2, loaded.getOrCreatePlot(UUID.randomUUID()).plotIndex);
    }

    @Test
    void plotsLieAlongXAndWingsAroundTheHub() {
        // Plot 1 with spacing 1024 at height 64 sits at x 1024, z 0.
        assertEquals(new BlockPos(1024, 64, 0), PlotAllocator.plotOrigin(1, 1024, 64));
        // Index 30000 would give x 30,720,000, and that origin is refused with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PlotAllocator.plotOrigin(30000, 1024, 64));
        BlockPos origin = new BlockPos(2048, 64, 0);
        // Wing 0 is the hub at the plot origin, wing 1 lies 64 to the north (z -64), and wing 8
        // lies 64 west and 64 north.
        assertEquals(origin, PlotAllocator.wingOrigin(origin, 0));
        assertEquals(new BlockPos(2048, 64, -64), PlotAllocator.wingOrigin(origin, 1));
        assertEquals(new BlockPos(1984, 64, -64), PlotAllocator.wingOrigin(origin, 8));
    }
}
