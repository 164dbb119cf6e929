// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel, written for RAD Companion from its calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A level of the integrated server: the plain level of {@link Level} plus its server, its
 * players, its saved data storage and a few world queries answered from the block map.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int SEA_LEVEL = 63;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final WorldBorder worldBorder = new WorldBorder();
    private final StructureManager structureManager = new StructureManager();
    private final Set<Long> forcedChunks = new HashSet<>();
    private BlockPos sharedSpawnPos = new BlockPos(0, 0, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** The server players in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public Iterable<Entity> m_8583_() {
        return entities();
    }

    /** Particles sent to clients: none here; reports zero players reached. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return 0;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** Force-loaded chunks (packed): none unless added. */
    public Set<Long> m_8902_() {
        return Collections.unmodifiableSet(forcedChunks);
    }

    /** Every chunk is present. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    /** The y just above the highest block set in the column, or the bottom of the world when there is none. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Integer.MIN_VALUE;
        for (Map.Entry<BlockPos, BlockState> e : blocks().entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() >= top) top = p.m_123342_() + 1;
        }
        return top == Integer.MIN_VALUE ? MIN_BUILD_HEIGHT : top;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** The registries of the level's server. */
    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    /** A view of a registry's entries by id; only the block registry is looked up here. */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        if (registry.equals(Registries.f_256747_)) {
            return id -> Optional.ofNullable((T) ForgeRegistries.BLOCKS.getValue(id));
        }
        return id -> Optional.empty();
    }

    /** The local difficulty at a position: a plain normal difficulty everywhere. */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(2.0F);
    }

    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    public int m_5736_() {
        return SEA_LEVEL;
    }

    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }

    /** Stand-in: sets the world spawn. */
    public void setSharedSpawnPos(BlockPos pos) {
        this.sharedSpawnPos = pos;
    }
}
