/*
 * Asks the server to delete one milestone definition by id and hands the request, with the sending
 * player, to MilestoneManager.handleDeleteMilestone. The id is bounded to 128 on both sides, and a
 * null id is sent as an empty string.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Delete a milestone definition. */
public record MilestoneDeleteC2SPacket(String milestoneId) implements RadPacket {
    public static MilestoneDeleteC2SPacket decode(FriendlyByteBuf buf) {
        return new MilestoneDeleteC2SPacket(buf.m_130136_(128));
    }

    public void encode(FriendlyByteBuf buf) {
        BoundedBuf.writeUtf(buf, milestoneId != null ? milestoneId : "", 128);
    }

    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A packet without a sending player is ignored.
        if (player != null) {
            MilestoneManager.handleDeleteMilestone(player, milestoneId);
        }
    }
}
