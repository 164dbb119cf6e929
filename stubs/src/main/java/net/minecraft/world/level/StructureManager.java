// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager, written for RAD Companion from its calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Structures of a level: none are generated here, so every lookup gives an invalid start. */
public class StructureManager {
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        return StructureStart.INVALID;
    }
}
