/*
 * Sends a toast notice from server to client and hands it to MilestoneClientHandler.handleToast.
 * The notice holds a rank-up flag, a title, a subtitle and an icon item id.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MilestoneToastS2CPacket(boolean isRankUp, String title, String subtitle, String iconItemId) implements RadPacket {
    public static MilestoneToastS2CPacket decode(FriendlyByteBuf buf) {
        // The bounds 128, 160 and 128 match those passed to BoundedBuf.writeUtf in encode, field
        // by field.
        return new MilestoneToastS2CPacket(buf.readBoolean(), buf.m_130136_(128), buf.m_130136_(160), buf.m_130136_(128));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(isRankUp);
        // Null strings go out as "", so the client never gets null.
        BoundedBuf.writeUtf(buf, title != null ? title : "", 128);
        BoundedBuf.writeUtf(buf, subtitle != null ? subtitle : "", 160);
        BoundedBuf.writeUtf(buf, iconItemId != null ? iconItemId : "", 128);
    }

    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MilestoneClientHandler.handleToast(isRankUp, title, subtitle, iconItemId));
    }
}
