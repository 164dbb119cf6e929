/*
 * Carries out admin requests from the monitor: it teleports an operator to a chunk or to a player,
 * purges dropped items or hostile mobs across server levels, and clears raid flags on a player.
 * The teleport methods check operator status themselves and return early after telling the admin
 * what failed, in red. Purge and raid reset report back through a count or a boolean instead.
 * isProtected holds the protection rules for both purge modes, and resolveLevel turns an id string
 * into a loaded level or null.
 */
package com.belrozo.radcompanion.module.monitor.data;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.core.compat.KubeJsCompat;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.Tags;

/**
 * Server-side admin utilities.
 * The teleport actions re-validate operator permission on the server before executing.
 */
public final class MonitorAdminActions {

    /**
     * Equals 1,875,000 (30,000,000 / 16); checking it before multiplying keeps chunkX * 16 + 8
     * within int range, at most 30,000,008.
     */
    private static final int MAX_CHUNK_COORD = 30_000_000 / 16;
    /**
     * 24 squared, 576: a hostile counts as near when m_20280_ against any player in its level is
     * at most this value.
     */
    private static final double HOSTILE_SAFE_DISTANCE_SQ = 24.0 * 24.0;
    /**
     * 1200 ticks is one minute at 20 ticks per second; younger items survive a purge.
     */
    private static final int ITEM_MIN_AGE_TICKS = 1200;

    private MonitorAdminActions() {}

    public static boolean isAdmin(ServerPlayer player) {
        return RadCommand.isOp(player.m_20203_());
    }

    public static void teleportToChunk(ServerPlayer admin, String dimensionId, int chunkX, int chunkZ) {
        if (!isAdmin(admin)) return;
        MinecraftServer server = admin.m_20194_();
        if (server == null) return;

        ServerLevel targetLevel = resolveLevel(server, dimensionId);
        if (targetLevel == null) {
            admin.m_213846_(Component.m_237113_("[RAD Admin] Dimension not loaded: " + dimensionId)
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        if (Math.abs(chunkX) > MAX_CHUNK_COORD || Math.abs(chunkZ) > MAX_CHUNK_COORD) {
            admin.m_213846_(Component.m_237113_("[RAD Admin] Chunk coordinates out of range.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // Targets the centre column of the chunk, so chunk -3 gives bx = -48 + 8 = -40.
        int bx = chunkX * 16 + 8;
        int bz = chunkZ * 16 + 8;
        if (!targetLevel.m_7232_(chunkX, chunkZ) || !targetLevel.m_6857_().m_156093_(bx, bz)) {
            admin.m_213846_(Component.m_237113_("[RAD Admin] That chunk is not loaded or is outside the world border.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        int by = targetLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // If the returned height is at or one above m_141937_, it is replaced with 64 or with
        // m_5736_ plus two, whichever is higher, so the landing height is never taken from that
        // low value.
        if (by <= targetLevel.m_141937_() + 1) {
            by = Math.max(64, targetLevel.m_5736_() + 2);
        }

        // Adds 0.5 to centre on the block and 1.0 above the found height, and passes the admin's
        // own m_146908_ and m_146909_ values through unchanged.
        admin.m_8999_(targetLevel, bx + 0.5, by + 1.0, bz + 0.5,
                admin.m_146908_(), admin.m_146909_());
        admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Teleported to " + dimensionId + " [" + bx + ", " + by + ", " + bz + "]")
                        .m_130940_(ChatFormatting.GREEN)));
    }

    public static void teleportToPlayer(ServerPlayer admin, String targetPlayerName) {
        if (!isAdmin(admin)) return;
        MinecraftServer server = admin.m_20194_();
        if (server == null) return;

        // Lookup uses the exact name string; a null result is reported as offline and nothing
        // moves.
        ServerPlayer target = server.m_6846_().m_11255_(targetPlayerName);
        if (target == null) {
            admin.m_213846_(Component.m_237113_("[RAD Admin] Player offline: " + targetPlayerName)
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // Uses the target's level, three coordinates and its m_146908_ and m_146909_ values, so
        // the admin lands on the target's exact position.
        admin.m_8999_(target.m_284548_(),
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                target.m_146908_(), target.m_146909_());
        admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Teleported to " + target.m_6302_()).m_130940_(ChatFormatting.GREEN)));
    }

    /**
     * Purges stale unprotected items, or unprotected hostiles away from players.
     * Without a dimension filter, the Sanctum and dungeon dimensions are skipped;
     * with one, only that dimension is purged.
     */
    public static int safePurge(MinecraftServer server, boolean itemsOnly, @Nullable String dimensionFilter) {
        int removed = 0;
        for (ServerLevel level : server.m_129785_()) {
            String dimId = level.m_46472_().m_135782_().toString();
            // A null or blank filter means no filter, so every level except the managed ones is
            // scanned. A non-blank filter must equal the full id exactly, such as
            // rad_companion:sanctum, and then even a managed dimension is purged.
            boolean explicit = (dimensionFilter != null && !dimensionFilter.isBlank());
            if ((explicit && !dimensionFilter.equals(dimId))
                    || (!explicit && isManagedDimension(dimId))) {
                continue;
            }

            // Matches are gathered first and discarded in a second loop, so the level's entity
            // collection is not changed while it is being iterated.
            List<Entity> toDiscard = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (itemsOnly) {
                    if (entity instanceof ItemEntity item) {
                        // Item mode ignores every non-item; an item must be unprotected and have
                        // an m_32059_ value of at least ITEM_MIN_AGE_TICKS.
                        if (!item.m_8077_() && !isProtected(item) && item.m_32059_() >= ITEM_MIN_AGE_TICKS) {
                            toDiscard.add(entity);
                        }
                    }
                } else {
                    if (entity instanceof Enemy && !isProtected(entity) && !isNearAnyPlayer(level, entity)) {
                        toDiscard.add(entity);
                    }
                }
            }
            for (Entity entity : toDiscard) {
                entity.m_146870_();
                removed++;
            }
        }
        return removed;
    }

    private static boolean isManagedDimension(String dimId) {
        // The dungeon id is read from raid config on each call, so a changed value applies to the
        // next purge.
        return dimId.equals(RaidConfig.DUNGEON_DIMENSION.get())
                || dimId.equals("rad_companion:sanctum");
    }

    private static boolean isNearAnyPlayer(ServerLevel level, Entity entity) {
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(entity) <= HOSTILE_SAFE_DISTANCE_SQ) return true;
        }
        return false;
    }

    private static boolean isProtected(Entity entity) {
        // Each rule returns true on its own, so one matching rule is enough to keep the entity.
        if (entity.m_8077_()) return true;
        if (entity.m_20160_() || entity.m_20159_()) return true;
        if (entity.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) return true;
        if (entity instanceof Mob mob && (mob.m_21532_() || mob.m_21523_())) return true;
        if (entity instanceof TamableAnimal tame && tame.m_21824_()) return true;
        if (entity instanceof WitherBoss || entity instanceof EnderDragon
                || entity instanceof ElderGuardian || entity instanceof Warden) return true;

        // Tag matching is by case-insensitive substring, so tags such as RaidBoss or
        // my_protected_mob both protect the entity.
        for (String tag : entity.m_19880_()) {
            String lower = tag.toLowerCase();
            if (lower.contains("raid") || lower.contains("sanctum") || lower.contains("boss")
                    || lower.contains("protected")) {
                return true;
            }
        }
        return false;
    }

    public static boolean resetStuckRaid(MinecraftServer server, String targetPlayerName) {
        ServerPlayer target = server.m_6846_().m_11255_(targetPlayerName);
        if (target == null) return false;

        // The player's own persistent data and the KubeJS store are cleared the same way; a null
        // KubeJS tag only skips the second clear.
        clearRaidKeys(target.getPersistentData());
        CompoundTag kjs = getKubeJsData(target);
        if (kjs != null) clearRaidKeys(kjs);

        target.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Your active raid state has been reset by an admin.")
                        .m_130940_(ChatFormatting.YELLOW)));
        return true;
    }

    private static void clearRaidKeys(CompoundTag tag) {
        // inRaid is written as false rather than removed, so a later read finds an explicit false;
        // the other three keys are removed.
        tag.m_128379_("inRaid", false);
        tag.m_128473_("activeRoomEvent");
        tag.m_128473_("killMultiplierActive");
        tag.m_128473_("raidStartTime");
    }

    /** @see KubeJsCompat#persistentData(ServerPlayer) */
    @Nullable
    public static CompoundTag getKubeJsData(ServerPlayer player) {
        return KubeJsCompat.persistentData(player);
    }

    @Nullable
    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        // A null parse result and an id with no loaded level both return null, which
        // teleportToChunk reports as a dimension that is not loaded.
        ResourceLocation rl = ResourceLocation.m_135820_(dimensionId);
        if (rl == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
        return server.m_129880_(key);
    }
}
