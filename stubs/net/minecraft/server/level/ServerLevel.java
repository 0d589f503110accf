// Stand-in for Minecraft's ServerLevel: ticks entities and due block ticks, finds entities by
// UUID, and keeps the structure starts the world was made with.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final List<ScheduledTick> ticks = new ArrayList<>();
    /** The village starts this world was made with. */
    public final List<BlockPos> villageStarts = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public ServerLevel(MinecraftServer server, Map<BlockPos, BlockState> blocks) {
        super(false, blocks);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public ChunkAccess m_6325_(int x, int z) { return new ChunkAccess(); }

    public boolean m_143319_(long chunk) { return true; }

    public Iterable<Entity> m_8583_() { return allEntities(); }

    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // A second tick for the same block and position is added again; the game keeps only the
        // first.
        ticks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }

    public <T extends ParticleOptions> int m_8767_(T p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        m_7106_(p, x, y, z, dx, dy, dz);
        return count;
    }

    /** The nearest structure start with the tag within radius chunks, or null. */
    @Nullable
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        // The tag and skipKnown are ignored and only villageStarts are searched; the game searches
        // generated structures matching the tag.
        BlockPos best = null;
        double max = (double) radius * 16 * radius * 16;
        for (BlockPos p : villageStarts) {
            double dx = p.m_123341_() - from.m_123341_(), dz = p.m_123343_() - from.m_123343_();
            double d = dx * dx + dz * dz;
            if (d <= max && (best == null || d < dist(best, from))) best = p;
        }
        return best;
    }

    private static double dist(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_(), dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /** One server tick of the level: entities tick, then due block ticks run. */
    public void tick() {
        gameTime++;
        // Entities tick before block ticks here; the game runs due block ticks first.
        for (Entity e : allEntities()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = ticks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState s = m_8055_(t.pos);
            if (s.m_60734_() == t.block) t.block.m_213897_(s, this, t.pos, f_46441_);
        }
    }
}
