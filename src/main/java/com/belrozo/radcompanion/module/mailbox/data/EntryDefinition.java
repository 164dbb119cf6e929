/*
 * Holds one mailbox entry, either a mail letter or a codex page, as an immutable record whose
 * fields mirror the JSON keys. It can clone itself under a new id and produce a stripped copy for
 * clients that have not unlocked a codex entry. It can also write itself to and read itself from a
 * network buffer. The encode and decode methods must stay in lockstep: they handle the same fields
 * in the same order with the same numeric caps, and they hand off to the trigger and reward codecs
 * at the same position.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One mailbox entry authored as JSON.
 * <p>
 * The {@link TriggerDefinition trigger} tells the server when to deliver.
 * <p>
 * Wire format is hand-written. Lists are read through {@link BoundedBuf} with explicit
 * per-field caps.
 */
public record EntryDefinition(
        String id,
        EntryKind kind,
        String sender,
        String voice,
        String title,
        String icon,
        String category,
        int era,
        int sortOrder,
        String discoveredAt,
        String archiveWing,
        String relicIcon,
        String relicLabel,
        List<String> body,
        TriggerDefinition trigger,
        List<MailReward> rewards
) {

    /**
     * Defensive cap on body lines per entry when decoding.
     */
    public static final int MAX_BODY_LINES = 64;

    /**
     * Defensive cap on rewards per entry when decoding.
     */
    public static final int MAX_REWARDS = 16;

    /**
     * Return a copy of this entry with a new id.
     */
    public EntryDefinition withId(String newId) {
        // The body and rewards list references are reused rather than copied, so the clone shares
        // them with this record.
        return new EntryDefinition(newId, this.kind, this.sender, this.voice, this.title, this.icon,
                this.category, this.era, this.sortOrder, this.discoveredAt, this.archiveWing,
                this.relicIcon, this.relicLabel, this.body, this.trigger, this.rewards);
    }

    /**
     * Produce a redacted snapshot suitable for sending a codex entry to a client that has not
     * unlocked it yet. The id, kind, voice, title, icon, category, era and sort order are kept;
     * sender, discovery location, archive wing, relic data and body are blanked, the trigger
     * is reset to manual and the rewards are dropped.
     */
    public EntryDefinition redactedForLockedCodex() {
        // Empty strings and List.of() are used instead of null; encode calls size() on body and
        // rewards, so those two must never be null.
        return new EntryDefinition(id, kind, "", voice, title, icon,
                category, era, sortOrder, "", "", "", "", List.of(), TriggerDefinition.MANUAL, List.of());
    }

    // ── Wire codec ──

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 128);
        buf.m_130068_(kind);
        buf.m_130072_(sender, 128);
        buf.m_130072_(voice, 32);
        buf.m_130072_(title, 128);
        buf.m_130072_(icon, 128);
        buf.m_130072_(category, 32);
        buf.m_130130_(era);
        buf.m_130130_(sortOrder);
        buf.m_130072_(discoveredAt, 128);
        buf.m_130072_(archiveWing, 64);
        buf.m_130072_(relicIcon, 128);
        buf.m_130072_(relicLabel, 128);
        // Each list goes out as a count followed by its elements; decode reads both lists back
        // with BoundedBuf.readList at this same position.
        buf.m_130130_(body.size());
        for (String line : body) {
            buf.m_130072_(line, 1024);
        }
        (trigger != null ? trigger : TriggerDefinition.MANUAL).encode(buf);
        buf.m_130130_(rewards.size());
        for (MailReward reward : rewards) {
            reward.encode(buf);
        }
    }

    public static EntryDefinition decode(FriendlyByteBuf buf) {
        String id = buf.m_130136_(128);
        EntryKind kind = buf.m_130066_(EntryKind.class);
        String sender = buf.m_130136_(128);
        String voice = buf.m_130136_(32);
        String title = buf.m_130136_(128);
        String icon = buf.m_130136_(128);
        String category = buf.m_130136_(32);
        int era = buf.m_130242_();
        int sortOrder = buf.m_130242_();
        String discoveredAt = buf.m_130136_(128);
        String archiveWing = buf.m_130136_(64);
        String relicIcon = buf.m_130136_(128);
        String relicLabel = buf.m_130136_(128);
        // MAX_BODY_LINES (64) and MAX_REWARDS (16) bound the lists accepted here, while encode
        // writes whatever sizes the record holds.
        List<String> body = BoundedBuf.readList(buf, MAX_BODY_LINES, "entry body", b -> b.m_130136_(1024));
        TriggerDefinition trigger = TriggerDefinition.decode(buf);
        List<MailReward> rewards = BoundedBuf.readList(buf, MAX_REWARDS, "entry rewards", MailReward::decode);
        // List.copyOf yields unmodifiable lists, so decoded entries cannot be altered through
        // body() or rewards().
        return new EntryDefinition(
                id, kind, sender, voice, title, icon,
                category, era, sortOrder,
                discoveredAt, archiveWing, relicIcon, relicLabel,
                List.copyOf(body), trigger, List.copyOf(rewards)
        );
    }
}
