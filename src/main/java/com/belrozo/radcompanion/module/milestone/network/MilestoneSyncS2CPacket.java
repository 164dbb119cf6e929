/*
 * Pushes a player's milestone progress snapshot from server to client with a tab index and an
 * open-screen flag. On the client it hands them to MilestoneClientHandler.handleSync.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientHandler;
import com.belrozo.radcompanion.module.milestone.data.MilestoneSnapshot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MilestoneSyncS2CPacket(MilestoneSnapshot snapshot, int initialTab, boolean openScreen) implements RadPacket {
    public static MilestoneSyncS2CPacket decode(FriendlyByteBuf buf) {
        // The snapshot uses its progress encoding, so decodeProgress must read exactly what
        // encodeProgress writes before the tab and flag are read.
        return new MilestoneSyncS2CPacket(MilestoneSnapshot.decodeProgress(buf), buf.m_130242_(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        snapshot.encodeProgress(buf);
        buf.m_130130_(initialTab);
        buf.writeBoolean(openScreen);
    }

    public void handle(NetworkEvent.Context context) {
        // Runs only on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MilestoneClientHandler.handleSync(snapshot, initialTab, openScreen));
    }
}
