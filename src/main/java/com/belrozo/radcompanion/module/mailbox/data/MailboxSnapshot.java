/*
 * Bundles what a mailbox view needs into one payload: mail and codex states, their definitions,
 * and the sanctumEnabled flag. encode writes four count-prefixed lists and then the boolean.
 * decode reads them back in exactly that order, so the two must change together.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Full mailbox payload: mail and codex states plus their definitions. */
public record MailboxSnapshot(
        List<EntryState> mailStates,
        List<EntryState> codexStates,
        List<EntryDefinition> mailDefinitions,
        List<EntryDefinition> codexDefinitions,
        boolean sanctumEnabled) {

    /**
     * All four lists empty and sanctumEnabled false.
     */
    public static MailboxSnapshot empty() {
        return new MailboxSnapshot(List.of(), List.of(), List.of(), List.of(), false);
    }

    public void encode(FriendlyByteBuf buf) {
        writeStates(buf, mailStates);
        writeStates(buf, codexStates);
        writeDefs(buf, mailDefinitions);
        writeDefs(buf, codexDefinitions);
        buf.writeBoolean(sanctumEnabled);
    }

    public static MailboxSnapshot decode(FriendlyByteBuf buf) {
        List<EntryState> mailStates = readStates(buf);
        List<EntryState> codexStates = readStates(buf);
        List<EntryDefinition> mailDefs = readDefs(buf);
        List<EntryDefinition> codexDefs = readDefs(buf);
        boolean sanctumEnabled = buf.readBoolean();
        return new MailboxSnapshot(mailStates, codexStates, mailDefs, codexDefs, sanctumEnabled);
    }

    private static void writeStates(FriendlyByteBuf buf, List<EntryState> list) {
        buf.m_130130_(list.size());
        for (EntryState state : list) state.encode(buf);
    }

    private static List<EntryState> readStates(FriendlyByteBuf buf) {
        // The count passes through BoundedBuf.readCount with the limit 4096 before it sizes the
        // ArrayList. writeStates writes the size with no such limit.
        int count = BoundedBuf.readCount(buf, 4096, "count");
        List<EntryState> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(EntryState.decode(buf));
        // List.copyOf returns an unmodifiable list, so a decoded snapshot's lists cannot be
        // changed by callers.
        return List.copyOf(list);
    }

    private static void writeDefs(FriendlyByteBuf buf, List<EntryDefinition> list) {
        buf.m_130130_(list.size());
        for (EntryDefinition def : list) def.encode(buf);
    }

    private static List<EntryDefinition> readDefs(FriendlyByteBuf buf) {
        int count = BoundedBuf.readCount(buf, 4096, "count");
        List<EntryDefinition> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(EntryDefinition.decode(buf));
        return List.copyOf(list);
    }
}
