// Stand-in for Minecraft's Level: block states by position, entities by id, and a record of the
// sounds and particles played. The server and client levels share one block storage.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final boolean f_46443_;
    /**
     * A fixed seed, so the draws repeat from run to run, unlike Minecraft's level random.
     */
    public final RandomSource f_46441_ = RandomSource.m_216335_(42L);
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** Every sound played: "name x y z volume pitch". */
    public final List<String> sounds = new ArrayList<>();
    /** Every particle shown: "name x y z". */
    public final List<String> particles = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean clientSide, Map<BlockPos, BlockState> blocks) {
        this.f_46443_ = clientSide;
        this.blocks = blocks;
    }

    public boolean m_5776_() { return f_46443_; }

    public RegistryAccess m_9598_() { return RegistryAccess.INSTANCE; }

    public DamageSources m_269111_() { return DamageSources.INSTANCE; }

    @Nullable
    public MinecraftServer m_7654_() { return null; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return gameTime; }

    /** The time of day as a fraction, 0 at sunrise. */
    public float m_46942_(float partialTick) { return (gameTime % 24000L) / 24000.0F; }

    /** Sky darkness, 0 in daylight. */
    public int m_7445_() { return 0; }

    public int m_141937_() { return -64; }

    public int m_151558_() { return 320; }

    public int m_5736_() { return 63; }

    // ---- blocks ----

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * Every position counts as loaded.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    /** setBlock: stores the state (air removes it) and runs the new block's onPlace. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: there are no neighbour updates or client sync as in Minecraft.
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(pos.m_7949_());
        else blocks.put(pos.m_7949_(), state);
        if (old.m_60734_() != state.m_60734_() || old != state) state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /**
     * Scheduled ticks are dropped; Minecraft runs the block's tick after the delay.
     */
    public void m_186460_(BlockPos pos, Block block, int delay) {}

    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from(), to = ctx.to();
        double len = to.m_82546_(from).m_82553_();
        // Steps along the ray in 0.1 increments and treats any non-air block as a full cube.
        // Minecraft walks the voxels exactly and tests shapes, so thin or partial blocks hit
        // differently here.
        for (double d = 0; d <= len; d += 0.1) {
            Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(len == 0 ? 0 : d / len));
            BlockPos bp = BlockPos.m_274446_(at);
            BlockState s = m_8055_(bp);
            boolean hits = !s.m_60795_() && (s.m_60819_().m_76178_() || ctx.fluid() == ClipContext.Fluid.ANY);
            if (hits) return new BlockHitResult(at, HitResult.Type.BLOCK, bp);
        }
        return new BlockHitResult(to, HitResult.Type.MISS, BlockPos.m_274446_(to));
    }

    // ---- entities ----

    public boolean m_7967_(Entity e) {
        entities.put(e.m_19879_(), e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e.m_19879_()); }

    @Nullable
    public Entity m_6815_(int id) { return entities.get(id); }

    public Collection<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_45933_(null, box)) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- sounds and particles ----

    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Recorded in the list, not played; the excepted player is ignored.
        sounds.add(String.format("%s %.1f %.1f %.1f %.2f %.2f", sound.m_11660_(), x, y, z, volume, pitch));
    }

    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(String.format("%s %.1f %.1f %.1f", p.name(), x, y, z));
    }

    /**
     * Entity events are dropped; Minecraft sends them to the clients.
     */
    public void m_7605_(Entity e, byte event) {}
}
