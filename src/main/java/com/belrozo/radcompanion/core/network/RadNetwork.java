/*
 * Owns the one SimpleChannel and the counter that numbers its messages. register() adds a message
 * whose handle runs unguarded, while registerC2S() wraps handle in a PacketGuard.allow check keyed
 * by the packet class; both draw ids from the same counter, so their calls interleave into one
 * sequence. The send helpers pick a Forge PacketDistributor target for one player, a radius around
 * a point, or the server.
 */
package com.belrozo.radcompanion.core.network;

import com.belrozo.radcompanion.core.RadIds;

import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The single packet channel ({@code main}). All packets hang off ONE channel, so the core can
 * guard serverbound traffic in one place (rate limiting, module enablement).
 *
 * <p>Message ids are assigned by registration ORDER, so both sides must register the same
 * packets in the same order.</p>
 */
public final class RadNetwork {
    /** Protocol version for the main channel; bump when packet formats change. */
    private static final String PROTOCOL = "4";

    /**
     * Both the client and server predicates accept only a version string equal to PROTOCOL, so
     * peers with different values refuse the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            RadIds.id("main"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version));

    /**
     * Incremented on every register call; example: the third packet registered overall, of either
     * kind, gets id 2.
     */
    private static int nextId = 0;

    private RadNetwork() {}

    /**
     * Register a packet type on the channel. Call during {@code RadModule.registerPackets()}.
     * The message is consumed on the main thread of the side {@code direction} delivers to.
     */
    public static <T extends RadPacket> void register(Class<T> type, Function<FriendlyByteBuf, T> decoder,
                                                      NetworkDirection direction) {
        // The encoder is the packet's own encode method, while decoding uses the separate function
        // passed in.
        CHANNEL.messageBuilder(type, nextId++, direction)
                .encoder(RadPacket::encode)
                .decoder(decoder)
                .consumerMainThread((packet, context) -> packet.handle(context.get()))
                .add();
    }

    /**
     * Register a serverbound packet behind the anti-abuse guard ({@link PacketGuard}): drop it when the
     * gating {@code moduleId} is disabled, and rate-limit it to one per {@code minIntervalTicks} per player.
     */
    public static <T extends RadPacket> void registerC2S(String moduleId, int minIntervalTicks, Class<T> type,
                                                         Function<FriendlyByteBuf, T> decoder) {
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RadPacket::encode)
                .decoder(decoder)
                .consumerMainThread((packet, context) -> {
                    NetworkEvent.Context ctx = context.get();
                    // The registered class, not the instance's runtime class, is the rate-limit
                    // key, so each registration holds at most one LAST_SEEN entry per player; a
                    // null sender makes allow return false and handle is skipped.
                    if (PacketGuard.allow(ctx.getSender(), type, moduleId, minIntervalTicks)) {
                        packet.handle(ctx);
                    }
                })
                .add();
    }

    /** Send to one client (server -> client). */
    public static void sendTo(ServerPlayer player, RadPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Send to every client near a point in the given level (server -> client). */
    public static void sendNear(ServerLevel level, double x, double y, double z, double radius, RadPacket packet) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(x, y, z, radius, level.m_46472_())), packet);
    }

    /** Send to the server (client -> server). Only valid on the client. */
    public static void sendToServer(RadPacket packet) {
        CHANNEL.sendToServer(packet);
    }
}
