/*
 * Carries a finisher's effect position and style id from server to client, where handle passes
 * them to ComboSpellClientHandler only on the client side.
 */
package com.belrozo.radcompanion.module.combospell.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.combospell.client.ComboSpellClientHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: play the finisher burst of {@code style} at a point. */
public record ComboSpellVfxS2CPacket(double x, double y, double z, String style) implements RadPacket {

    private static final int MAX_STYLE = 64;

    public static ComboSpellVfxS2CPacket decode(FriendlyByteBuf buf) {
        return new ComboSpellVfxS2CPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130136_(MAX_STYLE));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        BoundedBuf.writeUtf(buf, style, MAX_STYLE);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ComboSpellClientHandler.handleVfx(x, y, z, style));
    }
}
