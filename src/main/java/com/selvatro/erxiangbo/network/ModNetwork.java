/*
 * Defines one Forge SimpleChannel and the packets that carry water-drop controller actions between
 * client and server. register() gives each packet class a discriminator and wires up its encode
 * method, its buffer constructor and its handle method. All packets except MoltenGlowPacket go
 * from client to server. A typical server handler queues work that takes the sender, gets its drop
 * from WaterDropControllerItem.ensureBound and calls one method on that drop. GlowPacket also
 * keeps per-player state in GLOWED_SRV across packets, and MoltenGlowPacket hands a packed long
 * array to WaterDropMoltenGlow on the client.
 */
package com.selvatro.erxiangbo.network;

import com.selvatro.erxiangbo.client.WaterDropMoltenGlow;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.item.WaterDropControllerItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Packet dispatch for {@link WaterDropControllerItem} actions. Each packet is a
 * static nested final class.
 */
public final class ModNetwork {

    /**
     * Version string exchanged in the handshake. Both acceptance predicates in CHANNEL test it by
     * equality, so a peer that reports any other string is refused; change it whenever a packet's
     * wire layout changes.
     */
    private static final String PROTOCOL = "1";

    /**
     * Channel id erxiangbo:main. The three arguments after it are the version supplier and the
     * client and server acceptance checks, and all of them depend on PROTOCOL.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("erxiangbo", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private ModNetwork() {}

    /**
     * Must run once, and identically on both sides, before any packet is sent. Discriminators are
     * given out by position, from 0 for EnsurePacket up to 13 for MoltenGlowPacket. Reordering or
     * inserting a registration shifts every later id, and the two sides would then decode packets
     * as the wrong class, so append new packets at the end.
     */
    public static void register() {
        int id = 0;
        CHANNEL.messageBuilder(EnsurePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EnsurePacket::encode).decoder(EnsurePacket::new)
                .consumerMainThread(EnsurePacket::handle).add();
        CHANNEL.messageBuilder(CallPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CallPacket::encode).decoder(CallPacket::new)
                .consumerMainThread(CallPacket::handle).add();
        CHANNEL.messageBuilder(CivilCruisePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CivilCruisePacket::encode).decoder(CivilCruisePacket::new)
                .consumerMainThread(CivilCruisePacket::handle).add();
        CHANNEL.messageBuilder(EndPilotPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EndPilotPacket::encode).decoder(EndPilotPacket::new)
                .consumerMainThread(EndPilotPacket::handle).add();
        CHANNEL.messageBuilder(SetBreakPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetBreakPacket::encode).decoder(SetBreakPacket::new)
                .consumerMainThread(SetBreakPacket::handle).add();
        CHANNEL.messageBuilder(CycleSpeedPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CycleSpeedPacket::encode).decoder(CycleSpeedPacket::new)
                .consumerMainThread(CycleSpeedPacket::handle).add();
        CHANNEL.messageBuilder(DrivePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DrivePacket::encode).decoder(DrivePacket::new)
                .consumerMainThread(DrivePacket::handle).add();
        CHANNEL.messageBuilder(CycleBreakRangePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CycleBreakRangePacket::encode).decoder(CycleBreakRangePacket::new)
                .consumerMainThread(CycleBreakRangePacket::handle).add();
        CHANNEL.messageBuilder(CycleCleanRangePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CycleCleanRangePacket::encode).decoder(CycleCleanRangePacket::new)
                .consumerMainThread(CycleCleanRangePacket::handle).add();
        CHANNEL.messageBuilder(SetCleanRangePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetCleanRangePacket::encode).decoder(SetCleanRangePacket::new)
                .consumerMainThread(SetCleanRangePacket::handle).add();
        CHANNEL.messageBuilder(HuntPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(HuntPacket::encode).decoder(HuntPacket::new)
                .consumerMainThread(HuntPacket::handle).add();
        CHANNEL.messageBuilder(GlowPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GlowPacket::encode).decoder(GlowPacket::new)
                .consumerMainThread(GlowPacket::handle).add();
        CHANNEL.messageBuilder(ProbeCivilPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ProbeCivilPacket::encode).decoder(ProbeCivilPacket::new)
                .consumerMainThread(ProbeCivilPacket::handle).add();
        // The only PLAY_TO_CLIENT registration: the server sends this packet, and the client's
        // handler forwards the data to WaterDropMoltenGlow.
        CHANNEL.messageBuilder(MoltenGlowPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MoltenGlowPacket::encode).decoder(MoltenGlowPacket::new)
                .consumerMainThread(MoltenGlowPacket::handle).add();
    }

    /** Ask the bound water drop to probe for civilization. */
    public static final class ProbeCivilPacket {
        public ProbeCivilPacket() {}
        public ProbeCivilPacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // The body goes through enqueueWork, so it runs on the main game thread rather than
            // the network thread; every other handler here follows the same pattern.
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                // A null sender means no player is attached to the connection, and the request is
                // then dropped without any reply.
                if (p == null) return;
                // ensureBound receives the sender and returns the drop to act on; when it returns
                // null the probe is skipped.
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                drop.probeCivilization();
            });
            // The packet is marked handled immediately, before the queued work runs, and the
            // outcome of that work never changes this.
            c.setPacketHandled(true);
        }
    }

    /** Tell the server which entity IDs should glow (C→S). */
    public static final class GlowPacket {
        /**
         * Entity ids the client wants lit; never null. The main constructor replaces null with an
         * empty array, and on the server an empty array turns off everything this player lit
         * before.
         */
        private final int[] ids;
        public GlowPacket(int[] ids) { this.ids = ids == null ? new int[0] : ids; }
        public GlowPacket(FriendlyByteBuf buf) {
            // The count read from the buffer goes through Mth.m_14045_ with 0 and 512 before it
            // sizes the array. That many ids then follow, in the order encode wrote them.
            int n = Mth.m_14045_(buf.m_130242_(), 0, 512);
            this.ids = new int[n];
            for (int i = 0; i < n; i++) this.ids[i] = buf.m_130242_();
        }
        /**
         * Writes the length and then each id with m_130130_, and the decoder reads them back with
         * m_130242_ in the same order, so the two must change together.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(ids.length);
            for (int id : ids) buf.m_130130_(id);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                ServerLevel level = p.m_284548_();
                // toggle the server-side glowing flag
                Set<Integer> now = new HashSet<>();
                // Duplicate ids collapse here. Example: previous set {3, 7} and ids [7, 9, 9] give
                // now = {7, 9}; below, 3 is switched off, 9 is switched on and 7 is left alone.
                for (int id : ids) now.add(id);
                // turn off any previously glowed by this player that aren't in now
                Set<Integer> glowed = GLOWED_SRV.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
                for (int id : glowed) {
                    if (now.contains(id)) continue;
                    // Ids that no longer resolve in the sender's level are skipped here, but they
                    // are still removed from the set at the end.
                    Entity e = level.m_6815_(id);
                    if (e != null && e.m_146886_()) e.m_146915_(false);
                }
                // turn on new ones
                for (int id : now) {
                    Entity e = level.m_6815_(id);
                    // m_146915_(true) is called only when m_146886_() reports false, so entities
                    // that are already on are not touched again.
                    if (e != null && !e.m_146886_()) e.m_146915_(true);
                }
                // The set is rewritten only after both loops finish. Clearing it while the first
                // loop still iterates over it would throw ConcurrentModificationException.
                glowed.clear();
                glowed.addAll(now);
            });
            c.setPacketHandled(true);
        }
    }
    /**
     * Server-side record of the entity ids each player last asked to glow. It is a plain HashMap,
     * and it is read and replaced only inside GlowPacket's queued main-thread work.
     */
    private static final Map<UUID, Set<Integer>> GLOWED_SRV = new HashMap<>();

    /** Cycle break radius. */
    public static final class CycleBreakRangePacket {
        public CycleBreakRangePacket() {}
        public CycleBreakRangePacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        /**
         * Carries no data. Each packet advances the drop's break radius one step through
         * cycleBreakRadius, so two packets advance it twice.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                drop.cycleBreakRadius();
            });
            c.setPacketHandled(true);
        }
    }

    /** Set exact clean-range preset index. */
    public static final class SetCleanRangePacket {
        private final int index;
        public SetCleanRangePacket(int index) { this.index = index; }
        /**
         * The index is taken as sent, with no range check here; setCleanRangeIndex decides what
         * happens with an out-of-range value.
         */
        public SetCleanRangePacket(FriendlyByteBuf buf) { this.index = buf.m_130242_(); }
        public void encode(FriendlyByteBuf buf) { buf.m_130130_(index); }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                drop.setCleanRangeIndex(index);
            });
            c.setPacketHandled(true);
        }
    }

    /** Cycle clean range — separate from break radius. */
    public static final class CycleCleanRangePacket {
        public CycleCleanRangePacket() {}
        public CycleCleanRangePacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                // Steps the clean range, which is kept apart from the break radius;
                // SetCleanRangePacket picks an exact index instead of stepping.
                drop.cycleCleanRange();
            });
            c.setPacketHandled(true);
        }
    }

    /** Start or stop hunting entity IDs (on=true starts, on=false stops). */
    public static final class HuntPacket {
        private final boolean on;
        private final int[] ids;        // targets when on=true
        private final boolean carry;    // when on=true, carry the player along
        public HuntPacket(boolean on, int[] ids, boolean carry) {
            this.on = on;
            this.ids = ids == null ? new int[0] : ids;
            this.carry = carry;
        }
        /**
         * The two booleans come first and the id list last, matching encode. The id count uses the
         * same Mth.m_14045_ step with 0 and 512 as GlowPacket.
         */
        public HuntPacket(FriendlyByteBuf buf) {
            this.on = buf.readBoolean();
            this.carry = buf.readBoolean();
            int n = Mth.m_14045_(buf.m_130242_(), 0, 512);
            this.ids = new int[n];
            for (int i = 0; i < n; i++) this.ids[i] = buf.m_130242_();
        }
        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(on);
            buf.writeBoolean(carry);
            buf.m_130130_(ids.length);
            for (int id : ids) buf.m_130130_(id);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                // When on is false, ids and carry are still decoded but ignored, and only stopHunt
                // runs.
                if (on) {
                    drop.startHunt(ids, carry);
                    // With carry set, carryOwner is called once, after startHunt has received the
                    // targets; DrivePacket, by contrast, calls carryOwner on every packet.
                    if (carry) drop.carryOwner(p);
                } else {
                    drop.stopHunt();
                }
            });
            c.setPacketHandled(true);
        }
    }

    /**
     * Returns the ServerLevel given by p.m_284548_(), the same call that GlowPacket's handler
     * makes inline.
     */
    public static ServerLevel levelOf(ServerPlayer p) { return p.m_284548_(); }

    /** Ensure the water drop is bound; doesn't switch mode. */
    public static final class EnsurePacket {
        public EnsurePacket() {}
        public EnsurePacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                // The returned drop is discarded, so the whole effect of this handler is whatever
                // binding ensureBound performs.
                WaterDropControllerItem.ensureBound(p);
            });
            c.setPacketHandled(true);
        }
    }

    /** Set break mode on the water drop. */
    public static final class SetBreakPacket {
        private final boolean on;
        public SetBreakPacket(boolean on) { this.on = on; }
        public SetBreakPacket(FriendlyByteBuf buf) { this.on = buf.readBoolean(); }
        public void encode(FriendlyByteBuf buf) { buf.writeBoolean(on); }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                // Passes the client's explicit on value instead of toggling here, so the client
                // decides the resulting state.
                drop.setBreakMode(on);
            });
            c.setPacketHandled(true);
        }
    }

    /** Bring the water drop to the player. */
    public static final class CallPacket {
        public CallPacket() {}
        public CallPacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                // Calls summonTo directly without going through ensureBound, so any binding or
                // lookup is left to summonTo.
                WaterDropControllerItem.summonTo(p);
            });
            c.setPacketHandled(true);
        }
    }

    /** Cruise to (x,y,z). */
    public static final class CivilCruisePacket {
        private final double x, y, z;
        private final boolean carry;
        public CivilCruisePacket(double x, double y, double z, boolean carry) {
            this.x = x; this.y = y; this.z = z; this.carry = carry;
        }
        /**
         * Reads three doubles and then the carry flag, in the exact order encode writes them. The
         * coordinates reach startCivilCruise without any range check here.
         */
        public CivilCruisePacket(FriendlyByteBuf buf) {
            this.x = buf.readDouble();
            this.y = buf.readDouble();
            this.z = buf.readDouble();
            this.carry = buf.readBoolean();
        }
        public void encode(FriendlyByteBuf buf) {
            buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
            buf.writeBoolean(carry);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                drop.startCivilCruise(x, y, z, carry);
            });
            c.setPacketHandled(true);
        }
    }

    /** Cycle speed tier. */
    public static final class CycleSpeedPacket {
        public CycleSpeedPacket() {}
        public CycleSpeedPacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                // Each packet steps the speed tier once through cycleSpeed; the client does not
                // choose the tier.
                drop.cycleSpeed();
            });
            c.setPacketHandled(true);
        }
    }

    /** End controller pilot and send the water drop home. */
    public static final class EndPilotPacket {
        public EndPilotPacket() {}
        public EndPilotPacket(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                // There is no ensureBound call here, so ending pilot never binds a drop as a side
                // effect; both calls below take the player rather than a drop.
                ServerPlayer p = c.getSender();
                if (p == null) return;
                // send the entity home first, then halt everything
                WaterDropEntity.sendHome(p);
                WaterDropControllerItem.haltAll(p);
            });
            c.setPacketHandled(true);
        }
    }

    /**
     * Drive — yaw, pitch and thrust in one packet. The server applies them to the water drop
     * and carries the player along.
     */
    public static final class DrivePacket {
        private final float yaw, pitch;
        private final boolean thrust;
        /**
         * Yaw and pitch are floats used as sent, and thrust is a flag; encode and the buffer
         * constructor keep the order yaw, pitch, thrust.
         */
        public DrivePacket(float yaw, float pitch, boolean thrust) {
            this.yaw = yaw; this.pitch = pitch; this.thrust = thrust;
        }
        public DrivePacket(FriendlyByteBuf buf) {
            this.yaw = buf.readFloat();
            this.pitch = buf.readFloat();
            this.thrust = buf.readBoolean();
        }
        public void encode(FriendlyByteBuf buf) {
            buf.writeFloat(yaw); buf.writeFloat(pitch); buf.writeBoolean(thrust);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                WaterDropEntity drop = WaterDropControllerItem.ensureBound(p);
                if (drop == null) return;
                // Each packet is one drive step followed by carryOwner, so the player is moved
                // with the drop on every packet, including packets where thrust is false.
                drop.drive(yaw, pitch, thrust);
                drop.carryOwner(p);
            });
            c.setPacketHandled(true);
        }
    }

    /**
     * 服务端 → 客户端：把打包的 long 数组交给客户端的 WaterDropMoltenGlow 处理。
     */
    public static final class MoltenGlowPacket {
        /**
         * Passed as the upper argument to Mth.m_14045_ both when a packet is built and when one is
         * decoded.
         */
        public static final int MAX_PER_PACKET = 1024;
        /**
         * Stored by reference, not copied; encode writes only the first count entries.
         */
        private final long[] packed;
        private final int count;

        public MoltenGlowPacket(long[] packed, int count) {
            this.packed = packed;
            // count goes through Mth.m_14045_ with 0 and the smaller of the array length and
            // MAX_PER_PACKET. For a 3000-long array that upper value is 1024; for a 10-long array
            // it is 10.
            this.count = Mth.m_14045_(count, 0, Math.min(packed.length, MAX_PER_PACKET));
        }
        public MoltenGlowPacket(FriendlyByteBuf buf) {
            int n = Mth.m_14045_(buf.m_130242_(), 0, MAX_PER_PACKET);
            this.packed = new long[n];
            for (int i = 0; i < n; i++) this.packed[i] = buf.readLong();
            // On the receiving side the array is allocated with exactly n slots, so packed.length
            // and count always agree there.
            this.count = n;
        }
        /**
         * Writes only the first count entries, so entries past count in the sender's array never
         * go on the wire.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(count);
            for (int i = 0; i < count; i++) buf.writeLong(packed[i]);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // Runs on the client: WaterDropMoltenGlow.accept receives the freshly decoded array
            // together with its count.
            c.enqueueWork(() -> WaterDropMoltenGlow.accept(packed, count));
            c.setPacketHandled(true);
        }
    }
}
