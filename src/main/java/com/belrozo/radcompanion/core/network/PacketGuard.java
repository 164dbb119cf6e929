/*
 * Decides for each incoming serverbound packet whether it may be handled, and keeps counters of
 * those it refuses. allow() first drops traffic for a disabled module, then compares the server
 * tick against the last accepted tick for that packet class and player; every refusal goes through
 * recordDrop, which feeds the totals, per-key counts and recent list read by the accessor methods.
 * All state is static and unsynchronised, shared across every packet type, and cleared only by
 * forget() per player or clear() for everything.
 */
package com.belrozo.radcompanion.core.network;

import com.belrozo.radcompanion.core.config.ModulesConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player rate limiting plus a drop log for the shared channel's C2S handlers.
 *
 * <p>Two drop causes are enforced:</p>
 * <ul>
 *   <li><b>Rate limit:</b> at most one accepted packet of a given type per player per
 *       interval, so a spammed payload can't drive unbounded server-side work.</li>
 *   <li><b>Module-off:</b> traffic from a disabled module (see {@link ModulesConfig})
 *       is dropped.</li>
 * </ul>
 * Every drop is recorded in a bounded log ({@link #recentDrops()}).
 *
 * <p>Server-thread state. The per-player map is cleaned via {@link #forget}.</p>
 */
public final class PacketGuard {
    private PacketGuard() {
    }

    // trackType -> (playerUUID -> last accepted server tick). The packet CLASS is the rate-limit key, so a handler
    // must pass a unique EXISTING packet class, never one it minted fresh per call (an unbounded map = a memory leak).
    private static final Map<Class<?>, Map<UUID, Long>> LAST_SEEN = new HashMap<>();

    // Bounded so a drop flood can't grow it without limit; the newest RECENT_LIMIT drops are kept.
    private static final int RECENT_LIMIT = 10;

    /**
     * Keyed by label plus reason, so one packet class refused for two reasons gets two entries; it
     * gains an entry for each new distinct key until clear().
     */
    private static final Map<String, Integer> DROP_COUNTS = new LinkedHashMap<>();

    /**
     * Newest entry at the head; recordDrop trims from the tail.
     */
    private static final ArrayDeque<String> RECENT_DROPS = new ArrayDeque<>();

    private static long totalDrops;

    /**
     * Record a dropped packet: who, what ({@code ClassName} or handler label), and why. Counts the reason
     * and keeps the newest {@value #RECENT_LIMIT} entries.
     */
    public static void recordDrop(String who, String what, String reason) {
        totalDrops++;
        // Example: a rate-limited FooPacket yields the key "FooPacket (rate-limit 20t)", starting
        // at 1 and adding 1 on each repeat.
        DROP_COUNTS.merge(what + " (" + reason + ")", 1, Integer::sum);
        RECENT_DROPS.addFirst(who + " -> " + what + ": " + reason);
        while (RECENT_DROPS.size() > RECENT_LIMIT) {
            RECENT_DROPS.removeLast();
        }
    }

    /** Total C2S packets dropped since the last {@link #clear()}. */
    public static long totalDrops() {
        return totalDrops;
    }

    /** Drop counts keyed by {@code ClassName (reason)}, in first-seen order. */
    public static Map<String, Integer> dropCounts() {
        // A read-only view over the live map, so later drops show up in it; recentDrops by
        // contrast returns a copy.
        return Collections.unmodifiableMap(DROP_COUNTS);
    }

    /** The newest {@value #RECENT_LIMIT} dropped packets, most recent first. */
    public static List<String> recentDrops() {
        return new ArrayList<>(RECENT_DROPS);
    }

    /** Number of rate-limit entries held across all packet types. */
    public static int trackedPlayers() {
        int n = 0;
        for (Map<UUID, Long> perPlayer : LAST_SEEN.values()) n += perPlayer.size();
        return n;
    }

    /**
     * Whether an incoming packet of {@code trackType} from {@code player} should be handled:
     * the module is up AND the player is outside the rate-limit window of this type. The
     * caller passes a unique CONSTANT class per distinct packet/label (never a fresh one): the rate-limit map is
     * keyed by it.
     *
     * @param moduleId    the module gating this traffic, or {@code null} to skip the module check.
     * @param minIntervalTicks minimum server ticks between accepted packets of this type per
     *        player; {@code <= 0} disables rate limiting.
     */
    public static boolean allow(ServerPlayer player, Class<?> trackType, String moduleId,
                                int minIntervalTicks) {
        if (player == null) {
            // A null sender returns false without recording a drop.
            return false; // a client-driven handler must resolve a player; nothing to do otherwise
        }
        // The module check runs before rate limiting, so refused module-off packets never touch
        // LAST_SEEN.
        if (moduleId != null && !ModulesConfig.isEnabled(moduleId)) {
            recordDrop(player.m_36316_().getName(), trackType.getSimpleName(),
                    "module " + moduleId + " disabled");
            return false;
        }
        if (minIntervalTicks <= 0) {
            return true;
        }
        long now = player.m_284548_().m_7654_().m_129921_(); // server tick count (server thread)
        Map<UUID, Long> perPlayer = LAST_SEEN.computeIfAbsent(trackType, k -> new HashMap<>());
        Long last = perPlayer.get(player.m_20148_());
        // The `now >= last` guard keeps a tick counter that went backwards from freezing the limiter.
        if (last != null && (now - last) < minIntervalTicks && now >= last) {
            recordDrop(player.m_36316_().getName(), trackType.getSimpleName(),
                    "rate-limit " + minIntervalTicks + "t");
            return false;
        }
        // Only accepted packets reach here, and the stored tick replaces the previous one even
        // when the counter had gone backwards.
        perPlayer.put(player.m_20148_(), now);
        return true;
    }

    /** Drop a player from every tracked rate-limit window. */
    public static void forget(UUID playerId) {
        // Removes the player's entry but leaves empty per-type maps in place.
        for (Map<UUID, Long> perPlayer : LAST_SEEN.values()) {
            perPlayer.remove(playerId);
        }
    }

    /** Reset all rate-limit and drop state. */
    public static void clear() {
        LAST_SEEN.clear();
        DROP_COUNTS.clear();
        RECENT_DROPS.clear();
        totalDrops = 0L;
    }
}
