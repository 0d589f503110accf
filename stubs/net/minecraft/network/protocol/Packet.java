// Stand-in for Minecraft's Packet: entity spawning needs no packet in one JVM.
package net.minecraft.network.protocol;

public class Packet<T> {
}
