/*
 * Holds the client's copy of milestone data: one snapshot that combines definitions with the local
 * player's progress, and a map of other players' cosmetic choices keyed by UUID. Definitions and
 * progress arrive separately, and each update keeps the other half of the stored snapshot. clear
 * resets both stores and also empties the icon cache.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MilestoneClientState {
    public record RemoteCosmetic(String cosmeticId, boolean enabled, boolean subtle) {}

    /**
     * Starts as EMPTY and is replaced on each update, never changed in place here.
     */
    private static MilestoneSnapshot snapshot = MilestoneSnapshot.EMPTY;
    private static final Map<UUID, RemoteCosmetic> REMOTE_COSMETICS = new ConcurrentHashMap<>();

    private MilestoneClientState() {}

    public static void updateDefs(MilestoneSnapshot defs) {
        if (defs != null) {
            // Here the stored snapshot is the receiver; updateProgress swaps the roles and takes
            // definitions from the stored one.
            snapshot = snapshot.withDefsOf(defs);
        }
    }

    public static void updateProgress(MilestoneSnapshot progress) {
        if (progress != null) {
            snapshot = progress.withDefsOf(snapshot);
        }
    }

    public static MilestoneSnapshot getSnapshot() { return snapshot; }

    public static void updateRemoteCosmetic(UUID uuid, String cosmeticId, boolean enabled, boolean subtle) {
        if (uuid == null) return;
        // A null cosmetic id is stored as "none", and a newer update for the same player replaces
        // the old entry.
        REMOTE_COSMETICS.put(uuid, new RemoteCosmetic(cosmeticId != null ? cosmeticId : "none", enabled, subtle));
    }

    public static RemoteCosmetic getRemoteCosmetic(UUID uuid) {
        return uuid != null ? REMOTE_COSMETICS.get(uuid) : null;
    }

    public static boolean hasUnclaimedRewards() {
        return snapshot.unclaimedRankRewardCount() > 0;
    }

    public static int getUnclaimedRewardCount() {
        return snapshot.unclaimedRankRewardCount();
    }

    public static void clear() {
        snapshot = MilestoneSnapshot.EMPTY;
        REMOTE_COSMETICS.clear();
        MilestoneClientHandler.clearIconCache();
    }
}
