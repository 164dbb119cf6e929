/*
 * Client entry points for the mailbox packets. A sync replaces the snapshot in MailboxClientState
 * and refreshes an open book screen in place, or opens one when asked; editor payloads go to an
 * open editor or open a new one when asked; a delivery notice becomes a book-style toast.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.ItemRewardFactory;
import com.belrozo.radcompanion.module.mailbox.data.MailboxSnapshot;
import com.belrozo.radcompanion.module.mailbox.data.MailboxTextFormatter;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MailboxClientHandler {
    private MailboxClientHandler() {}

    /**
     * The snapshot is stored before any screen is touched, so a refreshed or newly built
     * MailboxScreen reads the new data. With openScreen false and no book showing, only the stored
     * snapshot changes and nothing opens.
     */
    public static void handleSync(MailboxSnapshot snapshot, EntryKind initialTab, boolean openScreen, String focusEntryId) {
        MailboxClientState.update(snapshot);
        Minecraft mc = Minecraft.m_91087_();
        // A background sync keeps the open screen's tab (null) and focus.
        if (mc.f_91080_ instanceof MailboxScreen existing) {
            // If the book is already showing and this sync asks to open it, the packet's tab and
            // focus are applied to that screen instead of a new one being built.
            existing.onSnapshotUpdated(openScreen ? initialTab : null, openScreen ? focusEntryId : "");
        } else if (openScreen) {
            mc.m_91152_(new MailboxScreen(initialTab, focusEntryId));
        }
    }

    /**
     * Editor payloads are not stored anywhere; they reach only an open editor or a newly opened
     * one. statusMessage is passed only to an already open editor.
     */
    public static void handleEditorSync(List<EntryDefinition> entries, String selectedEntryId, boolean openScreen, String statusMessage) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof MailboxEditorScreen existing) {
            existing.onEditorEntriesSynced(entries, selectedEntryId, statusMessage);
        } else if (openScreen) {
            mc.m_91152_(new MailboxEditorScreen(entries, selectedEntryId));
        }
    }

    public static void handleToast(EntryKind kind, String title, String sender, String iconItemId) {
        // The fallback icon depends on the kind: CODEX entries get one item and every other kind
        // gets another.
        ItemStack icon = ItemRewardFactory.resolveIcon(iconItemId, kind == EntryKind.CODEX ? Items.f_42614_ : Items.f_42516_);
        // The title is stripped of codes because the toast draws plain text; the sender is drawn
        // as given.
        Minecraft.m_91087_().m_91300_().m_94922_(new BookToast(MailboxTextFormatter.strip(title), sender, icon));
    }

    /** A parchment card with the icon on the left, the title and the sender. */
    private static final class BookToast implements Toast {
        /**
         * The card is hidden once 5000 ms have passed since it became visible.
         */
        private static final long DISPLAY_TIME_MS = 5000L;
        private static final int LEATHER = 0xFF3B2414;
        private static final int GOLD = 0xFFC59B38;
        private static final int PARCHMENT = 0xFFEFE3C2;
        private static final int INK = 0xFF3A2A1A;

        private final String title;
        private final String sender;
        private final ItemStack icon;

        BookToast(String title, String sender, ItemStack icon) {
            this.title = title;
            // A null sender becomes "" so that the render step can measure and draw it.
            this.sender = sender == null ? "" : sender;
            this.icon = icon;
        }

        @Override
        public Visibility m_7172_(GuiGraphics g, ToastComponent toastComponent, long timeSinceLastVisible) {
            Font font = toastComponent.m_94929_().f_91062_;
            int w = this.m_7828_();
            int h = this.m_94899_();
            g.m_280509_(0, 0, w, h, LEATHER);
            g.m_280509_(1, 1, w - 1, h - 1, GOLD);
            g.m_280509_(2, 2, w - 2, h - 2, PARCHMENT);
            g.m_280480_(icon, 8, 9);
            g.m_280056_(font, font.m_92834_(title, w - 36), 30, 7, INK, false);
            g.m_280056_(font, font.m_92834_(sender, w - 36), 30, 19, GOLD, false);
            return timeSinceLastVisible >= DISPLAY_TIME_MS ? Visibility.HIDE : Visibility.SHOW;
        }

        /**
         * This fixed 194 × 34 size sets the insets and the text width used in the render step.
         */
        @Override public int m_7828_() { return 194; }
        @Override public int m_94899_() { return 34; }
    }
}
