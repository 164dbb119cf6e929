/*
 * Carries a mailbox action chosen on the client to the server. There, handle passes the action and
 * the optional entry ID to MailboxManager.handleAction for the sending player. decode reads the
 * two fields in the same order that encode writes them.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: a mailbox action, optionally targeting one entry by ID.
 */
public record MailboxActionC2SPacket(Action action, String entryId) implements RadPacket {

    public enum Action { OPEN_MAIL, OPEN_CODEX, MARK_READ, CLAIM_REWARD, CLAIM_ALL, DELETE, OPEN_ARCHIVE_WING }

    public static MailboxActionC2SPacket decode(FriendlyByteBuf buf) {
        return new MailboxActionC2SPacket(buf.m_130066_(Action.class), buf.m_130136_(128));
    }

    @Override public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        // A null entryId is written as an empty string, so after the round trip the server sees ""
        // rather than null.
        buf.m_130072_(entryId != null ? entryId : "", 128);
    }

    @Override public void handle(NetworkEvent.Context context) {
        ServerPlayer sender = context.getSender();
        if (sender == null) return;
        MailboxManager.handleAction(sender, action, entryId);
    }
}
