/*
 * Ships the full list of entry definitions from the server to the client editor, along with the
 * entry to select, whether to open the screen, and a status line. Entries are written count-first
 * and each definition encodes itself. The remaining fields follow in a fixed order that decode
 * mirrors. On the client, handle hands everything to MailboxClientHandler.handleEditorSync.
 */
package com.belrozo.radcompanion.module.mailbox.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.mailbox.client.MailboxClientHandler;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: editor payload. */
public record MailboxOpenEditorS2CPacket(
        List<EntryDefinition> allEntries,
        String selectedEntryId,
        boolean openScreen,
        String statusMessage
) implements RadPacket {

    public static MailboxOpenEditorS2CPacket decode(FriendlyByteBuf buf) {
        // The count is read through BoundedBuf.readCount with 4096 passed as its limit, before the
        // list is presized from it.
        int n = BoundedBuf.readCount(buf, 4096, "count");
        List<EntryDefinition> all = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            all.add(EntryDefinition.decode(buf));
        }
        String selectedId = buf.m_130136_(128);
        boolean open = buf.readBoolean();
        String status = buf.m_130136_(256);
        // List.copyOf gives the record an unmodifiable list.
        return new MailboxOpenEditorS2CPacket(List.copyOf(all), selectedId, open, status);
    }

    @Override public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(allEntries.size());
        for (EntryDefinition d : allEntries) d.encode(buf);
        buf.m_130072_(selectedEntryId != null ? selectedEntryId : "", 128);
        buf.writeBoolean(openScreen);
        buf.m_130072_(statusMessage != null ? statusMessage : "", 256);
    }

    @Override public void handle(NetworkEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MailboxClientHandler.handleEditorSync(allEntries, selectedEntryId, openScreen, statusMessage));
    }
}
