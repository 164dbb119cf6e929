/*
 * Pure coordinate arithmetic for plots and wings, with no world access. Plots line up along the x
 * axis at z 0, and each wing sits at its explicit offset or at one of nine slot positions, 64
 * blocks apart, around the plot origin.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Arithmetic for plot placement: turns a plot index and wing slot into
 * world coordinates in the Sanctum.
 */
public final class PlotAllocator {

    private static final int MAX_ABS_X = 29000000;

    private PlotAllocator() {}

    /** Origin point for a plot: plots are laid out along the X axis. */
    public static BlockPos plotOrigin(int plotIndex, int plotSpacing, int baseY) {
        // Multiplying as long keeps index times spacing from wrapping before the bound check. For
        // example, index 30000 at spacing 1024 gives 30,720,000, which is past the limit, so it
        // throws.
        long x = (long) plotIndex * plotSpacing;
        if (Math.abs(x) > MAX_ABS_X) {
            throw new IllegalStateException("Sanctum plot " + plotIndex
                    + " would be outside the world (x=" + x + "). Lower plotSpacing for NEW worlds only.");
        }
        // The int cast cannot lose bits because x was just bounded.
        return new BlockPos((int) x, baseY, 0);
    }

    // -------- Slot layout --------
    // Wings sit around the hub on a 3x3 grid of slots, spaced a fixed number
    // of chunks apart. Slot 0 = the plot origin (the hub); 1-8 = the ring.

    /** Chunks between adjacent slots. */
    public static final int SLOT_STRIDE_CHUNKS = 4;

    /**
     * Chunk offsets per slot index: 0 is the plot origin (the hub) and 1-8 a 3x3
     * ring (N, NE, E, SE, S, SW, W, NW).
     */
    private static final int[][] SLOT_CHUNK_OFFSETS = {
        { 0,  0},  // slot 0: hub at plot origin
        { 0, -1},  // slot 1: N
        { 1, -1},  // slot 2: NE
        { 1,  0},  // slot 3: E
        { 1,  1},  // slot 4: SE
        { 0,  1},  // slot 5: S
        {-1,  1},  // slot 6: SW
        {-1,  0},  // slot 7: W
        {-1, -1},  // slot 8: NW
    };

    /** The number of wing slots the layout provides. */
    public static int slotCount() {
        return SLOT_CHUNK_OFFSETS.length;
    }

    /**
     * Absolute block origin of a wing slot. Slot 0 is the plot origin (the hub).
     * Unknown slots fall back to the plot origin.
     */
    public static BlockPos wingOrigin(BlockPos plotOrigin, int slot) {
        // Such a wing overlaps the hub instead of failing.
        if (slot < 0 || slot >= SLOT_CHUNK_OFFSETS.length) return plotOrigin;
        int[] offset = SLOT_CHUNK_OFFSETS[slot];
        // One step is 4 chunks of 16 blocks, which is 64 blocks. Slot 2 (NE) lands at x+64, z-64,
        // at the origin's height.
        return plotOrigin.m_7918_(offset[0] * SLOT_STRIDE_CHUNKS * 16, 0, offset[1] * SLOT_STRIDE_CHUNKS * 16);
    }

    /**
     * Where a wing's template origin sits: at its explicit offX/offY/offZ from
     * the plot origin if it has one, otherwise at its slot's origin.
     */
    public static BlockPos wingCenter(BlockPos plotOrigin, WingDefinition def) {
        // An explicit offset wins over the slot and may also shift y, which slot placement never
        // does.
        if (def.hasOffset()) {
            return plotOrigin.m_7918_(def.offX(), def.offY(), def.offZ());
        }
        return wingOrigin(plotOrigin, def.slot());
    }

    /** Where players arrive: the bottom center of the plot origin block. */
    public static Vec3 arrivalPos(BlockPos plotOrigin) {
        return Vec3.m_82539_(plotOrigin);
    }
}
