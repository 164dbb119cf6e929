/*
 * Turns free-form entry ids into a lower-case namespace:path form and cuts the result to 100
 * characters. Disallowed characters become underscores, a missing namespace gets the default, and
 * traversal, leading slashes and a .json suffix are stripped. Helpers split a canonical id back
 * into its two parts.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import java.util.Locale;

/**
 * Canonical-id rules for mailbox entries.
 * <p>
 * A canonical id is {@code namespace:path}, with both segments sanitized.
 */
public final class EntryIds {

    /** Default namespace for ids that do not declare one. */
    public static final String DEFAULT_NAMESPACE = "rad_companion";

    /** Path used when the sanitized path comes out blank. */
    private static final String FALLBACK_PATH = "custom_entry";
    private static final int MAX_LENGTH = 100;

    private EntryIds() {
    }

    /**
     * Build the canonical id for an entry.
     *
     * @param raw a {@code "namespace:path"} (or bare {@code "path"}) id.
     * @return the canonical {@code namespace:path} id, all segments sanitized, or {@code null}
     *         if {@code raw} is {@code null} or blank.
     */
    public static String canonical(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String id = raw.trim();
        String namespace = DEFAULT_NAMESPACE;
        String path = id;
        int colon = id.indexOf(':');
        // Only a colon after the first character splits the id, so ':x' keeps its colon in the
        // path and becomes rad_companion:_x. Later colons stay in the path, so 'a:b:c' gives
        // a:b_c.
        if (colon > 0) {
            namespace = sanitizeSegment(id.substring(0, colon), DEFAULT_NAMESPACE);
            path = id.substring(colon + 1);
        }
        // An overlong id loses characters from the end of its path; the namespace is cut only where
        // no path character would be left, and a cut path loses any '/' it then ends with.
        if (namespace.length() > MAX_LENGTH - 2) {
            namespace = namespace.substring(0, MAX_LENGTH - 2);
        }
        String result = namespace + ":" + sanitizePath(path, FALLBACK_PATH);
        if (result.length() <= MAX_LENGTH) {
            return result;
        }
        result = result.substring(0, MAX_LENGTH);
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Namespace portion of a canonical id (the part before the first ':').
     */
    public static String namespaceOf(String canonicalId) {
        int colon = canonicalId.indexOf(':');
        return colon > 0 ? canonicalId.substring(0, colon) : DEFAULT_NAMESPACE;
    }

    /**
     * Path portion of a canonical id.
     */
    public static String pathOf(String canonicalId) {
        int colon = canonicalId.indexOf(':');
        // Unlike namespaceOf, a leading colon still splits here, so ':x' has path 'x' but
        // namespace rad_companion.
        return colon >= 0 ? canonicalId.substring(colon + 1) : canonicalId;
    }

    static String sanitizeSegment(String raw, String fallback) {
        String clean = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return clean.isBlank() ? fallback : clean;
    }

    static String sanitizePath(String raw, String fallback) {
        String clean = raw.toLowerCase(Locale.ROOT).replace("\\", "/").replaceAll("[^a-z0-9_./-]", "_");
        // Example: 'A/../B.JSON' lowers to 'a/../b.json', becomes 'a/_/b.json', then loses the
        // suffix to give 'a/_/b'.
        while (clean.contains("..")) {
            clean = clean.replace("..", "_");
        }
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        if (clean.endsWith(".json")) {
            clean = clean.substring(0, clean.length() - 5);
        }
        // A path of only '.json' or '/' ends up empty and falls back, for example to custom_entry.
        return clean.isBlank() ? fallback : clean;
    }
}
