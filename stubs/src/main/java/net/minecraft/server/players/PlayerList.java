// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList, written for RAD Companion from its calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players logged in to the server, in login order. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Stand-in: a player logs in: joins the list and is added to its level's entities. */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        if (player.m_9236_() != null) player.m_9236_().m_7967_(player);
    }

    /** Stand-in: a player logs out: leaves the list and its level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (player.m_9236_() != null) player.m_9236_().removeEntity(player);
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    private final java.util.Map<UUID, net.minecraft.stats.ServerStatsCounter> stats = new java.util.HashMap<>();

    /** Stand-in: a player's statistics, kept by the server per UUID, so they outlast a respawn or relog. */
    public net.minecraft.stats.ServerStatsCounter statsFor(UUID id) {
        return stats.computeIfAbsent(id, k -> new net.minecraft.stats.ServerStatsCounter());
    }

    /** The player with the UUID, or null. */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    /** The player with the name (case ignored), or null. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.getName().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Sends a system message to every player (on the action bar when overlay is set). */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : m_11314_()) {
            if (overlay) p.m_5661_(message, true);
            else p.m_213846_(message);
        }
    }
}
