/*
 * Tells the server that the client's monitor screen opened or closed, so its live telemetry
 * subscription starts or stops. One boolean on the wire; handle passes it, with the sender, to
 * MonitorEvents.setSubscribed.
 */
package com.belrozo.radcompanion.module.monitor.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.monitor.MonitorEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record MonitorToggleC2SPacket(boolean active) implements RadPacket {
    public static MonitorToggleC2SPacket decode(FriendlyByteBuf buf) {
        return new MonitorToggleC2SPacket(buf.readBoolean());
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            MonitorEvents.setSubscribed(player, active);
        }
    }
}
