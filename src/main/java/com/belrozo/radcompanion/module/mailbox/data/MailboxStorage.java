/*
 * Stores each server player's mailbox (mail states, codex states and delivered ids) as NBT under
 * ROOT_TAG in persistent data, behind a per-UUID in-memory cache. master reparses only when the
 * cached copy came from a different tag instance. load hands out copies of that master, and save
 * rebuilds the whole tag and replaces the cache entry, so callers follow load, change, then save.
 * copyOnClone carries the tag over to a cloned player.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.module.vault.VaultApi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Persists mailbox state under the {@code radMailbox} NBT compound on the player's persistent data. */
public final class MailboxStorage {

    public static final String ROOT_TAG = "radMailbox";

    private static final String KEY_MAIL = "mailEntries";
    private static final String KEY_CODEX = "codexEntries";
    private static final String KEY_DELIVERED = "deliveredIds";

    /**
     * One player's snapshot of the three sections. Mutable lists/sets so
     * callers can mutate in place and call {@link #save} once.
     */
    public static final class PlayerMailboxData {
        public final List<EntryState> mailEntries;
        public final List<EntryState> codexEntries;
        /**
         * parse and copyOf build this as a LinkedHashSet, so ids keep the order they were added,
         * and save writes them back in that order.
         */
        public final Set<String> deliveredIds;

        public PlayerMailboxData(List<EntryState> mailEntries,
                                 List<EntryState> codexEntries,
                                 Set<String> deliveredIds) {
            // The collections are stored without copying. copyOf is what gives each caller its own
            // collections.
            this.mailEntries = mailEntries;
            this.codexEntries = codexEntries;
            this.deliveredIds = deliveredIds;
        }
    }

    private MailboxStorage() {
    }

    /**
     * In-memory mirror of a player's mailbox so the NBT compound isn't
     * re-parsed on every lookup. Keyed by player UUID and validated against
     * the live tag reference — a parsed copy is only served if the tag
     * instance is unchanged.
     */
    private static final class Cached {
        /** Tag instance the parsed copy was taken from. */
        final CompoundTag rootRef;
        /** The ONE master copy. Handed out only as defensive copies. */
        final PlayerMailboxData master;

        Cached(CompoundTag rootRef, PlayerMailboxData master) {
            this.rootRef = rootRef;
            this.master = master;
        }
    }

    /**
     * Entries are replaced whole through put and never updated in place.
     */
    private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();

    /** Number of players with a cached master copy. */
    public static int cacheSize() {
        return CACHE.size();
    }

    /** Invalidates one player's cache ({@link #save} keeps it fresh). */
    public static void evict(UUID playerId) {
        CACHE.remove(playerId);
    }

    /** Drops every cached copy. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static PlayerMailboxData copyOf(PlayerMailboxData src) {
        // All three collections are copied, so changes to a loaded copy cannot reach the master
        // until save.
        return new PlayerMailboxData(new ArrayList<>(src.mailEntries), new ArrayList<>(src.codexEntries),
                new LinkedHashSet<>(src.deliveredIds));
    }

    /**
     * The cached master copy for {@code player}, parsing from the NBT tag only
     * when the cache is cold or stale. The returned instance is internal —
     * callers must treat it as read-only (mutation paths go through
     * {@link #load} instead).
     */
    private static PlayerMailboxData master(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        Tag raw = persistent.m_128423_(ROOT_TAG);
        // A missing or non-compound ROOT_TAG becomes null. A cached null rootRef still matches, so
        // a player without the tag stays cached until a tag appears.
        CompoundTag rootRef = raw instanceof CompoundTag c ? c : null;
        Cached cached = CACHE.get(player.m_20148_());
        // The match is by identity, not equality. Putting a new compound under ROOT_TAG, as save
        // does, makes the cached copy stale and forces a reparse.
        if (cached != null && cached.rootRef == rootRef) {
            return cached.master;
        }
        // With no tag an empty compound is parsed, giving empty lists and an empty set.
        PlayerMailboxData parsed = parse(rootRef != null ? rootRef : new CompoundTag());
        CACHE.put(player.m_20148_(), new Cached(rootRef, parsed));
        return parsed;
    }

    /** Cheap delivered-id probe that answers from the cache (no full copy). */
    public static boolean hasDelivered(ServerPlayer player, String entryId) {
        // Reads the master set directly with no copy, which is why master must stay read-only.
        return master(player).deliveredIds.contains(entryId);
    }

    /**
     * Returns a fresh, defensively-copied snapshot. Callers that mutate the
     * result must follow up with {@link #save} to persist.
     */
    public static PlayerMailboxData load(ServerPlayer player) {
        return copyOf(master(player));
    }

    private static PlayerMailboxData parse(CompoundTag root) {
        // 10 = compound tag, 8 = string tag
        List<EntryState> mail = readStateList(root.m_128437_(KEY_MAIL, 10), false);
        List<EntryState> codex = readStateList(root.m_128437_(KEY_CODEX, 10), true);
        Set<String> delivered = new LinkedHashSet<>();
        ListTag deliveredList = root.m_128437_(KEY_DELIVERED, 8);
        // Duplicate ids in the stored list collapse into a single set entry.
        for (int i = 0; i < deliveredList.size(); i++) delivered.add(deliveredList.m_128778_(i));
        return new PlayerMailboxData(mail, codex, delivered);
    }

    public static void save(ServerPlayer player, PlayerMailboxData data) {
        // The compound is rebuilt from data on every save, so any other key under ROOT_TAG is
        // dropped.
        CompoundTag root = new CompoundTag();
        root.m_128365_(KEY_MAIL, writeStateList(data.mailEntries, false));
        root.m_128365_(KEY_CODEX, writeStateList(data.codexEntries, true));
        ListTag deliveredList = new ListTag();
        for (String id : data.deliveredIds) deliveredList.add(StringTag.m_129297_(id));
        root.m_128365_(KEY_DELIVERED, deliveredList);
        player.getPersistentData().m_128365_(ROOT_TAG, root);
        // Keep the cache fresh — the next master() lookup sees this exact tag.
        CACHE.put(player.m_20148_(), new Cached(root, copyOf(data)));
    }

    public static void copyOnClone(Player original, Player clone) {
        CompoundTag oldData = original.getPersistentData();
        // Copies only when ROOT_TAG holds tag type 10. The clone's tag is a different instance, so
        // master parses it again for the clone instead of reusing the original's cache entry.
        if (oldData.m_128425_(ROOT_TAG, 10)) {
            clone.getPersistentData().m_128365_(ROOT_TAG, oldData.m_128469_(ROOT_TAG).m_6426_());
        }
    }

    /**
     * Deposits {@code amount} of {@code coinId} for the player through
     * {@link VaultApi}. Returns {@code true} only when at least one item
     * actually landed.
     */
    public static boolean depositVaultCoin(ServerPlayer player, String coinId, int amount) {
        // Any return above zero counts as success. For example, depositing 3 out of 10 still
        // returns true.
        return VaultApi.deposit(player, coinId, amount) > 0;
    }

    private static List<EntryState> readStateList(ListTag list, boolean codexMode) {
        List<EntryState> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String id = tag.m_128461_("id");
            // Entries with an empty id are skipped when reading.
            if (id.isEmpty()) continue;
            long receivedAt = tag.m_128454_("receivedAt");
            boolean read = tag.m_128471_("read");
            // In codex mode, claimed and deleted are forced false whatever the tag holds. This
            // matches writeStateList, which never stores them for codex entries.
            boolean claimed = !codexMode && tag.m_128471_("claimed");
            boolean deleted = !codexMode && tag.m_128471_("deleted");
            out.add(new EntryState(id, receivedAt, read, claimed, deleted));
        }
        return out;
    }

    private static ListTag writeStateList(List<EntryState> states, boolean codexMode) {
        ListTag list = new ListTag();
        for (EntryState s : states) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", s.id());
            tag.m_128356_("receivedAt", s.receivedAt());
            tag.m_128379_("read", s.read());
            // Codex entries store only id, receivedAt and read.
            if (!codexMode) {
                tag.m_128379_("claimed", s.claimed());
                tag.m_128379_("deleted", s.deleted());
            }
            list.add(tag);
        }
        return list;
    }
}
