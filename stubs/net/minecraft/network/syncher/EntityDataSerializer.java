// Stand-in for Minecraft's EntityDataSerializer: marks the type of a synched value.
package net.minecraft.network.syncher;

/**
 * Empty; the game's serializer writes, reads and copies values.
 */
public final class EntityDataSerializer<T> {
}
