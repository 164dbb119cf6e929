/*
 * Builds a MonitorSnapshot for one player from three sources: tick timing samples read from the
 * server on every call, a global scan of all levels, and a fresh scan of entities and block
 * entities around the player. The global scan is cached in a volatile static and rebuilt only when
 * it is stale or lacks admin data. sampleFor is the entry point; it calls globalSample, which
 * either returns the cached GlobalSample or runs scanGlobal and stores the result. Admin-only
 * fields are filled only when both the viewer and the sample carry admin status. clearState and
 * globalCacheAgeTicks reset or read the shared cache without scanning.
 */
package com.belrozo.radcompanion.module.monitor.data;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.module.ModuleLoader;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.module.monitor.config.MonitorConfig;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Composes a {@link MonitorSnapshot} for a viewing player.
 *
 * <p>The dimension / chunk / entity scan touches every loaded level, so the
 * <em>global</em> portion is cached and re-scanned at most once per
 * {@link MonitorConfig#GLOBAL_SCAN_INTERVAL_TICKS}. Admin-only telemetry
 * (hot chunks, players, entity category totals) is only gathered when the
 * viewer is a configured admin. Nearby (per-player) metrics are computed for
 * everyone.
 */
public final class MonitorSampler {

    /**
     * Caps the nearby entity-type and block-entity-type lists that toTopList builds.
     */
    private static final int TOP_LIMIT = 5;
    /**
     * Maximum number of ModLoadEntry rows kept after ranking.
     */
    private static final int MOD_LOAD_LIMIT = 64;
    /**
     * Maximum number of hot chunks kept after sorting across all levels.
     */
    private static final int HOT_CHUNK_LIMIT = 10;
    /**
     * A level whose dimension id string equals this supplies sanctumPlayers and sanctumChunks; if
     * no level matches, both stay 0.
     */
    private static final String SANCTUM_DIMENSION = "rad_companion:sanctum";

    /**
     * Shared by all callers. Each reader copies it into a local once, so its null, age and admin
     * checks all see the same sample.
     */
    private static volatile GlobalSample cachedGlobal;

    private MonitorSampler() {}

    /** Point-in-time global telemetry plus when it was gathered. */
    private record GlobalSample(
            long tick,
            boolean admin,
            List<MonitorSnapshot.DimensionMetric> dims,
            int totalLoadedChunks,
            int totalHostiles,
            int totalItems,
            int totalProjectiles,
            int totalVillagers,
            int totalFalling,
            int totalForcedChunks,
            int sanctumPlayers,
            int sanctumChunks,
            int activeRaiders,
            List<MonitorSnapshot.HotChunkEntry> topHotChunks,
            List<MonitorSnapshot.PlayerLoadEntry> players
    ) {}

    /**
     * Age, in ticks, of the cached global telemetry, or {@code -1} if it has not
     * been gathered yet. Never forces a scan.
     */
    public static long globalCacheAgeTicks(long nowTick) {
        GlobalSample g = cachedGlobal;
        // A nowTick earlier than the sample's tick is clamped to age 0 rather than going negative.
        return g == null ? -1L : Math.max(0L, nowTick - g.tick());
    }

    /** Drop cached telemetry. */
    public static void clearState() {
        // The next globalSample call finds null and runs a full scanGlobal.
        cachedGlobal = null;
    }

    /**
     * Returns MonitorSnapshot.empty() when m_20194_ gives null. Otherwise it combines fresh tick
     * stats, the possibly cached global sample, and metrics within HOTSPOT_RADIUS of the player.
     */
    public static MonitorSnapshot sampleFor(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return MonitorSnapshot.empty();

        boolean isAdmin = MonitorAdminActions.isAdmin(player);

        // ---- Server tick --------------------------------------------------
        long[] rawNanos = server.f_129748_;
        // Samples are converted to milliseconds (divided by 1e6) into a separate array, so the
        // sort for the percentile leaves rawNanos untouched. Any sample at or above 50 ms counts
        // as a spike.
        double[] msSamples = new double[rawNanos.length];
        double sumMs = 0;
        int tickSpikes = 0;
        for (int i = 0; i < rawNanos.length; i++) {
            double ms = rawNanos[i] / 1.0e6;
            msSamples[i] = ms;
            sumMs += ms;
            if (ms >= 50.0) tickSpikes++;
        }
        // With no samples the mean is 0, so tps below is 20. A 40 ms mean gives 1000/50 = 20, and
        // a 100 ms mean gives 1000/100 = 10.
        double meanMspt = rawNanos.length > 0 ? sumMs / rawNanos.length : 0.0;
        Arrays.sort(msSamples);
        // With 100 samples, floor(95.0) = 95, so p95 is the 96th smallest value. The min keeps the
        // index in range for short arrays, and an empty array is never indexed because of the
        // length check.
        int p95Idx = Math.min(msSamples.length - 1, (int) Math.floor(msSamples.length * 0.95));
        double p95Mspt = msSamples.length > 0 ? msSamples[p95Idx] : 0.0;
        // True TPS is capped at 20 and falls as MSPT exceeds the 50ms budget.
        double tps = meanMspt <= 0 ? 20.0 : Math.min(20.0, 1000.0 / Math.max(50.0, meanMspt));

        // ---- Global telemetry (cached, admin-gated) -----------------------
        GlobalSample global = globalSample(server, isAdmin);

        // ---- Nearby / per-player metrics (everyone) -----------------------
        int radius = MonitorConfig.HOTSPOT_RADIUS.get();
        ServerLevel playerLevel = player.m_284548_();

        // The entity pass uses this box. The block-entity pass below uses chunk bounds plus a
        // radiusSq test from origin, so the two nearby areas are computed independently.
        AABB box = player.m_20191_().m_82400_(radius);
        Map<String, Integer> entityCounts = new HashMap<>();
        Map<String, Integer> modEntities = new HashMap<>();
        int nearbyTotal = 0;
        int nearbyHostiles = 0;
        // Every entity in the box counts. When the registry has no key, the name falls back to the
        // type's own id and the namespace defaults to "minecraft", so unregistered types are
        // credited to that namespace.
        for (Entity entity : playerLevel.m_6249_((Entity) null, box, e -> true)) {
            nearbyTotal++;
            if (entity instanceof Enemy) nearbyHostiles++;
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            String name = key != null ? key.toString() : entity.m_6095_().m_147048_();
            String ns = key != null ? key.m_135827_() : "minecraft";
            entityCounts.merge(name, 1, Integer::sum);
            modEntities.merge(ns, 1, Integer::sum);
        }

        Map<String, Integer> beCounts = new HashMap<>();
        Map<String, Integer> modBlockEntities = new HashMap<>();
        int nearbyBeTotal = 0;
        BlockPos origin = player.m_20183_();
        int radiusSq = radius * radius;
        // These bound the chunk columns spanning origin x and z plus or minus radius. Each column
        // pair is looked up, and pairs whose lookup returns null are skipped.
        int minChunkX = SectionPos.m_123171_(origin.m_123341_() - radius);
        int maxChunkX = SectionPos.m_123171_(origin.m_123341_() + radius);
        int minChunkZ = SectionPos.m_123171_(origin.m_123343_() - radius);
        int maxChunkZ = SectionPos.m_123171_(origin.m_123343_() + radius);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                LevelChunk chunk = playerLevel.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                    // The chunk loop covers a square of whole chunks; this test against radiusSq
                    // narrows which block entities count. Block entities with no registry key are
                    // counted as "unknown" under "minecraft".
                    if (entry.getKey().m_123331_(origin) <= radiusSq) {
                        nearbyBeTotal++;
                        ResourceLocation key = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(entry.getValue().m_58903_());
                        String name = key != null ? key.toString() : "unknown";
                        String ns = key != null ? key.m_135827_() : "minecraft";
                        beCounts.merge(name, 1, Integer::sum);
                        modBlockEntities.merge(ns, 1, Integer::sum);
                    }
                }
            }
        }

        // Each list holds at most five type ids, ordered by descending count.
        List<MonitorSnapshot.HotspotEntry> topEntities = toTopList(entityCounts, TOP_LIMIT);
        List<MonitorSnapshot.HotspotEntry> topBlockEntities = toTopList(beCounts, TOP_LIMIT);

        // ---- Mod load aggregation -----------------------------------------
        Set<String> allMods = new HashSet<>(modEntities.keySet());
        allMods.addAll(modBlockEntities.keySet());
        // Mods are ranked by entities plus twice their block entities. For example, 10 entities
        // and 4 block entities score 18, which ranks above a mod with 15 entities and none. Only
        // the top 64 are kept.
        List<MonitorSnapshot.ModLoadEntry> modLoads = allMods.stream()
                .map(modId -> new MonitorSnapshot.ModLoadEntry(modId,
                        modEntities.getOrDefault(modId, 0),
                        modBlockEntities.getOrDefault(modId, 0)))
                .sorted(Comparator.comparingInt(
                        (MonitorSnapshot.ModLoadEntry m) -> m.entities() + m.blockEntities() * 2).reversed())
                .limit(MOD_LOAD_LIMIT)
                .toList();

        // ---- Active Rad modules -------------------------------------------
        List<String> enabledModules = new ArrayList<>();
        // Collects the ids of modules that ModulesConfig reports enabled, in ModuleLoader order.
        for (RadModule module : ModuleLoader.all()) {
            if (ModulesConfig.isEnabled(module.id())) enabledModules.add(module.id());
        }

        // ---- Admin telemetry ----------------------------------------------
        MonitorSnapshot.AdminTelemetry adminTelemetry = MonitorSnapshot.AdminTelemetry.empty();
        // isAdmin stops a non-admin viewer from seeing an admin sample that globalSample may have
        // reused. global.admin() guards against a sample built without admin data, whose totals
        // are zero and lists empty.
        if (isAdmin && global.admin()) {
            adminTelemetry = new MonitorSnapshot.AdminTelemetry(
                    global.totalHostiles(),
                    global.totalItems(),
                    global.totalProjectiles(),
                    global.totalVillagers(),
                    global.totalFalling(),
                    global.totalForcedChunks(),
                    global.sanctumPlayers(),
                    global.sanctumChunks(),
                    global.activeRaiders(),
                    global.topHotChunks(),
                    global.players(),
                    MonitorWatchdog.getRecentSlowTicks()
            );
        }

        // Tick stats and nearby counts are always fresh, while totalLoadedChunks and dims may be
        // up to GLOBAL_SCAN_INTERVAL_TICKS old.
        return new MonitorSnapshot(
                meanMspt, p95Mspt, tps, tickSpikes,
                global.totalLoadedChunks(), nearbyTotal, nearbyHostiles, nearbyBeTotal,
                global.dims(),
                topEntities, topBlockEntities, modLoads, enabledModules,
                isAdmin,
                adminTelemetry
        );
    }

    // ---------------------------------------------------------------------
    // Global (cached) sampling
    // ---------------------------------------------------------------------

    private static GlobalSample globalSample(MinecraftServer server, boolean needAdmin) {
        // A cached sample is reused only when its tick is not ahead of now, its age is below the
        // interval, and it has admin data or none is needed. With an interval of 100 and a
        // non-admin sample from tick 1000, a non-admin viewer at 1050 reuses it, an admin viewer
        // at 1050 forces a rescan, and anyone at 1100 rescans.
        long now = server.m_129921_();
        int ttl = MonitorConfig.GLOBAL_SCAN_INTERVAL_TICKS.get();
        GlobalSample cached = cachedGlobal;
        if (cached != null
                && now >= cached.tick()
                && (now - cached.tick()) < ttl
                && (cached.admin() || !needAdmin)) {
            return cached;
        }
        // Any rescan replaces the cache. An expired admin sample refreshed for a non-admin viewer
        // therefore loses its admin data, and the next admin viewer rescans again.
        GlobalSample fresh = scanGlobal(server, needAdmin, now);
        cachedGlobal = fresh;
        return fresh;
    }

    /**
     * Walks every level once, adding one DimensionMetric per level and summing loaded and forced
     * chunks. With admin set, it also classifies entities, buckets them by chunk to find hot
     * chunks, and builds per-player rows; otherwise the admin totals stay 0 and the lists stay
     * empty.
     */
    private static GlobalSample scanGlobal(MinecraftServer server, boolean admin, long now) {
        List<MonitorSnapshot.DimensionMetric> dims = new ArrayList<>();
        int totalLoadedChunks = 0;
        int totalHostiles = 0;
        int totalItems = 0;
        int totalProjectiles = 0;
        int totalVillagers = 0;
        int totalFalling = 0;
        int totalForcedChunks = 0;
        int sanctumPlayers = 0;
        int sanctumChunks = 0;

        // An immutable empty list when not admin; it is only added to under the admin checks
        // below.
        List<MonitorSnapshot.HotChunkEntry> hotChunks = admin ? new ArrayList<>() : List.of();

        for (ServerLevel level : server.m_129785_()) {
            String dimId = level.m_46472_().m_135782_().toString();
            int entityCount = 0;
            int hostileCount = 0;
            // [total, hostile, item] per packed chunk — admin only.
            Map<Long, int[]> chunkCounts = admin ? new HashMap<>() : null;

            for (Entity entity : level.m_8583_()) {
                entityCount++;
                boolean isHostile = entity instanceof Enemy;
                if (isHostile) hostileCount++;

                if (admin) {
                    if (isHostile) totalHostiles++;
                    boolean isItem = entity instanceof ItemEntity;
                    // Item, projectile, villager and falling block are tested exclusively in that
                    // order, so each entity adds to at most one of those totals. Hostility is
                    // counted separately and can overlap with them.
                    if (isItem) totalItems++;
                    else if (entity instanceof Projectile) totalProjectiles++;
                    else if (entity instanceof Villager) totalVillagers++;
                    else if (entity instanceof FallingBlockEntity) totalFalling++;

                    // Entity block coordinates shifted right by 4 give chunk coordinates, which
                    // are packed into one long key. Each int[3] holds the total, hostile and item
                    // counts for that chunk.
                    long ck = ChunkPos.m_45589_(entity.m_146903_() >> 4, entity.m_146907_() >> 4);
                    int[] arr = chunkCounts.computeIfAbsent(ck, k -> new int[3]);
                    arr[0]++;
                    if (isHostile) arr[1]++;
                    if (isItem) arr[2]++;
                }
            }

            int playerCount = level.m_6907_().size();
            int loadedChunks = level.m_7726_().m_8482_();
            int forcedChunks = level.m_8902_().size();
            totalLoadedChunks += loadedChunks;
            totalForcedChunks += forcedChunks;

            // These values are assigned, not summed, so if several levels matched, the last one
            // scanned would win.
            if (SANCTUM_DIMENSION.equals(dimId)) {
                sanctumPlayers = playerCount;
                sanctumChunks = loadedChunks;
            }

            dims.add(new MonitorSnapshot.DimensionMetric(dimId, entityCount, hostileCount,
                    playerCount, loadedChunks, forcedChunks));

            if (admin && chunkCounts != null) {
                for (Map.Entry<Long, int[]> ce : chunkCounts.entrySet()) {
                    // Only chunks with at least five entities become hot-chunk candidates,
                    // collected across all levels before ranking.
                    if (ce.getValue()[0] >= 5) {
                        hotChunks.add(new MonitorSnapshot.HotChunkEntry(dimId,
                                ChunkPos.m_45592_(ce.getKey()), ChunkPos.m_45602_(ce.getKey()),
                                ce.getValue()[0], ce.getValue()[1], ce.getValue()[2]));
                    }
                }
            }
        }

        // Dimensions are listed with the most entities first.
        dims.sort(Comparator.comparingInt(MonitorSnapshot.DimensionMetric::entityCount).reversed());

        List<MonitorSnapshot.HotChunkEntry> topHotChunks = List.of();
        List<MonitorSnapshot.PlayerLoadEntry> playerEntries = List.of();
        int activeRaiders = 0;

        if (admin) {
            hotChunks.sort(Comparator.comparingInt(MonitorSnapshot.HotChunkEntry::entityCount).reversed());
            // The list is sorted descending by entity count, then trimmed to ten and copied, so
            // the sample does not share the working list.
            topHotChunks = List.copyOf(hotChunks.size() > HOT_CHUNK_LIMIT
                    ? hotChunks.subList(0, HOT_CHUNK_LIMIT) : hotChunks);

            String raidDim = RaidConfig.DUNGEON_DIMENSION.get();
            List<MonitorSnapshot.PlayerLoadEntry> entries = new ArrayList<>();
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                String pDim = p.m_9236_().m_46472_().m_135782_().toString();
                // Uses a fixed 48-block inflation of the player's bounding box, independent of
                // HOTSPOT_RADIUS.
                int localEnts = p.m_284548_().m_6249_((Entity) null,
                        p.m_20191_().m_82400_(48.0), e -> true).size();
                CompoundTag root = p.getPersistentData();
                CompoundTag kjs = MonitorAdminActions.getKubeJsData(p);
                // Raid fields come from the KubeJS tag when getKubeJsData returns one, otherwise
                // from the player's persistent data.
                CompoundTag raidTag = kjs != null ? kjs : root;
                // A player counts as raiding if the flag is set or their dimension equals the
                // configured dungeon dimension.
                boolean inRaid = raidTag.m_128471_("inRaid") || raidDim.equals(pDim);
                if (inRaid) activeRaiders++;
                // Negative stored ranks are reported as 0.
                int raidRank = Math.max(0, raidTag.m_128451_("raidRank"));
                String raidEvent = raidTag.m_128461_("activeRoomEvent").trim();
                // Vault coins are summed from both the Forge tag and the KubeJS tag.
                long vaultedTotal = sumVaultCoins(root.m_128469_("cloudVault"));
                if (kjs != null) vaultedTotal += sumVaultCoins(kjs.m_128469_("cloudVault"));
                // Coin totals above Integer.MAX_VALUE are clamped before narrowing to int.
                entries.add(new MonitorSnapshot.PlayerLoadEntry(
                        p.m_6302_(), pDim, p.f_8943_, localEnts, inRaid, raidRank,
                        raidEvent, (int) Math.min(vaultedTotal, Integer.MAX_VALUE)));
            }
            // Players with the most nearby entities come first.
            entries.sort(Comparator.comparingInt(MonitorSnapshot.PlayerLoadEntry::localEntities).reversed());
            playerEntries = List.copyOf(entries);
        }

        return new GlobalSample(now, admin, List.copyOf(dims), totalLoadedChunks,
                totalHostiles, totalItems, totalProjectiles, totalVillagers, totalFalling,
                totalForcedChunks, sanctumPlayers, sanctumChunks, activeRaiders,
                topHotChunks, playerEntries);
    }

    private static long sumVaultCoins(CompoundTag vault) {
        long sum = 0;
        // Each key's value is added with negatives treated as 0, so a negative entry never lowers
        // the total.
        for (String key : vault.m_128431_()) sum += Math.max(0L, vault.m_128454_(key));
        return sum;
    }

    private static List<MonitorSnapshot.HotspotEntry> toTopList(Map<String, Integer> map, int limit) {
        // Sorts descending by count and keeps the first limit entries; ties come out in no fixed
        // order because the source is a HashMap.
        return map.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(limit)
                .map(e -> new MonitorSnapshot.HotspotEntry(e.getKey(), e.getValue()))
                .toList();
    }
}
