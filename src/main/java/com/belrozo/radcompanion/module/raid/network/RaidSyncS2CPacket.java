/*
 * Serializes a RaidSnapshot with a SyncMode for the client. encode writes the mode, the scalar
 * fields, the event list, the history list, and then a presence flag followed by the summary.
 * decode reads that same sequence and rebuilds the nested records. The format has no field tags,
 * so every read in decode must match encode's write in order and kind, and adding a snapshot field
 * means editing both. On receipt, handle acts only on the client dist, where it passes snapshot
 * and mode to RaidClientHandler.
 */
package com.belrozo.radcompanion.module.raid.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.raid.client.RaidClientHandler;
import com.belrozo.radcompanion.module.raid.data.RaidSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet carrying the latest {@link RaidSnapshot} to the client.
 */
public record RaidSyncS2CPacket(
        RaidSnapshot snapshot,
        SyncMode mode
) implements RadPacket {

    /**
     * Tells the client what to do with the data: refresh, open the screen, toggle the HUD or open
     * the summary. It is written first, ahead of the snapshot.
     */
    public enum SyncMode {
        UPDATE,
        OPEN_SCREEN,
        TOGGLE_HUD,
        OPEN_SUMMARY
    }

    public static RaidSyncS2CPacket decode(FriendlyByteBuf buf) {
        // Read before any snapshot field, mirroring encode's first write.
        SyncMode mode = buf.m_130066_(SyncMode.class);
        boolean inRaid = buf.readBoolean();
        boolean inDungeonDim = buf.readBoolean();
        int runKills = buf.m_130242_();
        int runChests = buf.m_130242_();
        int estimatedTokens = buf.m_130242_();
        int vaultedRaidCoins = buf.m_130242_();
        int runElapsedSeconds = buf.m_130242_();
        int rank = buf.m_130242_();
        int totalXp = buf.m_130242_();
        int xpIntoRank = buf.m_130242_();
        int xpForNextRank = buf.m_130242_();
        double tokenBonus = buf.readDouble();
        int runsCompleted = buf.m_130242_();
        int lifetimeKills = buf.m_130242_();
        int tokensEarned = buf.m_130242_();
        int totalDeaths = buf.m_130242_();
        int bestKillRun = buf.m_130242_();
        // These string limits, 128 for biome and 64 for stage, match the limits passed in encode.
        // If they differed, encode could write strings that decode refuses.
        String biome = buf.m_130136_(128);
        String stage = buf.m_130136_(64);
        int difficultyLevel = buf.m_130242_();

        // The count goes through BoundedBuf.readCount with a limit of 4096 instead of a direct
        // read, and the result presizes the list.
        int eventCount = BoundedBuf.readCount(buf, 4096, "eventCount");
        List<RaidSnapshot.ActiveEvent> events = new ArrayList<>(eventCount);
        for (int i = 0; i < eventCount; i++) {
            events.add(new RaidSnapshot.ActiveEvent(
                    buf.m_130136_(128), buf.m_130242_(), buf.readInt()));
        }

        int historyCount = BoundedBuf.readCount(buf, 4096, "historyCount");
        List<RaidSnapshot.RunHistoryEntry> history = new ArrayList<>(historyCount);
        for (int i = 0; i < historyCount; i++) {
            // The 13 reads map by position to RunHistoryEntry: duration, biome, stage, difficulty,
            // then nine ints ending with rankAfter. Reordering the record's components without
            // changing encode would scramble the fields.
            history.add(new RaidSnapshot.RunHistoryEntry(
                    buf.m_130242_(), buf.m_130136_(128), buf.m_130136_(64),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_()));
        }

        RaidSnapshot.RunSummary summary = null;
        // A boolean precedes the summary so that null survives the trip. When the flag is false,
        // summary stays null and no further bytes are read.
        boolean hasSummary = buf.readBoolean();
        if (hasSummary) {
            // The 21 values follow RunSummary's component order. The 18th is a double, the 19th a
            // boolean, and the last two strings allow up to 256 characters.
            summary = new RaidSnapshot.RunSummary(
                    buf.m_130242_(), buf.m_130136_(128), buf.m_130136_(64),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readDouble(),
                    buf.readBoolean(), buf.m_130136_(256), buf.m_130136_(256));
        }

        RaidSnapshot snapshot = new RaidSnapshot(
                inRaid, inDungeonDim, runKills, runChests, estimatedTokens,
                vaultedRaidCoins, runElapsedSeconds, rank, totalXp, xpIntoRank,
                xpForNextRank, tokenBonus, runsCompleted, lifetimeKills,
                tokensEarned, totalDeaths, bestKillRun,
                biome, stage, difficultyLevel,
                events, history, summary);
        return new RaidSyncS2CPacket(snapshot, mode);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        // Every write below is the exact mirror of a read in decode, in the same order.
        buf.m_130068_(mode);
        buf.writeBoolean(snapshot.inRaid());
        buf.writeBoolean(snapshot.inDungeonDim());
        buf.m_130130_(snapshot.runKills());
        buf.m_130130_(snapshot.runChests());
        buf.m_130130_(snapshot.estimatedTokens());
        buf.m_130130_(snapshot.vaultedRaidCoins());
        buf.m_130130_(snapshot.runElapsedSeconds());
        buf.m_130130_(snapshot.rank());
        buf.m_130130_(snapshot.totalXp());
        buf.m_130130_(snapshot.xpIntoRank());
        buf.m_130130_(snapshot.xpForNextRank());
        // tokenBonus is the only non-integer scalar, written as an 8-byte double and read back
        // with readDouble.
        buf.writeDouble(snapshot.tokenBonus());
        buf.m_130130_(snapshot.runsCompleted());
        buf.m_130130_(snapshot.lifetimeKills());
        buf.m_130130_(snapshot.tokensEarned());
        buf.m_130130_(snapshot.totalDeaths());
        buf.m_130130_(snapshot.bestKillRun());
        buf.m_130072_(snapshot.biome(), 128);
        buf.m_130072_(snapshot.stage(), 64);
        buf.m_130130_(snapshot.difficultyLevel());

        List<RaidSnapshot.ActiveEvent> events = snapshot.activeEvents();
        // The size goes ahead of the elements so decode knows how many entries to read and can
        // presize its list.
        buf.m_130130_(events.size());
        for (RaidSnapshot.ActiveEvent ev : events) {
            buf.m_130072_(ev.name(), 128);
            buf.m_130130_(ev.remainingSeconds());
            buf.writeInt(ev.colorRgb());
        }

        List<RaidSnapshot.RunHistoryEntry> history = snapshot.runHistory();
        buf.m_130130_(history.size());
        for (RaidSnapshot.RunHistoryEntry h : history) {
            buf.m_130130_(h.durationSeconds());
            buf.m_130072_(h.biome(), 128);
            buf.m_130072_(h.stage(), 64);
            buf.m_130130_(h.difficultyLevel());
            buf.m_130130_(h.kills());
            buf.m_130130_(h.bossKills());
            buf.m_130130_(h.minibossKills());
            buf.m_130130_(h.chests());
            buf.m_130130_(h.deaths());
            buf.m_130130_(h.rescues());
            buf.m_130130_(h.xpEarned());
            buf.m_130130_(h.tokensEarned());
            buf.m_130130_(h.rankAfter());
        }

        RaidSnapshot.RunSummary s = snapshot.lastSummary();
        // A null summary writes only false. Otherwise every summary field follows, matching
        // decode's branch.
        buf.writeBoolean(s != null);
        if (s != null) {
            buf.m_130130_(s.durationSeconds());
            buf.m_130072_(s.biome(), 128);
            buf.m_130072_(s.stage(), 64);
            buf.m_130130_(s.difficultyLevel());
            buf.m_130130_(s.kills());
            buf.m_130130_(s.bossKills());
            buf.m_130130_(s.minibossKills());
            buf.m_130130_(s.chests());
            buf.m_130130_(s.deaths());
            buf.m_130130_(s.rescues());
            buf.m_130130_(s.xpEarned());
            buf.m_130130_(s.totalXp());
            buf.m_130130_(s.oldRank());
            buf.m_130130_(s.newRank());
            buf.m_130130_(s.xpIntoRank());
            buf.m_130130_(s.xpForNextRank());
            buf.m_130130_(s.tokensEarned());
            buf.writeDouble(s.rankMultiplier());
            buf.writeBoolean(s.tokenCapReached());
            buf.m_130072_(s.fakeStat1(), 256);
            buf.m_130072_(s.fakeStat2(), 256);
        }
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        // The nested lambdas defer the call so RaidClientHandler is only reached when running on
        // the client. On a dedicated server this does nothing.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> RaidClientHandler.handleSync(snapshot, mode));
    }
}
