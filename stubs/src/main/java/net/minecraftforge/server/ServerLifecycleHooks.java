// Stand-in for Forge 1.20.1's net.minecraftforge.server.ServerLifecycleHooks, written for RAD Companion from its calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Holds the running server; the start sets it when the integrated server starts and clears it when it stops. */
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
