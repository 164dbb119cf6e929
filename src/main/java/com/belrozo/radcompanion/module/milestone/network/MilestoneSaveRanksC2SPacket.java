/*
 * Sends the editor's full rank list from client to server. The body is the count followed by each
 * rank's own encoding; on the server the list goes, with the sending player, to
 * MilestoneManager.handleSaveRanks.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Save every rank definition. */
public record MilestoneSaveRanksC2SPacket(List<RankDefinition> ranks) implements RadPacket {
    public static MilestoneSaveRanksC2SPacket decode(FriendlyByteBuf buf) {
        return new MilestoneSaveRanksC2SPacket(BoundedBuf.readList(buf, 256, "milestone ranks", RankDefinition::decode));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(ranks.size());
        for (RankDefinition r : ranks) r.encode(buf);
    }

    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            MilestoneManager.handleSaveRanks(player, ranks);
        }
    }
}
