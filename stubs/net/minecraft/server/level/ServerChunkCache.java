// Stand-in for Minecraft's ServerChunkCache: every chunk counts as loaded, so tickets do nothing.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {}
}
