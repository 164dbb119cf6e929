/*
 * Sends one edited entry definition from the client to the server, with a flag asking that it also
 * be delivered to the sender. handle passes both to MailboxManager.handleSaveEntry and ignores
 * packets that have no sending player.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: save one entry. */
public record MailboxSaveEntryC2SPacket(
        EntryDefinition entry,
        boolean deliverToSelf
) implements RadPacket {

    public static MailboxSaveEntryC2SPacket decode(FriendlyByteBuf buf) {
        // The entry is decoded first and the flag second, matching encode; swapping either side
        // would misread the boolean as entry data.
        EntryDefinition entry = EntryDefinition.decode(buf);
        boolean deliverToSelf = buf.readBoolean();
        return new MailboxSaveEntryC2SPacket(entry, deliverToSelf);
    }

    @Override public void encode(FriendlyByteBuf buf) {
        entry.encode(buf);
        buf.writeBoolean(deliverToSelf);
    }

    @Override public void handle(NetworkEvent.Context context) {
        ServerPlayer sender = context.getSender();
        if (sender != null) MailboxManager.handleSaveEntry(sender, entry, deliverToSelf);
    }
}
