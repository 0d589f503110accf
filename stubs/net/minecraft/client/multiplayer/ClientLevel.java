// Stand-in for Minecraft's ClientLevel: reads the server's block storage and keeps its own copy of
// each entity.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public ClientLevel(Map<BlockPos, BlockState> blocks) { super(true, blocks); }

    public Iterable<Entity> m_104735_() { return allEntities(); }

    /** The sky colour at a position: a plain daylight blue. */
    public Vec3 m_171660_(Vec3 pos, float partialTick) { return new Vec3(0.47, 0.65, 1.0); }

    public void setGameTime(long time) { gameTime = time; }
}
