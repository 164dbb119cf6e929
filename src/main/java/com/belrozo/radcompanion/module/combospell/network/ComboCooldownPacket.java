/*
 * Carries a finisher's cooldown in ticks from server to client, where handle passes it to
 * ComboSpellClientHandler only on the client side.
 */
package com.belrozo.radcompanion.module.combospell.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.combospell.client.ComboSpellClientHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the finisher just fired; carries its cooldown as a raw
 * tick count.
 */
public record ComboCooldownPacket(int cooldownTicks) implements RadPacket {

    /** Sanity ceiling on a decoded cooldown (one hour of ticks). */
    private static final int MAX_TICKS = 20 * 60 * 60;

    /**
     * Bounds the value to 0..72000 on receipt, e.g. 100000 becomes 72000 and -5 becomes 0; encode
     * writes the field unclamped.
     */
    public static ComboCooldownPacket decode(FriendlyByteBuf buf) {
        // Clamp hostile values at the decode boundary so the client never
        // has to trust the wire.
        return new ComboCooldownPacket(Math.max(0, Math.min(buf.m_130242_(), MAX_TICKS)));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(cooldownTicks);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ComboSpellClientHandler.handleCooldown(cooldownTicks));
    }
}
