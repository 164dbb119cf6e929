/*
 * Delivers a player's mailbox snapshot from the server to the client, together with the tab to
 * show first, whether to open the screen, and an entry ID to focus. The snapshot encodes and
 * decodes itself ahead of the three trailing fields. handle runs MailboxClientHandler.handleSync
 * only on the client distribution.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.client.MailboxClientHandler;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.MailboxSnapshot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client player snapshot for the player screen, with the initial tab,
 * whether to open the screen, and an entry to focus.
 */
public record MailboxSyncS2CPacket(
        MailboxSnapshot snapshot,
        EntryKind initialTab,
        boolean openScreen,
        String focusEntryId
) implements RadPacket {

    /**
     * Shorthand for callers with nothing to focus: it passes an empty focus ID, which is also what
     * encode writes for a null one.
     */
    public MailboxSyncS2CPacket(MailboxSnapshot snapshot, EntryKind initialTab, boolean openScreen) {
        this(snapshot, initialTab, openScreen, "");
    }

    public static MailboxSyncS2CPacket decode(FriendlyByteBuf buf) {
        MailboxSnapshot snapshot = MailboxSnapshot.decode(buf);
        EntryKind tab = buf.m_130066_(EntryKind.class);
        boolean open = buf.readBoolean();
        String focusId = buf.m_130136_(128);
        return new MailboxSyncS2CPacket(snapshot, tab, open, focusId);
    }

    @Override public void encode(FriendlyByteBuf buf) {
        snapshot.encode(buf);
        buf.m_130068_(initialTab);
        buf.writeBoolean(openScreen);
        buf.m_130072_(focusEntryId != null ? focusEntryId : "", 128);
    }

    @Override public void handle(NetworkEvent.Context context) {
        // The nested supplier keeps the reference to MailboxClientHandler from being resolved
        // until the code actually runs on the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MailboxClientHandler.handleSync(snapshot, initialTab, openScreen, focusEntryId));
    }
}
