// Stand-in for Minecraft's ChunkAccess: every chunk is already there.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
