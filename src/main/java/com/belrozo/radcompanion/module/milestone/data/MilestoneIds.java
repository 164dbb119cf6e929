/*
 * Turns any user-typed milestone id into a lower-case namespace:path string whose parts keep only
 * characters allowed in resource paths, and splits such strings back into their parts. canonical
 * sanitizes the namespace and the path separately, falling back to rad_companion and
 * custom_milestone when a part comes out empty, then caps the result at 100 characters.
 * MilestoneDatapackWriter builds its file paths from namespaceOf and pathOf applied to canonical
 * output.
 */
package com.belrozo.radcompanion.module.milestone.data;

import java.util.Locale;

/**
 * Normalises in-game-created milestone ids to Minecraft-safe resource path segments.
 */
public final class MilestoneIds {
    public static final String DEFAULT_NAMESPACE = "rad_companion";

    private static final String FALLBACK_PATH = "custom_milestone";
    private static final int MAX_LENGTH = 100;

    private MilestoneIds() {
    }

    /**
     * Canonical {@code namespace:path} id, or {@code null} for an empty input.
     * Bare input uses {@link #DEFAULT_NAMESPACE}.
     */
    public static String canonical(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String id = raw.trim();
        String namespace = DEFAULT_NAMESPACE;
        String path = id;
        int colon = id.indexOf(':');
        // Only a colon after the first character splits the id, so ":foo" keeps the colon in the
        // path, where it becomes "_", giving rad_companion:_foo.
        if (colon > 0) {
            namespace = sanitizeSegment(id.substring(0, colon), DEFAULT_NAMESPACE);
            path = id.substring(colon + 1);
        }
        // The cap applies to the joined string, so an overlong id loses characters from the end of
        // its path; the namespace is cut only where no path character would be left, and a cut
        // path loses any '/' it then ends with.
        if (namespace.length() > MAX_LENGTH - 2) {
            namespace = namespace.substring(0, MAX_LENGTH - 2);
        }
        String sanitized = namespace + ":" + sanitizePath(path, FALLBACK_PATH);
        if (sanitized.length() <= MAX_LENGTH) {
            return sanitized;
        }
        sanitized = sanitized.substring(0, MAX_LENGTH);
        while (sanitized.endsWith("/")) {
            sanitized = sanitized.substring(0, sanitized.length() - 1);
        }
        return sanitized;
    }

    /**
     * Without a colon at index 1 or later, the default namespace is assumed.
     */
    public static String namespaceOf(String canonicalId) {
        int colon = canonicalId.indexOf(':');
        return colon > 0 ? canonicalId.substring(0, colon) : DEFAULT_NAMESPACE;
    }

    public static String pathOf(String canonicalId) {
        int colon = canonicalId.indexOf(':');
        return colon >= 0 ? canonicalId.substring(colon + 1) : canonicalId;
    }

    private static String sanitizeSegment(String raw, String fallback) {
        String clean = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        // This repeats until no ".." is left, because one pass can leave a new pair: "...."
        // becomes "__" and "..." becomes "_.". Leading dots are stripped afterwards.
        while (clean.contains("..")) {
            clean = clean.replace("..", "_");
        }
        while (clean.startsWith(".")) {
            clean = clean.substring(1);
        }
        return clean.isBlank() ? fallback : clean;
    }

    private static String sanitizePath(String raw, String fallback) {
        // Backslashes become '/' first so that they act as folder separators; unlike the
        // namespace, the path may keep '/'.
        String clean = raw.toLowerCase(Locale.ROOT).replace("\\", "/").replaceAll("[^a-z0-9_./-]", "_");
        while (clean.contains("..")) {
            clean = clean.replace("..", "_");
        }
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        // One trailing .json is dropped because the writer appends it itself, so "Cave/Deep.JSON"
        // becomes cave/deep; ".json" alone leaves nothing and falls back to custom_milestone.
        if (clean.endsWith(".json")) {
            clean = clean.substring(0, clean.length() - 5);
        }
        return clean.isBlank() ? fallback : clean;
    }
}
