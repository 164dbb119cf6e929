/*
 * Holds the newest mailbox snapshot on the client, for the book screen to read, and counts its
 * unread letters and codex entries. It starts empty and is replaced whole on every sync.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import com.belrozo.radcompanion.module.mailbox.data.EntryState;
import com.belrozo.radcompanion.module.mailbox.data.MailboxSnapshot;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MailboxClientState {
    private static MailboxSnapshot snapshot = MailboxSnapshot.empty();

    private MailboxClientState() {}

    public static MailboxSnapshot getSnapshot() {
        return snapshot;
    }

    static void update(MailboxSnapshot next) {
        snapshot = next != null ? next : MailboxSnapshot.empty();
    }

    public static int getUnreadMailCount() {
        int n = 0;
        for (EntryState s : snapshot.mailStates()) if (!s.read() && !s.deleted()) n++;
        return n;
    }

    public static int getUnreadCodexCount() {
        int n = 0;
        for (EntryState s : snapshot.codexStates()) if (!s.read()) n++;
        return n;
    }
}
