// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache, written for RAD Companion from its calls.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks of a server level: every chunk counts as present; "loaded" ones hold blocks or entities. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The number of chunks that hold a block or an entity. */
    public int m_8482_() {
        Set<Long> chunks = new HashSet<>();
        for (BlockPos p : level.blocks().keySet()) {
            chunks.add(ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4));
        }
        for (Entity e : level.entities()) {
            BlockPos p = e.m_20183_();
            chunks.add(ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4));
        }
        return chunks.size();
    }

    /** The chunk at the chunk coordinates. */
    @Nullable
    public LevelChunk m_7131_(int x, int z) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
