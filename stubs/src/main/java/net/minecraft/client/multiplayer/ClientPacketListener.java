// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener, written for RAD Companion from its calls.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection to the server, as far as the mod reads it: the player list. */
public class ClientPacketListener {

    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** Adds (or replaces) a player list entry. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getId(), info);
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }

    /** getPlayerInfo, or null when the player is not listed */
    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }
}
