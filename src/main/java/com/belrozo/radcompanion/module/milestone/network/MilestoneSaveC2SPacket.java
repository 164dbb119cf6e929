/*
 * Sends one edited milestone definition and an unlockForSelf flag from client to server. On the
 * server both go, with the sending player, to MilestoneManager.handleSaveMilestone. The body is
 * the definition's own encoding followed by the flag.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Save one milestone definition. */
public record MilestoneSaveC2SPacket(MilestoneDefinition milestone, boolean unlockForSelf) implements RadPacket {
    public static MilestoneSaveC2SPacket decode(FriendlyByteBuf buf) {
        // The definition is decoded first, so MilestoneDefinition.decode must consume exactly the
        // bytes its encode wrote, or the flag is read from the wrong place.
        return new MilestoneSaveC2SPacket(MilestoneDefinition.decode(buf), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        // milestone must not be null, since there is no fallback here as there is for string
        // fields.
        milestone.encode(buf);
        buf.writeBoolean(unlockForSelf);
    }

    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            MilestoneManager.handleSaveMilestone(player, milestone, unlockForSelf);
        }
    }
}
