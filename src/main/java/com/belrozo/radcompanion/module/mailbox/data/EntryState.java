/*
 * Immutable per-player state of one mail or codex entry, with copy-style setters that change one
 * flag and keep the other four fields. encode and decode must list the five fields in the same
 * order with the same length arguments, because the buffer carries no field names.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import net.minecraft.network.FriendlyByteBuf;

public record EntryState(String id, long receivedAt, boolean read, boolean claimed, boolean deleted) {

    public EntryState withRead(boolean newRead) {
        return new EntryState(id, receivedAt, newRead, claimed, deleted);
    }

    public EntryState withClaimed(boolean newClaimed) {
        return new EntryState(id, receivedAt, read, newClaimed, deleted);
    }

    public EntryState withDeleted(boolean newDeleted) {
        return new EntryState(id, receivedAt, read, claimed, newDeleted);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 128);
        buf.m_130103_(receivedAt);
        buf.writeBoolean(read);
        buf.writeBoolean(claimed);
        buf.writeBoolean(deleted);
    }

    public static EntryState decode(FriendlyByteBuf buf) {
        return new EntryState(
                buf.m_130136_(128),
                buf.m_130258_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean());
    }
}
