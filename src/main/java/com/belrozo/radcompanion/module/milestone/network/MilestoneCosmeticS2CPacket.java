/*
 * Tells a client which cosmetic a given player has, and whether it is enabled and subtle, so the
 * client handler can apply it to that player by UUID. The fields travel as the UUID, the id
 * bounded to 64, then the two flags, and decode reads them back in that order.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientHandler;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MilestoneCosmeticS2CPacket(UUID playerUuid, String cosmeticId, boolean enabled, boolean subtle) implements RadPacket {
    public static MilestoneCosmeticS2CPacket decode(FriendlyByteBuf buf) {
        return new MilestoneCosmeticS2CPacket(buf.m_130259_(), buf.m_130136_(64), buf.readBoolean(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerUuid);
        // A null id is written as "none", so a decoded packet never holds null.
        BoundedBuf.writeUtf(buf, cosmeticId != null ? cosmeticId : "none", 64);
        buf.writeBoolean(enabled);
        buf.writeBoolean(subtle);
    }

    public void handle(NetworkEvent.Context context) {
        // DistExecutor runs the inner supplier only on the client, so MilestoneClientHandler is
        // never called on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MilestoneClientHandler.handleRemoteCosmetic(playerUuid, cosmeticId, enabled, subtle));
    }
}
