// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk, written for RAD Companion from its calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A view of one 16x16 column of a level. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos pos() {
        return pos;
    }

    /** The block entities inside this chunk, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            BlockPos p = e.getKey();
            if ((p.m_123341_() >> 4) == pos.x && (p.m_123343_() >> 4) == pos.z) out.put(p, e.getValue());
        }
        return out;
    }
}
