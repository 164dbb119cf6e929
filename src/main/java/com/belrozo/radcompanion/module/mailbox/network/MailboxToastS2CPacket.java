/*
 * Tells the client to show a toast for a mail or codex entry, carrying the entry kind, title,
 * sender name and icon item ID. handle forwards them to MailboxClientHandler.handleToast on the
 * client only.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.client.MailboxClientHandler;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: pop a toast for a mail / codex entry. */
public record MailboxToastS2CPacket(
        EntryKind kind,
        String title,
        String sender,
        String iconItemId
) implements RadPacket {

    public static MailboxToastS2CPacket decode(FriendlyByteBuf buf) {
        return new MailboxToastS2CPacket(
                buf.m_130066_(EntryKind.class),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128));
    }

    @Override public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(kind);
        // Each string is capped at 128 on both write and read, and null becomes an empty string,
        // so the client receives "" wherever the server had null.
        buf.m_130072_(title != null ? title : "", 128);
        buf.m_130072_(sender != null ? sender : "", 128);
        buf.m_130072_(iconItemId != null ? iconItemId : "", 128);
    }

    @Override public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MailboxClientHandler.handleToast(kind, title, sender, iconItemId));
    }
}
