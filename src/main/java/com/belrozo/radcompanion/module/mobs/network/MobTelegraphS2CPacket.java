/*
 * Carries one attack warning from server to client: a ring (centre a, radius r) or a lane (from a
 * to b's x and z, rails r apart), shown for the given ticks. handle passes it to MobTelegraphs
 * only on the client side.
 */
package com.belrozo.radcompanion.module.mobs.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mobs.client.MobTelegraphs;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: where to paint an attack telegraph. */
public record MobTelegraphS2CPacket(boolean line, double ax, double ay, double az, double bx, double bz,
                                    float r, int ticks) implements RadPacket {

    public static MobTelegraphS2CPacket decode(FriendlyByteBuf buf) {
        return new MobTelegraphS2CPacket(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.m_130242_());
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(line);
        buf.writeDouble(ax);
        buf.writeDouble(ay);
        buf.writeDouble(az);
        buf.writeDouble(bx);
        buf.writeDouble(bz);
        buf.writeFloat(r);
        buf.m_130130_(ticks);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MobTelegraphs.add(this));
    }
}
