/*
 * Pushes the milestone, rank and mastery definitions from server to client, with no player
 * progress. On the client it hands them to MilestoneClientHandler.handleDefs.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientHandler;
import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MilestoneDefsS2CPacket(MilestoneSnapshot snapshot) implements RadPacket {
    public static MilestoneDefsS2CPacket decode(FriendlyByteBuf buf) {
        return new MilestoneDefsS2CPacket(MilestoneSnapshot.decodeDefs(buf));
    }

    public void encode(FriendlyByteBuf buf) {
        snapshot.encodeDefs(buf);
    }

    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MilestoneClientHandler.handleDefs(snapshot));
    }
}
