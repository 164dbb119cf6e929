/*
 * Names the two entry families and maps loose text such as 'Letter' or ' lore ' onto them.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import java.util.Locale;

/**
 * Discriminates the two entry families: mail letters and codex entries.
 */
public enum EntryKind {
    MAIL,
    CODEX;

    /**
     * Parse a raw kind string, defaulting to {@code fallback} on miss. Accepts both the enum
     * names ({@code MAIL}, {@code CODEX}) and short aliases ({@code mail}/{@code letter},
     * {@code codex}/{@code lore}), case-insensitively.
     */
    public static EntryKind parse(String raw, EntryKind fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        // Enum names match through the lower-casing, so 'MAIL' becomes 'mail'; anything
        // unrecognised, such as 'note', returns the given fallback, which may itself be null.
        return switch (raw.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "mail", "letter" -> MAIL;
            case "codex", "lore" -> CODEX;
            default -> fallback;
        };
    }
}
