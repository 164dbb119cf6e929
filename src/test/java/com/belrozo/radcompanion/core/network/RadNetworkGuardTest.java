/*
 * Registers a small Ping client-to-server packet with a 3-tick rate limit and sends it through
 * RadNetwork.sendToServer with one player on the server. The test checks that packets are decoded
 * and handled with the sender attached, and that one sent within the window is dropped and counted
 * by PacketGuard.
 */
package com.belrozo.radcompanion.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadNetworkGuardTest {
    /**
     * Static because handle runs on packet instances created by decode; each entry is
     * "sender:text".
     */
    static final List<String> HANDLED = new ArrayList<>();

    record Ping(String text) implements RadPacket {
        static Ping decode(FriendlyByteBuf buf) {
            return new Ping(buf.m_130136_(32));
        }

        public void encode(FriendlyByteBuf buf) {
            // Encode and decode use the same 32-character cap, so a round trip gives the text
            // back.
            buf.m_130072_(text, 32);
        }

        public void handle(NetworkEvent.Context ctx) {
            HANDLED.add(ctx.getSender().m_36316_().getName() + ":" + text);
        }
    }

    @TempDir Path dir;

    @Test
    void serverboundPacketsAreDecodedAndPassTheGuard() {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer p = new ServerPlayer(server, server.addLevel(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("minecraft", "overworld"))), new GameProfile(UUID.randomUUID(), "Dev"));
        // The player is added to the server's player list, so a sent packet has a sender to
        // resolve.
        server.m_6846_().addPlayer(p);
        // Makes this server the current one for code that looks it up through the lifecycle hooks.
        ServerLifecycleHooks.setCurrentServer(server);
        // Null module, so only the 3-tick rate limit applies.
        RadNetwork.registerC2S(null, 3, Ping.class, Ping::decode);

        RadNetwork.sendToServer(new Ping("one"));
        // Sent in the same tick as one, so the guard drops it.
        RadNetwork.sendToServer(new Ping("two"));
        server.tick();
        server.tick();
        // Three ticks have passed, so three falls outside the window and is handled.
        server.tick();
        RadNetwork.sendToServer(new Ping("three"));

        assertEquals(List.of("Dev:one", "Dev:three"), HANDLED);
        // The drop key uses the packet's simple class name and its limit.
        assertEquals(1, PacketGuard.dropCounts().get("Ping (rate-limit 3t)"));
    }
}
