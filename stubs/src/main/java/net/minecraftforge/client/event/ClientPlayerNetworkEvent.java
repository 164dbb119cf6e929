// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.ClientPlayerNetworkEvent, written for RAD Companion from its calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Client events about the local player's connection to a server. */
public class ClientPlayerNetworkEvent extends Event {
    public ClientPlayerNetworkEvent() {
    }

    /** Posted when the client leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }
}
