// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager, written for RAD Companion from its calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Structures of a level: none are generated here; the start's {@code structure} line places one
 * as a box, and a lookup inside that box gives a valid start, elsewhere an invalid one.
 */
public class StructureManager {
    private record Placed(Structure structure, BlockPos min, BlockPos max) {
        boolean contains(BlockPos p) {
            return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_()
                    && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_()
                    && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_();
        }
    }

    private final List<Placed> placed = new ArrayList<>();

    /** Stand-in: a structure now stands in the box from min to max (inclusive). */
    public void place(Structure structure, BlockPos min, BlockPos max) {
        placed.add(new Placed(structure, min, max));
    }

    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (Placed p : placed) {
            if (p.structure() == structure && p.contains(pos)) return StructureStart.VALID;
        }
        return StructureStart.INVALID;
    }
}
