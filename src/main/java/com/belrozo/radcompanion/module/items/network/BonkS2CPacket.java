/*
 * Carries a bonk target entity id, an item stack, a text key and a stun duration from server to
 * client, where handling starts the client bonk effect.
 */
package com.belrozo.radcompanion.module.items.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.items.client.BonkRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: starts the bonk effect on the client. */
public record BonkS2CPacket(int targetId, ItemStack stack, String textKey, int stunTicks) implements RadPacket {

    public static BonkS2CPacket decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them. The text key is capped at 128
        // characters, and stun ticks are clamped to 0–200 whatever the sender wrote.
        return new BonkS2CPacket(
                buf.m_130242_(), buf.m_130267_(),
                buf.m_130136_(128), BoundedBuf.clamp(buf.m_130242_(), 0, 200));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(targetId);
        buf.m_130055_(stack);
        BoundedBuf.writeUtf(buf, textKey, 128);
        buf.m_130130_(stunTicks);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BonkRenderer.start(this));
    }
}
