// Stand-in for Forge 1.20.1's net.minecraftforge.network.simple.SimpleChannel, written for RAD Companion from its calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A packet channel. Client and integrated server live in one process: a message sent either way is
 * encoded to bytes with its encoder, decoded with its decoder and handed to its consumer at once.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Client to server: the consumer gets the local player (the integrated server's one player) as sender. */
    public <M> void sendToServer(M message) {
        Message<M> msg = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Not connected to a server: cannot send " + message.getClass().getSimpleName());
        }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        // The first online player stands in as the sender, and with nobody online the consumer
        // gets a null sender; in Forge the sender is the player whose connection the packet came
        // in on.
        ServerPlayer sender = players.isEmpty() ? null : players.get(0);
        msg.deliver(message, new NetworkEvent.Context(sender));
    }

    /** Server to the clients of the target's players; the consumer gets no sender. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> msg = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        // The message is delivered once per target player, and each copy gets a null sender with
        // nothing tying it to that player.
        for (ServerPlayer ignored : target.players()) {
            msg.deliver(message, new NetworkEvent.Context(null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message, NetworkDirection direction) {
        Message<M> msg = (Message<M>) byClass.get(message.getClass());
        if (msg == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        if (msg.direction != null && msg.direction != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " is registered "
                    + msg.direction + " but was sent " + direction + " on channel " + name);
        }
        return msg;
    }

    private <M> void add(Message<M> msg) {
        if (byIndex.containsKey(msg.index)) {
            throw new IllegalArgumentException("Duplicate message index " + msg.index + " on channel " + name);
        }
        if (msg.encoder == null || msg.decoder == null || msg.consumer == null) {
            throw new IllegalStateException("Message " + msg.type.getName() + " needs an encoder, a decoder and a consumer");
        }
        byIndex.put(msg.index, msg);
        byClass.put(msg.type, msg);
    }

    private static final class Message<M> {
        final Class<M> type;
        final int index;
        final NetworkDirection direction;
        BiConsumer<M, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Message(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        /**
         * Encode, decode and the consumer all run at once on the calling thread; Forge's
         * consumerMainThread instead queues the consumer on the receiving side's main thread and
         * marks the packet handled.
         */
        void deliver(M message, NetworkEvent.Context context) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            encoder.accept(message, buf);
            M received = decoder.apply(buf);
            consumer.accept(received, () -> context);
        }
    }

    /** Collects a message's encoder, decoder and consumer; add() puts it on the channel. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Message<M> message;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.message = new Message<>(type, index, direction);
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            message.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            message.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            message.consumer = consumer;
            return this;
        }

        public void add() {
            channel.add(message);
        }
    }
}
