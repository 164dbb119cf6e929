/*
 * Holds the latest Sanctum box and per-room relic progress for the client in two static fields, so
 * code such as the sigil tooltip can read them without passing a handle. Setters replace each
 * value wholesale, and clear resets both to null; null means nothing has been received, and every
 * reader must allow for it.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.network.SanctumProgressS2CPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side copy of the player's Sanctum box and relic progress.
 */
@OnlyIn(Dist.CLIENT)
public final class SanctumClientState {

    /** Min corner and size of the box, plus its cell size. */
    public record Box(String wing, int minX, int minY, int minZ, int w, int h, int d, int cell) {}

    @Nullable private static Box box;
    @Nullable private static List<SanctumProgressS2CPacket.Room> progress;

    private SanctumClientState() {}

    @Nullable
    public static Box box() {
        return box;
    }

    public static void setBox(@Nullable Box value) {
        box = value;
    }

    @Nullable
    public static List<SanctumProgressS2CPacket.Room> progress() {
        return progress;
    }

    /**
     * The list is stored as given. An empty list is not the same as null here: SigilTooltip shows
     * an "unknown" line for an empty list and nothing at all for null.
     */
    public static void setProgress(List<SanctumProgressS2CPacket.Room> rooms) {
        progress = rooms;
    }

    /** Drops both the box and the progress. */
    public static void clear() {
        box = null;
        progress = null;
    }
}
