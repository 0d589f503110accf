// Stand-in for Forge's NetworkHooks: the client copy is made by the stand-in game, not a packet.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks {
    private NetworkHooks() {}

    /**
     * An empty packet; Forge's carries the entity's spawn data.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new Packet<>(); }
}
