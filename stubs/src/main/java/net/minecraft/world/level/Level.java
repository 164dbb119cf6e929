// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level, written for RAD Companion from its calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A plain level: its dimension key, a list of entities answering queries by box, class and
 * predicate, a map of block states by position (air where nothing was set), block entities by
 * position, a game time and a random source. Sounds and particles do nothing.
 */
public abstract class Level implements LevelAccessor {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- identity and time ------------------------------------------------------------------

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    /** Game time in ticks. */
    public long m_46467_() {
        return gameTime;
    }

    /** Stand-in: advances the game time by one tick. */
    public void tickTime() {
        gameTime++;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** The server this level belongs to; none for a client level. */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    // ---- entities ---------------------------------------------------------------------------

    /**
     * Adds an entity to the level and sets its level. On a server level Forge's
     * EntityJoinLevelEvent is posted first; cancelling it keeps the entity out.
     */
    public boolean m_7967_(Entity entity) {
        if (entity == null) return false;
        if (entities.contains(entity)) return true;
        if (!f_46443_ && MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in: takes an entity out of the level's list. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Every entity of the level that is not removed, in the order they were added. */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }

    /** Stand-in: ticks every entity of the level that is not removed (players included). */
    public void tickEntities() {
        for (Entity e : entities()) {
            if (!e.m_213877_()) e.tick();
        }
        entities.removeIf(Entity::m_213877_);
    }

    /** The players in this level. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    /** Entity by its numeric id, or null. */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities()) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    /** Entities other than {@code except} whose box touches {@code box} and that pass the predicate. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && touches(e, box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    /** Entities of the class whose box touches {@code box} and that pass the predicate. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && touches(e, box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** The nearest player within {@code distance} (any distance when negative) that passes the predicate. */
    @Nullable
    public Player m_5788_(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1;
        for (Player p : m_6907_()) {
            if (predicate != null && !predicate.test(p)) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if (distance >= 0 && sq > distance * distance) continue;
            if (best == null || sq < bestSq) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    private static boolean touches(Entity e, AABB box) {
        AABB own = e.m_20191_();
        return own.minX <= box.maxX && own.maxX >= box.minX
                && own.minY <= box.maxY && own.maxY >= box.minY
                && own.minZ <= box.maxZ && own.maxZ >= box.minZ;
    }

    /** An entity event (hurt flash, particles ...): nothing to show here. */
    public void m_7605_(Entity entity, byte event) {
    }

    // ---- blocks -----------------------------------------------------------------------------

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** Sets the state at the position (air removes it); the flags are ignored. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (state == null || state.m_60795_()) {
            blocks.remove(key);
            blockEntities.remove(key);
        } else {
            BlockState old = blocks.put(key, state);
            if (old == null || old.m_60734_() != state.m_60734_()) {
                blockEntities.remove(key);
                BlockEntity be = state.m_60734_().newBlockEntity(key, state);
                if (be != null) setBlockEntity(be);
            }
        }
        return true;
    }

    /** Stand-in: every non-air block set in this level. */
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /**
     * Casts a ray from the context's start to its end against the blocks set in this level (each
     * a full cube) and returns the first block hit, or a miss at the end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            BlockPos pos = BlockPos.m_274446_(at);
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(at, face(last, pos), pos, false);
            }
            last = pos;
        }
        return BlockHitResult.missAt(to);
    }

    private static Direction face(BlockPos from, BlockPos hit) {
        int dx = from.m_123341_() - hit.m_123341_();
        int dy = from.m_123342_() - hit.m_123342_();
        int dz = from.m_123343_() - hit.m_123343_();
        if (dx > 0) return Direction.EAST;
        if (dx < 0) return Direction.WEST;
        if (dy > 0) return Direction.UP;
        if (dy < 0) return Direction.DOWN;
        if (dz > 0) return Direction.SOUTH;
        return Direction.NORTH;
    }

    /** Block update to clients: nothing to send here. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Every position counts as loaded. */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Stand-in: puts a block entity at its position. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.pos(), blockEntity);
        blockEntity.setLevel(this);
    }

    /** Stand-in: the block entities of this level by position. */
    public Map<BlockPos, BlockEntity> blockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    // ---- sound and particles: nothing here ---------------------------------------------------

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                        SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z,
                        double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return "Level[" + dimension.m_135782_() + "]";
    }
}
