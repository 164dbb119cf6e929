/*
 * Describes when a letter is sent automatically: a type, an optional target, a threshold and an
 * optional required entry id. It carries a wire codec whose encode and decode must keep the same
 * field order and length arguments. MANUAL is the value used where an entry has no trigger.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The auto-send rule for a defined letter. Manual entries use
 * {@link #MANUAL} (the constant). Auto entries name a trigger type.
 */
public record TriggerDefinition(String type, String target, int threshold, String requires) {

    public static final TriggerDefinition MANUAL = new TriggerDefinition("manual", "", 1, "");

    public boolean isType(String expected) {
        // The comparison ignores case and returns false for a null type.
        return type != null && type.equalsIgnoreCase(expected);
    }

    /** {@code true} when the trigger names an entry id as an additional gate. */
    public boolean hasRequirement() {
        return requires != null && !requires.isBlank();
    }

    public void encode(FriendlyByteBuf buf) {
        // A null type is written as "manual", and a null target or requires as an empty string.
        buf.m_130072_(type == null ? "manual" : type, 32);
        buf.m_130072_(target == null ? "" : target, 128);
        buf.m_130130_(threshold);
        buf.m_130072_(requires == null ? "" : requires, 128);
    }

    public static TriggerDefinition decode(FriendlyByteBuf buf) {
        return new TriggerDefinition(
                buf.m_130136_(32),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130136_(128));
    }
}
