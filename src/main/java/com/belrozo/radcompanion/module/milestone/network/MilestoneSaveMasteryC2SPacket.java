/*
 * Sends the editor's full category-mastery list from client to server. The body is the count
 * followed by each mastery's own encoding; on the server the list goes, with the sending player,
 * to MilestoneManager.handleSaveMasteries.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Save every category-mastery definition. */
public record MilestoneSaveMasteryC2SPacket(List<CategoryMasteryDefinition> masteries) implements RadPacket {
    public static MilestoneSaveMasteryC2SPacket decode(FriendlyByteBuf buf) {
        return new MilestoneSaveMasteryC2SPacket(BoundedBuf.readList(buf, 64, "milestone masteries", CategoryMasteryDefinition::decode));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(masteries.size());
        for (CategoryMasteryDefinition cm : masteries) cm.encode(buf);
    }

    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            MilestoneManager.handleSaveMasteries(player, masteries);
        }
    }
}
