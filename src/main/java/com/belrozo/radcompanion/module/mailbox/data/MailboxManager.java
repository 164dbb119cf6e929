/*
 * Server-side hub for a per-player mailbox and codex. It delivers registered entries into stored
 * per-player lists, queues the notifications that result, and answers client actions by updating
 * storage and sending a fresh snapshot. Triggers, rewards and operator resends all reach storage
 * through deliver, which loads MailboxStorage data, adds an EntryState, records the id as
 * delivered and saves. Notifications wait in a static per-player queue until flushNotifications
 * sends each player one toast, a few chat lines, a sound and a sync. Client actions arrive through
 * handleAction and follow a load, change, save, sync order. Operator-only editor methods write or
 * remove entry definitions in a datapack and the live EntryRegistry, and buildSnapshot alone
 * decides what a client is sent.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.network.PacketGuard;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.CourierBeeHandler;
import com.belrozo.radcompanion.module.mailbox.config.MailboxConfig;
import com.belrozo.radcompanion.module.mailbox.network.MailboxActionC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxSyncS2CPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxToastS2CPacket;
import com.belrozo.radcompanion.module.sanctum.SanctumApi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static methods and one static notification queue, so all state beyond that queue
 * lives in MailboxStorage and EntryRegistry.
 */
public final class MailboxManager {
    /**
     * Private constructor, so no instances can be made.
     */
    private MailboxManager() {}

    /**
     * Deliver an entry to a player. Routes to the right pile by
     * {@link EntryKind}: mail goes to the inbox, codex entries are unlocked in
     * the Lore Codex. Entries are delivered once per player, tracked via the
     * deliveredIds record. Pass force=true to skip the delivered and
     * requirement checks (manual resend).
     */
    public static boolean deliver(ServerPlayer player, String entryId, boolean force) {
        // An unknown id fails before any storage is loaded, even with force=true, so a resend of a
        // deleted definition returns false.
        EntryDefinition def = EntryRegistry.get(entryId);
        if (def == null) return false;
        // This delivered check and the requirement check below are the only ones that force=true
        // skips; the codex duplicate check further down still applies.
        if (!force && MailboxStorage.hasDelivered(player, entryId)) return false;

        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        // A requirement means another entry id must already be in deliveredIds. For example, an
        // entry requiring "intro" is refused until "intro" has been delivered, whether it arrived
        // as mail or as codex.
        if (!force && def.trigger().hasRequirement() && !data.deliveredIds.contains(def.trigger().requires())) {
            return false;
        }
        boolean isCodex = def.kind() == EntryKind.CODEX;

        if (isCodex) {
            // Runs even with force=true, so a codex entry that is already unlocked is never added
            // twice, and a forced resend of it returns false without queuing a notification.
            for (EntryState existing : data.codexEntries) {
                if (existing.id().equals(entryId)) return false;
            }
            long now = System.currentTimeMillis();
            // Codex states are added at the end, in unlock order, unlike mail, which is added at
            // the front.
            data.codexEntries.add(new EntryState(entryId, now, false, true, false));
            data.deliveredIds.add(entryId);
            MailboxStorage.save(player, data);
        } else {
            // Repeats the delivered check against the data just loaded, so the mail branch also
            // refuses ids already recorded, unless forced.
            if (!force && data.deliveredIds.contains(entryId)) return false;
            // Only letters not soft-deleted count toward the cap, because deleted states stay in
            // the list.
            long activeCount = data.mailEntries.stream().filter(e -> !e.deleted()).count();
            if (activeCount >= MailboxConfig.MAX_INBOX_SIZE.get()) {
                // Soft-deletes at most one claimed letter. If every active letter is unclaimed,
                // nothing is pruned and the new letter is still added, so the active count can go
                // past MAX_INBOX_SIZE.
                pruneOldestClaimedMail(data.mailEntries);
            }
            long now = System.currentTimeMillis();
            // Sets one EntryState flag from whether rewards exist, so a letter with no rewards
            // starts in a different state from one that has rewards to claim.
            boolean hasRewards = !def.rewards().isEmpty();
            // Inserting at index 0 keeps mail newest-first. pruneOldestClaimedMail and claimAll
            // both rely on that order.
            data.mailEntries.add(0, new EntryState(entryId, now, false, !hasRewards, false));
            data.deliveredIds.add(entryId);
            MailboxStorage.save(player, data);
        }

        // Sanctum is told only about codex changes; mail delivery does not touch it.
        if (isCodex) {
            // Let the Sanctum pick up the new unlock right away.
            SanctumApi.onCodexChanged(player);
        }

        // Queue the player for a batched notification of what arrived, so a
        // burst of deliveries becomes one toast and one short chat summary.
        PENDING_NOTIFY.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(def);
        // Mail and codex items share one queue, keyed by the player's UUID, in arrival order.
        // Nothing is sent to the client here, so the inbox on screen only updates when the queue
        // is flushed. A deliver that returns false never queues anything.
        return true;
    }

    // --- Batched unlock notifications --------------------------------------
    // Notifications from `deliver` are queued rather than fired inline, so one
    // toast + one chat summary covers any burst of unlocks.
    private static final java.util.Map<UUID, java.util.List<EntryDefinition>> PENDING_NOTIFY =
            new java.util.LinkedHashMap<>();
    /**
     * With 5 queued entries, 3 chat lines are sent, followed by one "...and 2 more" line.
     */
    private static final int MAX_CHAT_LINES = 3; // cap the chat spam; toast aggregates the rest

    /** @return true if there are queued entry notifications not yet flushed. */
    public static boolean hasPendingNotifications() {
        // True when at least one player has queued items, whatever the number of entries.
        return !PENDING_NOTIFY.isEmpty();
    }

    public static int pendingNotificationCount() {
        // Counts players with queued notifications, not entries: two deliveries to one player give
        // 1.
        return PENDING_NOTIFY.size();
    }

    /** Discard queued notifications for a player. */
    public static void dropPendingNotifications(UUID playerId) {
        // The player's queued entries are discarded without any toast, chat or sync; the stored
        // mailbox data is not touched.
        PENDING_NOTIFY.remove(playerId);
    }

    public static void clearNotifications() {
        // Empties the queue for every player; stored deliveries stay as they are.
        PENDING_NOTIFY.clear();
    }

    /**
     * Flush the queued notifications: one toast and one chat summary per player
     * covering everything delivered since the last flush. No-op when nothing
     * is queued.
     */
    public static void flushNotifications(MinecraftServer server) {
        // An empty queue sends nothing, so calling this often costs little.
        if (PENDING_NOTIFY.isEmpty()) return;
        // The queue is copied and cleared before any sending, so anything queued while the batch
        // is sent waits for the next flush instead of changing the map during iteration.
        java.util.List<java.util.Map.Entry<UUID, java.util.List<EntryDefinition>>> batch =
                new java.util.ArrayList<>(PENDING_NOTIFY.entrySet());
        PENDING_NOTIFY.clear();
        for (java.util.Map.Entry<UUID, java.util.List<EntryDefinition>> pending : batch) {
            // If the lookup gives null, that player's entries are dropped for good, because the
            // queue was already cleared.
            ServerPlayer player = server.m_6846_().m_11259_(pending.getKey());
            java.util.List<EntryDefinition> defs = pending.getValue();
            // One player's failing batch must not stop the flush for every
            // other player.
            if (player == null || defs.isEmpty()) continue;
            try {
                // Runs outside the queue, so an exception here loses only this player's
                // notification; the deliveries are already saved.
                notifyBatch(player, defs);
            } catch (RuntimeException e) {
                RadCompanion.LOGGER.error("[RAD Mailbox] notification batch failed for {}",
                        player.m_36316_().getName(), e);
            }
        }
    }

    /** One toast + one chat summary for a player's aggregated deliveries. */
    private static void notifyBatch(ServerPlayer player, java.util.List<EntryDefinition> defs) {
        boolean hasMail = false;
        // One mail item in the batch is enough to make the whole batch count as mail for the tab,
        // icon and courier bee.
        for (EntryDefinition d : defs) if (d.kind() == EntryKind.MAIL) { hasMail = true; break; }
        // Codex is chosen only when every queued entry is codex.
        EntryKind tab = hasMail ? EntryKind.MAIL : EntryKind.CODEX;

        if (MailboxConfig.ENABLE_TOAST.get()) {
            // A single entry gets its own title, sender and icon. A batch instead gets a count
            // title with a mail or codex icon, picked by hasMail.
            if (defs.size() == 1) {
                EntryDefinition d = defs.get(0);
                RadNetwork.sendTo(player, new MailboxToastS2CPacket(d.kind(), d.title(), d.sender(), d.icon()));
            } else {
                RadNetwork.sendTo(player, new MailboxToastS2CPacket(
                        tab,
                        defs.size() + " new entries",
                        "Mailbox & Lore Codex",
                        hasMail ? "minecraft:paper" : "minecraft:writable_book"));
            }
        }

        if (MailboxConfig.ENABLE_CHAT_NOTIFICATION.get()) {
            // Lines go out in queue order, so the earliest deliveries are the ones shown by name.
            int shown = Math.min(MAX_CHAT_LINES, defs.size());
            for (int i = 0; i < shown; i++) {
                sendClickableChatNotification(player, defs.get(i));
            }
            if (defs.size() > shown) {
                player.m_213846_(Component.m_237113_(
                        "...and " + (defs.size() - shown) + " more. Open /mail or /codex.")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }

        // The bee spawns once per batch at most, and only when at least one letter arrived.
        if (hasMail && MailboxConfig.ENABLE_COURIER_BEE.get()) {
            CourierBeeHandler.spawnForPlayer(player);
        }
        // The sound plays even when both toast and chat are turned off in config.
        playToastSound(player);

        // Sends fresh data without opening the screen, so an open mailbox shows the new entries.
        sync(player, tab, false);
    }

    public static void sendClickableChatNotification(ServerPlayer player, EntryDefinition def) {
        // The stripped title is used both as visible text and in the hover text, so formatting
        // codes in titles never show up raw in chat.
        String cleanTitle = MailboxTextFormatter.strip(def.title());
        
        // The two branches build the same three-part message. They differ only in the command
        // (/mail or /codex), the link label, the colors and the opening words.
        if (def.kind() == EntryKind.MAIL) {
            // Clicking runs this command as the player, so the entry id must work as a command
            // argument.
            String clickCmd = "/mail " + def.id();
            MutableComponent link = Component.m_237113_("Mailbox")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA).m_131162_(true).m_131155_(false)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to read: ").m_130940_(ChatFormatting.GOLD)
                                            .m_7220_(Component.m_237113_(cleanTitle).m_130940_(ChatFormatting.GRAY)))));
            
            // The title is a second click target that runs the same command as the label, with
            // different hover text.
            MutableComponent titleLink = Component.m_237113_(cleanTitle)
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GRAY).m_131155_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to open directly").m_130940_(ChatFormatting.YELLOW))));
            
            MutableComponent msg = Component.m_237113_("New mail has arrived in your ").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)
                    .m_7220_(link)
                    .m_7220_(Component.m_237113_(": ").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC))
                    .m_7220_(titleLink);
            player.m_213846_(msg);
        } else {
            // Codex links open the codex command at this entry.
            String clickCmd = "/codex " + def.id();
            MutableComponent link = Component.m_237113_("Lore Codex")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GOLD).m_131162_(true).m_131155_(false)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to read: ").m_130940_(ChatFormatting.GRAY)
                                            .m_7220_(Component.m_237113_(cleanTitle).m_130940_(ChatFormatting.AQUA)))));
            
            MutableComponent titleLink = Component.m_237113_(cleanTitle)
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GRAY).m_131155_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clickCmd))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to open directly").m_130940_(ChatFormatting.YELLOW))));
            
            MutableComponent msg = Component.m_237113_("New entry unlocked in your ").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)
                    .m_7220_(link)
                    .m_7220_(Component.m_237113_(": ").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC))
                    .m_7220_(titleLink);
            player.m_213846_(msg);
        }
    }

    public static void openEditor(ServerPlayer player, String entryId) {
        // Operator rights are checked on the server even though only the editor UI offers this
        // action.
        if (!RadCommand.isOp(player.m_20203_())) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Operator permission required to use the Letter Editor.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // A null or unregistered id turns into an empty target, so the editor opens with no entry
        // selected instead of pointing at a missing one.
        String targetId = (entryId != null && EntryRegistry.get(entryId) != null) ? entryId : "";
        RadNetwork.sendTo(player, new com.belrozo.radcompanion.module.mailbox.network.MailboxOpenEditorS2CPacket(
                EntryRegistry.allSortedForEditor(), targetId, true, ""));
    }

    public static void handleDeleteEntry(ServerPlayer player, String entryId) {
        // Same operator check as the other editor methods; non-operators get a chat message and
        // nothing changes.
        if (!RadCommand.isOp(player.m_20203_())) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Operator permission required to delete entries.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        MinecraftServer server = player.m_20194_();
        // A missing server or a blank id returns without any reply to the player.
        if (server == null || entryId == null || entryId.isBlank()) return;

        // The id is tried exactly as given first, then in canonical form only when that differs.
        // So "Foo" can still remove an entry stored under its canonical id.
        EntryDefinition removed = EntryRegistry.removeLive(entryId);
        if (removed == null) {
            String canonical = EntryIds.canonical(entryId);
            if (canonical != null && !canonical.equals(entryId)) {
                removed = EntryRegistry.removeLive(canonical);
            }
        }

        // A failed removal still refreshes the editor, carrying an error message and no selected
        // entry.
        if (removed == null) {
            RadNetwork.sendTo(player, new com.belrozo.radcompanion.module.mailbox.network.MailboxOpenEditorS2CPacket(
                    EntryRegistry.allSortedForEditor(), "", false, "Entry not found: " + entryId));
            return;
        }

        try {
            // The entry has already left the live registry before this call, so if it throws, the
            // live removal is not reversed.
            boolean deletedFile = MailboxDatapackWriter.deleteFromDatapack(server, removed);
            // False means no custom datapack file was deleted. The message then warns that a
            // built-in definition comes back on /reload.
            String note = deletedFile
                    ? "Deleted '" + entryId + "' from custom datapack & live registry."
                    : "Removed '" + entryId + "' from live memory (built-in JAR file returns on /reload).";
            player.m_213846_(Component.m_237113_("[RAD Mailbox] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(note).m_130940_(ChatFormatting.YELLOW)));
            RadNetwork.sendTo(player, new com.belrozo.radcompanion.module.mailbox.network.MailboxOpenEditorS2CPacket(
                    EntryRegistry.allSortedForEditor(), "", false, deletedFile ? "Deleted " + entryId : "Unloaded built-in " + entryId));
            // Only the deleting player gets a sync; other players see the change on their next
            // sync. Sanctum is refreshed for everyone.
            sync(player, removed.kind(), false);
            com.belrozo.radcompanion.module.sanctum.SanctumApi.onCodexChangedForAll(server);
        } catch (Exception e) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Delete failed: " + e.getMessage()).m_130940_(ChatFormatting.RED));
        }
    }

    public static void handleSaveEntry(ServerPlayer player, EntryDefinition entry, boolean deliverToSelf) {
        // The operator check comes first, so none of the entry data from a non-operator is looked
        // at.
        if (!RadCommand.isOp(player.m_20203_())) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Operator permission required to save entries.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        // All later steps (guard, file path, registry key, delivery) use the canonical id, never
        // the one the client sent.
        String canonicalId = EntryIds.canonical(entry.id());
        if (canonicalId == null) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Entry id is empty.").m_130940_(ChatFormatting.RED));
            return;
        }
        entry = entry.withId(canonicalId);
        // Reward rules are checked before anything is written. A rejected entry is logged through
        // PacketGuard under the player's name and is never saved or registered.
        String problem = RewardGuard.firstProblem(entry);
        if (problem != null) {
            PacketGuard.recordDrop(
                    player.m_36316_().getName(), "MailboxSaveEntry", "reward guard: " + problem);
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Not saved: " + problem).m_130940_(ChatFormatting.RED));
            return;
        }
        // A final copy is needed because the click-event lambdas below capture it and entry was
        // reassigned above.
        final EntryDefinition finalEntry = entry;

        try {
            // The file is written before the live registry is updated. If the write throws, the
            // registry keeps its old definition.
            Path path = MailboxDatapackWriter.saveToDatapack(server, finalEntry);
            EntryRegistry.putLive(finalEntry);

            // Only the chat message uses this path. The real location is the returned path, which
            // the copy button uses. For a namespace part "ns" and path part "foo" on a codex
            // entry, it reads datapacks/rad_companion_custom/data/ns/codex/foo.json.
            String relPath = "datapacks/rad_companion_custom/data/" + EntryIds.namespaceOf(finalEntry.id()) + "/" +
                    (finalEntry.kind() == EntryKind.CODEX ? "codex/" : "mail/") + EntryIds.pathOf(finalEntry.id()) + ".json";

            MutableComponent copyBtn = Component.m_237113_("[Copy Path]")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA).m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, path.toAbsolutePath().toString()))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(path.toAbsolutePath().toString()))));

            // The button runs the send command with true as its last argument, matching the forced
            // self-delivery below.
            MutableComponent sendBtn = Component.m_237113_("[Test Send]")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GOLD).m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rad mailbox send @s " + finalEntry.id() + " true"))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Deliver this entry to yourself now"))));

            player.m_213846_(Component.m_237113_("[RAD Mailbox] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Saved '" + finalEntry.id() + "' to " + relPath + " ").m_130940_(ChatFormatting.GREEN))
                    .m_7220_(copyBtn)
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(sendBtn));
            com.belrozo.radcompanion.module.sanctum.SanctumApi.onCodexChangedForAll(server);

            // A forced delivery queues a notification, and the refresh happens when the queue is
            // flushed. If the entry is a codex entry this player already has, nothing is delivered
            // or queued.
            boolean delivered = deliverToSelf && deliver(player, finalEntry.id(), true);
            if (!delivered) {
                // Without delivery, a sync is sent at once so the player sees the changed
                // definition.
                sync(player, finalEntry.kind(), false);
            }
            // The editor is sent back with the saved entry selected, so the operator keeps working
            // on it.
            RadNetwork.sendTo(player, new com.belrozo.radcompanion.module.mailbox.network.MailboxOpenEditorS2CPacket(
                    EntryRegistry.allSortedForEditor(), finalEntry.id(), false, delivered ? "Saved & delivered " + finalEntry.id() : "Saved " + finalEntry.id()));
        } catch (Exception e) {
            player.m_213846_(Component.m_237113_("[RAD Mailbox] Failed to save entry: " + e.getMessage())
                    .m_130940_(ChatFormatting.RED));
        }
    }

    public static void openScreen(ServerPlayer player, EntryKind initialTab) {
        // An empty focus id means the screen opens with no entry highlighted.
        openScreen(player, initialTab, "");
    }

    public static void openScreen(ServerPlayer player, EntryKind initialTab, String focusEntryId) {
        // Opening is a sync with the open flag set, so the screen always opens with freshly built
        // data.
        sync(player, initialTab, true, focusEntryId);
    }

    public static void sync(ServerPlayer player, EntryKind activeTab, boolean openScreen) {
        // Background refreshes pass an empty focus id.
        sync(player, activeTab, openScreen, "");
    }

    public static void sync(ServerPlayer player, EntryKind activeTab, boolean openScreen, String focusEntryId) {
        // A full snapshot is built every time; no partial updates are sent.
        MailboxSnapshot snapshot = buildSnapshot(player);
        RadNetwork.sendTo(player, new MailboxSyncS2CPacket(snapshot, activeTab, openScreen, focusEntryId));
    }

    public static void handleAction(ServerPlayer player, MailboxActionC2SPacket.Action action, String entryId) {
        // Every client action comes through here. Actions that take an id trust it only as far as
        // matching the player's own stored states or the registry.
        switch (action) {
            case OPEN_MAIL -> sync(player, EntryKind.MAIL, true);
            case OPEN_CODEX -> sync(player, EntryKind.CODEX, true);
            case MARK_READ -> markRead(player, entryId);
            case CLAIM_REWARD -> claimSingle(player, entryId);
            case CLAIM_ALL -> claimAll(player);
            case DELETE -> deleteMail(player, entryId);
            case OPEN_ARCHIVE_WING -> openArchiveWing(player, entryId);
        }
    }

    /**
     * Works on the stored data only; nothing is deleted from EntryRegistry.
     */
    public static void clearPlayer(ServerPlayer player, String scope) {
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        // A null scope means "all". Any other unknown scope clears nothing but still saves and
        // sends a mail-tab sync.
        String s = scope == null ? "all" : scope.toLowerCase(Locale.ROOT);
        if (s.equals("mail") || s.equals("all")) {
            // Taking ids out of deliveredIds lets these entries be delivered again by later
            // triggers.
            for (EntryState st : data.mailEntries) data.deliveredIds.remove(st.id());
            data.mailEntries.clear();
        }
        if (s.equals("codex") || s.equals("all")) {
            for (EntryState st : data.codexEntries) data.deliveredIds.remove(st.id());
            data.codexEntries.clear();
        }
        // "all" also drops delivered ids that belong to neither list, such as prerequisites, so
        // requirement checks start over.
        if (s.equals("all")) data.deliveredIds.clear();
        MailboxStorage.save(player, data);
        if (s.equals("codex") || s.equals("all")) {
            // Clearing the codex removes unlocks -- keep Sanctum counts honest.
            SanctumApi.onCodexChanged(player);
        }
        // Only the codex scope opens the sync on the codex tab; "all" and "mail" use the mail tab.
        sync(player, s.equals("codex") ? EntryKind.CODEX : EntryKind.MAIL, false);
    }

    /** Codex entry ids this player has unlocked. */
    public static java.util.Set<String> unlockedCodexIds(ServerPlayer player) {
        // Builds a new set from stored codex states, whether or not each id is still registered.
        java.util.Set<String> ids = new HashSet<>();
        for (EntryState st : MailboxStorage.load(player).codexEntries) ids.add(st.id());
        return ids;
    }

    /**
     * Codex progress for a wing: {@code [unlocked, total]} over every codex
     * entry tagged {@code wingId}. Pass {@code "*"} for every entry tagged
     * with any wing.
     */
    public static int[] codexCounts(ServerPlayer player, String wingId) {
        // The result is {unlocked, total}. With three codex entries tagged "east" and one of them
        // unlocked, "east" gives {1, 3}.
        java.util.Set<String> unlocked = unlockedCodexIds(player);
        int total = 0;
        int have = 0;
        for (EntryDefinition def : EntryRegistry.allCodexSorted()) {
            // "*" counts every codex entry with a non-blank wing, so entries with no wing are left
            // out of the totals.
            boolean counts = "*".equals(wingId)
                    ? !def.archiveWing().isBlank()
                    : wingId.equals(def.archiveWing());
            if (!counts) continue;
            total++;
            // An unlocked id counts only if its definition is still registered and matches the
            // wing.
            if (unlocked.contains(def.id())) have++;
        }
        return new int[]{have, total};
    }

    // --- Event-driven delivery ---

    public static void onGameStageGranted(ServerPlayer player, String stageName) {
        // Game stage names are matched against entries whose trigger type is "game_stage".
        evaluateExactTrigger(player, "game_stage", stageName);
    }

    public static void onQuestCompleted(ServerPlayer player, String questId) {
        // Quest ids are matched against entries whose trigger type is "quest".
        evaluateExactTrigger(player, "quest", questId);
    }

    public static int evaluateExactTrigger(ServerPlayer player, String triggerType, String target) {
        // A null or blank target delivers nothing and returns 0.
        if (target == null || target.isBlank()) return 0;
        int delivered = 0;
        for (EntryDefinition def : EntryRegistry.findByTriggerType(triggerType)) {
            // Targets are compared without regard to case. deliver runs unforced, so entries
            // already delivered or still missing their requirement are skipped and not counted.
            if (def.trigger().target().equalsIgnoreCase(target) && deliver(player, def.id(), false)) {
                delivered++;
            }
        }
        return delivered;
    }

    /**
     * A null or blank check is not needed here because the value is an int compared against each
     * threshold.
     */
    public static int evaluateThresholdTrigger(ServerPlayer player, String triggerType, int currentValue) {
        int delivered = 0;
        for (EntryDefinition def : EntryRegistry.findByTriggerType(triggerType)) {
            // Every entry whose threshold is at or below the value qualifies. With thresholds 5,
            // 10 and 20 and a value of 12, the first two deliver; calling again with 12 delivers
            // nothing new.
            if (currentValue >= def.trigger().threshold() && deliver(player, def.id(), false)) {
                delivered++;
            }
        }
        return delivered;
    }

    // --- Internals ---

    /** Shows one toast immediately, for testing. */
    public static void sendTestToast(ServerPlayer player, EntryKind kind, String title) {
        // Skips the notification queue and the toast config flag, and sends a toast and sound
        // straight away.
        String icon = kind == EntryKind.CODEX ? "minecraft:writable_book" : "minecraft:paper";
        RadNetwork.sendTo(player, new MailboxToastS2CPacket(kind, title, "Test Dispatch", icon));
        playToastSound(player);
    }

    private static void markRead(ServerPlayer player, String entryId) {
        // The mail list is searched first. An id found there is never marked in the codex as well.
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        boolean changed = false;
        EntryKind tab = EntryKind.MAIL;
        for (int i = 0; i < data.mailEntries.size(); i++) {
            EntryState s = data.mailEntries.get(i);
            // Deleted letters and letters already read are passed over. If the only match is
            // already read, nothing is saved or synced.
            if (s.deleted() || !s.id().equals(entryId) || s.read()) continue;
            data.mailEntries.set(i, s.withRead(true));
            changed = true;
            tab = EntryKind.MAIL;
            break;
        }
        if (!changed) {
            // Codex states have no deleted check, since codex entries are never soft-deleted in
            // this class.
            for (int i = 0; i < data.codexEntries.size(); i++) {
                EntryState s = data.codexEntries.get(i);
                if (!s.id().equals(entryId) || s.read()) continue;
                data.codexEntries.set(i, s.withRead(true));
                changed = true;
                tab = EntryKind.CODEX;
                break;
            }
        }
        // Storage is written only on a real change, which avoids a write and a packet for repeat
        // mark-read actions.
        if (changed) {
            MailboxStorage.save(player, data);
            sync(player, tab, false);
        }
    }

    private static void claimSingle(ServerPlayer player, String entryId) {
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        for (int i = 0; i < data.mailEntries.size(); i++) {
            EntryState s = data.mailEntries.get(i);
            // Only the first active, unclaimed letter with this id is used; an id that does not
            // match sends no sync.
            if (s.deleted() || s.claimed() || !s.id().equals(entryId)) continue;
            EntryDefinition def = EntryRegistry.get(entryId);
            // With no definition or not enough space, nothing is saved but the sync below still
            // runs, so the client drops any state it assumed.
            if (def != null && hasInventorySpaceForRewards(player, def.rewards(), 0)) {
                data.mailEntries.set(i, s.withRead(true).withClaimed(true));
                // The claim is saved before rewards are granted, so a failure while granting
                // cannot leave the letter claimable a second time.
                MailboxStorage.save(player, data);
                executeRewards(player, def.rewards());
            }
            sync(player, EntryKind.MAIL, false);
            return;
        }
    }

    private static void claimAll(ServerPlayer player) {
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        List<List<MailReward>> pendingRewards = new ArrayList<>();
        // Running total of slots promised to earlier letters in this loop, since nothing is
        // granted until the loop ends.
        int reservedSlots = 0;

        for (int i = 0; i < data.mailEntries.size(); i++) {
            EntryState s = data.mailEntries.get(i);
            if (s.deleted() || s.claimed()) continue;
            EntryDefinition def = EntryRegistry.get(s.id());
            if (def == null) continue;
            // Stops at the first letter that does not fit, in newest-first order. With 4 free
            // slots and letters needing 2, 2 and 1, the first two take all 4 and the third stops
            // the loop, leaving it and every later letter unclaimed.
            if (!hasInventorySpaceForRewards(player, def.rewards(), reservedSlots)) break;
            reservedSlots += countRequiredSlots(def.rewards());
            // Letters whose definition is no longer registered stay unclaimed and do not stop the
            // loop.
            data.mailEntries.set(i, s.withRead(true).withClaimed(true));
            pendingRewards.add(def.rewards());
        }
        if (!pendingRewards.isEmpty()) {
            // All claim flags are saved in one write before any reward is granted.
            MailboxStorage.save(player, data);
            for (List<MailReward> rewardList : pendingRewards) {
                executeRewards(player, rewardList);
            }
        }
        // The sync is sent even when nothing was claimed, so the inventory-full message goes with
        // a refreshed view.
        sync(player, EntryKind.MAIL, false);
    }

    private static void deleteMail(ServerPlayer player, String entryId) {
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        for (int i = 0; i < data.mailEntries.size(); i++) {
            EntryState s = data.mailEntries.get(i);
            // Only the first active letter with this id is affected.
            if (s.deleted() || !s.id().equals(entryId)) continue;
            // A letter whose claim flag is not set cannot be deleted; the player gets a message
            // and nothing is saved.
            if (!s.claimed()) {
                player.m_5661_(
                        Component.m_237113_("Claim attached rewards before deleting this letter.")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }
            // Deletion is soft: the state stays in the list, and its id stays in deliveredIds so
            // it is not delivered again.
            data.mailEntries.set(i, s.withDeleted(true));
            MailboxStorage.save(player, data);
            sync(player, EntryKind.MAIL, false);
            return;
        }
    }

    /**
     * Resolves the entry to its {@code archive_wing} and hands the player to
     * the Sanctum. Gated on the Sanctum module being enabled.
     */
    private static void openArchiveWing(ServerPlayer player, String entryId) {
        // When the module is off, Sanctum is used only to report that, and no wing is entered.
        if (!ModulesConfig.isEnabled("sanctum")) {
            SanctumApi.reportModuleDisabled(player);
            return;
        }
        EntryDefinition def = EntryRegistry.get(entryId);
        // An unknown entry id passes a blank wing to enterWing.
        String wing = def != null ? def.archiveWing() : "";
        SanctumApi.enterWing(player, wing);
    }

    private static int countRequiredSlots(List<MailReward> rewards) {
        int requiredSlots = 0;
        for (MailReward reward : rewards) {
            // Vault coins only take a slot when they fall back to an item.
            if ("item".equals(reward.type()) || ("vault_coin".equals(reward.type()) && !ModulesConfig.isEnabled("vault"))) {
                requiredSlots++;
            }
        }
        return requiredSlots;
    }

    private static boolean hasInventorySpaceForRewards(ServerPlayer player, List<MailReward> rewards, int alreadyReservedSlots) {
        // With DROP_OVERFLOW_REWARDS on, the check always passes, and items that do not fit are
        // left to giveItem's fallback.
        if (rewards.isEmpty() || MailboxConfig.DROP_OVERFLOW_REWARDS.get()) return true;
        int requiredSlots = countRequiredSlots(rewards);
        // Rewards with no slot-taking entries, such as xp or commands, always pass.
        if (requiredSlots == 0) return true;

        int freeSlots = 0;
        // Only completely empty stacks count, so room in partly filled stacks of the same item
        // does not help.
        for (ItemStack slot : player.m_150109_().f_35974_) {
            if (slot.m_41619_()) freeSlots++;
        }
        // Slots already promised in this claim are taken off the free count. With 5 free, 3
        // reserved and 3 required, 5 - 3 = 2 < 3, so the claim fails.
        if (freeSlots - alreadyReservedSlots < requiredSlots) {
            player.m_5661_(
                    Component.m_237113_("Inventory full! Free " + requiredSlots + " slot(s) to claim rewards.")
                            .m_130940_(ChatFormatting.RED),
                    true
            );
            return false;
        }
        return true;
    }

    private static void executeRewards(ServerPlayer player, List<MailReward> rewards) {
        // An empty list returns before the server is looked up.
        if (rewards.isEmpty()) return;
        MinecraftServer server = player.m_20194_();
        for (MailReward reward : rewards) {
            // Types are compared exactly, case included. Any other type string is skipped without
            // a message.
            switch (reward.type()) {
                case "item" -> giveItem(player, ItemRewardFactory.createRewardStack(reward));
                // Vault coins use the same rule as countRequiredSlots: deposit when the vault
                // module is on, otherwise a physical item.
                case "vault_coin" -> {
                    if (ModulesConfig.isEnabled("vault")) {
                        MailboxStorage.depositVaultCoin(player, reward.target(), reward.amount());
                    } else {
                        giveItem(player, ItemRewardFactory.createRewardStack(reward));
                    }
                }
                case "xp_points" -> player.m_6756_(reward.amount());
                case "unlock_entry" -> {
                    // Chains another delivery without forcing, so its requirement and delivered
                    // checks still apply, and any success joins the notification queue.
                    if (reward.target() != null && !reward.target().isBlank()) {
                        deliver(player, reward.target(), false);
                    }
                }
                case "command" -> {
                    // Commands need a server and a non-blank target; otherwise the reward is
                    // skipped without any log.
                    if (server != null && !reward.target().isBlank()) {
                        // Only run allowlisted commands; everything else is
                        // refused and recorded as a drop.
                        if (!RewardGuard.isAllowed(reward.target())) {
                            RadCompanion.LOGGER.warn(
                                    "[RAD Mailbox] Blocked non-allowlisted command reward '{}' for {}",
                                    reward.target(), player.m_36316_().getName());
                            PacketGuard.recordDrop(
                                    player.m_36316_().getName(), "command reward",
                                    "not allowlisted: " + reward.target());
                            continue;
                        }
                        // The normalised text, not the raw target, is what runs.
                        String cmd = RewardGuard.normalise(reward.target());
                        // Both "@p" and "{player}" become the player's name, so the command always
                        // targets the claiming player.
                        cmd = cmd.replace("@p", player.m_36316_().getName())
                                .replace("{player}", player.m_36316_().getName());
                        // The command runs from the server's command source at the permission
                        // level set in COMMAND_REWARD_PERMISSION_LEVEL, not with the player's own
                        // permissions.
                        server.m_129892_().m_230957_(
                                server.m_129893_().m_81324_().m_81325_(MailboxConfig.COMMAND_REWARD_PERMISSION_LEVEL.get()), cmd);
                    }
                }
            }
        }
    }

    private static void giveItem(ServerPlayer player, ItemStack stack) {
        // An empty stack from the reward factory gives nothing.
        if (stack.m_41619_()) return;
        // When the first call returns false, the same stack goes to the second call, so a reward
        // is not lost when the inventory cannot take it.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static void pruneOldestClaimedMail(List<EntryState> mailEntries) {
        // Because deliver puts new mail at index 0, scanning from the end finds the oldest letter
        // first. In a list of [new unclaimed, mid claimed, old claimed], only "old claimed" is
        // soft-deleted.
        for (int i = mailEntries.size() - 1; i >= 0; i--) {
            EntryState s = mailEntries.get(i);
            if (!s.deleted() && s.claimed()) {
                mailEntries.set(i, s.withDeleted(true));
                return;
            }
        }
    }

    private static void playToastSound(ServerPlayer player) {
        String soundStr = MailboxConfig.TOAST_SOUND.get();
        // A config value that does not parse gives null, and no sound plays; nothing is logged.
        ResourceLocation soundId = EntryRegistry.parseId(soundStr);
        if (soundId != null) {
            SoundEvent sound = SoundEvent.m_262824_(soundId);
            // Volume and pitch are fixed here, not set by config.
            player.m_6330_(sound, SoundSource.PLAYERS, 0.75f, 1.05f);
        }
    }

    public static MailboxSnapshot buildSnapshot(ServerPlayer player) {
        MailboxStorage.PlayerMailboxData data = MailboxStorage.load(player);
        // Deleted letters and letters whose definition is no longer registered are both left out,
        // so the client never gets a state it cannot show.
        List<EntryState> visibleMail = new ArrayList<>();
        Map<String, EntryDefinition> mailDefs = new LinkedHashMap<>();

        for (EntryState state : data.mailEntries) {
            if (state.deleted()) continue;
            EntryDefinition def = EntryRegistry.get(state.id());
            if (def == null) continue;
            visibleMail.add(state);
            // putIfAbsent keeps one definition per id, in first-seen order, even if stored states
            // repeat an id.
            mailDefs.putIfAbsent(def.id(), def);
        }
        // The codex lists every registered codex definition; entries the
        // player has not unlocked are sent in their redacted form.
        Set<String> unlockedCodexIds = new HashSet<>();
        // Codex states are sent as stored, including states for ids that are no longer registered.
        for (EntryState state : data.codexEntries) unlockedCodexIds.add(state.id());
        List<EntryDefinition> codexDefs = new ArrayList<>();
        for (EntryDefinition def : EntryRegistry.allCodexSorted()) {
            if (unlockedCodexIds.contains(def.id())) {
                codexDefs.add(def);
            } else {
                // Every registered codex definition is sent. Locked ones go in their redacted
                // form, so the client can show how many exist and where they sit without their
                // content.
                codexDefs.add(def.redactedForLockedCodex());
            }
        }
        // Immutable copies keep later changes to stored data from reaching a snapshot that has
        // already been built. The last argument tells the client whether the Sanctum module is on.
        return new MailboxSnapshot(
                List.copyOf(visibleMail),
                List.copyOf(data.codexEntries),
                List.copyOf(mailDefs.values()),
                List.copyOf(codexDefs),
                ModulesConfig.isEnabled("sanctum")
        );
    }
}
