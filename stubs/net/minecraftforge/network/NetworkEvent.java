// Stand-in for Forge's NetworkEvent: a message's context, with its sender and queued work.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    public static class Context {
        @Nullable private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) { this.sender = sender; }

        @Nullable
        public ServerPlayer getSender() { return sender; }

        /** Runs the work at once: the one thread here is the main thread. */
        public void enqueueWork(Runnable work) { work.run(); }

        /**
         * Does nothing here; Forge records that the packet was handled.
         */
        public void setPacketHandled(boolean handled) {}
    }
}
