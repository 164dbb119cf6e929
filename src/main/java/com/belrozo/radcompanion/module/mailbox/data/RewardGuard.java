/*
 * Decides whether command rewards may run. normalise strips leading slashes and rejects empty or
 * multi-line values, and isAllowed checks the first word against the configured allowlist.
 * firstProblem applies that check to every command reward of an entry and reports the first one
 * refused.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.module.mailbox.config.MailboxConfig;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Validates command rewards against the configured command allowlist.
 *
 * <p>The defence is the newline / CR separator check plus the root-command
 * allowlist.</p>
 */
public final class RewardGuard {

    private RewardGuard() {
    }

    private static Set<String> allowlist() {
        // Rebuilt from config on every call, so allowlist changes take effect at once. Entries are
        // trimmed and lowercased, and blank ones are dropped.
        return MailboxConfig.COMMAND_REWARD_ALLOWLIST.get().stream()
                .map(s -> s.trim().toLowerCase(Locale.ROOT))
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }

    /**
     * Normalises a command reward value: no leading slash, trimmed.
     * Returns {@code null} when the value is not a single clean line.
     */
    public static String normalise(String command) {
        if (command == null) return null;
        String trimmed = command.trim();
        while (trimmed.startsWith("/")) trimmed = trimmed.substring(1).trim();
        if (trimmed.isEmpty()) return null;
        // No command reward may span two lines: a newline would smuggle a second
        // command past the root-only allowlist check.
        if (trimmed.indexOf('\n') >= 0 || trimmed.indexOf('\r') >= 0) return null;
        return trimmed;
    }

    /** {@code true} when {@code command}'s root verb is on the server allowlist. */
    public static boolean isAllowed(String command) {
        String normalised = normalise(command);
        if (normalised == null) return false;
        int space = normalised.indexOf(' ');
        // The root is everything before the first space, lowercased. For example, "Give @p stone"
        // checks "give".
        String root = (space < 0 ? normalised : normalised.substring(0, space)).toLowerCase(Locale.ROOT);
        return allowlist().contains(root);
    }

    /**
     * Scans an entry's command rewards. Returns the first problem found, or
     * {@code null} when every command reward is permitted.
     */
    public static String firstProblem(EntryDefinition def) {
        for (MailReward r : def.rewards()) {
            // Only command rewards are checked; all other reward types pass.
            if (!"command".equals(r.type())) continue;
            if (!isAllowed(r.target())) {
                return "Command reward '" + r.target()
                        + "' is not on the mailbox.toml commandRewardAllowlist.";
            }
        }
        return null;
    }
}
