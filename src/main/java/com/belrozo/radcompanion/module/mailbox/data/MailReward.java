/*
 * One reward's type, target, amount and NBT string, with a wire codec. encode substitutes "item"
 * for a null type and empty strings for a null target or nbt, so it never writes null. Field order
 * must match between encode and decode.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One reward attached to a letter. Command rewards reuse the same record:
 * {@code type="command"} stashes the raw command string in {@code target}.
 */
public record MailReward(String type, String target, int amount, String nbt) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(type == null ? "item" : type, 32);
        buf.m_130072_(target == null ? "" : target, 256);
        buf.m_130130_(amount);
        buf.m_130072_(nbt == null ? "" : nbt, 1024);
    }

    public static MailReward decode(FriendlyByteBuf buf) {
        return new MailReward(
                buf.m_130136_(32),
                buf.m_130136_(256),
                buf.m_130242_(),
                buf.m_130136_(1024));
    }
}
