// Stand-in for Forge 1.20.1's net.minecraftforge.network.NetworkEvent, written for RAD Companion from its calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a packet's consumer gets: for serverbound packets, the sending player. */
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a serverbound packet; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }
    }
}
