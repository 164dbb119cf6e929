/*
 * Lets RadNetwork treat every message alike: it writes each payload with encode and, on the
 * receiving main thread, passes the context to handle.
 */
package com.belrozo.radcompanion.core.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The packet contract for the single channel. Implementations are Forge messages registered
 * via {@link RadNetwork#register}; {@code handle} runs on the main thread of the side the
 * packet was routed to.
 */
public interface RadPacket {
    void encode(FriendlyByteBuf buf);

    void handle(NetworkEvent.Context ctx);
}
