// Stand-in for Minecraft's ClientGamePacketListener: named only as a packet's type argument.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
