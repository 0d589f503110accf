// Stand-in for Forge's SimpleChannel: loops messages back in-process through their encoder and
// decoder; to the server the sender is the server player, to the client there is none.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    /** The registered messages, by class, in registration order. */
    public Map<Class<?>, Integer> messageIds() {
        Map<Class<?>, Integer> out = new LinkedHashMap<>();
        messages.forEach((c, m) -> out.put(c, m.id));
        return out;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        // The direction is ignored, so a message is handled whichever way it goes; Forge drops one
        // sent in the wrong direction.
        return new MessageBuilder<>(this, type, id);
    }

    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = mc.m_91092_().m_6846_().m_11259_(mc.f_91074_.m_20148_());
        deliver(message, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) { deliver(message, null); }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder.accept(message, buf);
        M decoded = m.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        // The consumer runs at once on this thread and nothing marks the packet handled; Forge's
        // consumerMainThread queues it on the main thread and sets it handled.
        m.consumer.accept(decoded, () -> ctx);
    }

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() { channel.messages.put(type, new Message<>(id, encoder, decoder, consumer)); }
    }
}
