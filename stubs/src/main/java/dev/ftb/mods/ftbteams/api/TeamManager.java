// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamManager, written for RAD Companion from its reflective
// lookup (arePlayersInSameTeam(UUID, UUID)).
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Each player's team: their own until they join another player's party (the start's team line). */
public class TeamManager {
    private final Map<UUID, UUID> teamOf = new ConcurrentHashMap<>();

    public boolean arePlayersInSameTeam(UUID a, UUID b) {
        return team(a).equals(team(b));
    }

    /** Stand-in helper: the player joins the party of the other player (by UUID). */
    public void join(UUID player, UUID other) {
        teamOf.put(player, team(other));
    }

    private UUID team(UUID player) {
        return teamOf.getOrDefault(player, player);
    }
}
