/*
 * Asks the server to delete one mailbox entry for the sending player, and handle forwards the ID
 * to MailboxManager.handleDeleteEntry.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: delete one entry. */
public record MailboxDeleteEntryC2SPacket(String entryId) implements RadPacket {

    public static MailboxDeleteEntryC2SPacket decode(FriendlyByteBuf buf) {
        return new MailboxDeleteEntryC2SPacket(buf.m_130136_(128));
    }

    @Override public void encode(FriendlyByteBuf buf) {
        // Null is sent as an empty string, and the write and read sides both use the same
        // 128-character bound.
        buf.m_130072_(entryId != null ? entryId : "", 128);
    }

    @Override public void handle(NetworkEvent.Context context) {
        ServerPlayer sender = context.getSender();
        if (sender != null) MailboxManager.handleDeleteEntry(sender, entryId);
    }
}
