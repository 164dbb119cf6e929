package com.belrozo.radcompanion.module.raid.client;

import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of the latest snapshot and the wall-clock time it arrived, which the HUD uses
 * to advance timers between syncs, plus the HUD visibility flag. update() stamps the time. clear()
 * resets the snapshot and time but leaves visibility as it was.
 */
@OnlyIn(Dist.CLIENT)
public final class RaidClientState {

    @Nullable
    private static RaidSnapshot latestSnapshot;
    private static long lastSyncMillis;
    private static boolean hudVisible = true;

    private RaidClientState() {
    }

    public static void update(RaidSnapshot snapshot) {
        latestSnapshot = snapshot;
        lastSyncMillis = System.currentTimeMillis();
    }

    @Nullable
    public static RaidSnapshot getLatest() {
        return latestSnapshot;
    }

    public static int elapsedSecondsSinceSync() {
        // Before any update, or after clear(), no time is counted.
        if (lastSyncMillis <= 0L) {
            return 0;
        }
        // Clamped to zero if the clock moved backwards; division truncates, so 2,500 ms gives 2
        // seconds.
        long deltaMs = Math.max(0L, System.currentTimeMillis() - lastSyncMillis);
        return (int) (deltaMs / 1000L);
    }

    public static boolean isHudVisible() {
        return hudVisible;
    }

    public static boolean toggleHudVisible() {
        hudVisible = !hudVisible;
        return hudVisible;
    }

    public static void clear() {
        latestSnapshot = null;
        lastSyncMillis = 0L;
    }
}
