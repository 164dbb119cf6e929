// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.PlayerInfo, written for RAD Companion from its calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

/** One entry of the client's player list: the player's id and latency. */
public class PlayerInfo {

    private final UUID id;
    private int latency;

    public PlayerInfo(UUID id, int latency) {
        this.id = id;
        this.latency = latency;
    }

    public UUID getId() {
        return id;
    }

    /** getLatency in milliseconds */
    public int m_105330_() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
