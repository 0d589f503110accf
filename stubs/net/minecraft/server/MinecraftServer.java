// Stand-in for Minecraft's MinecraftServer: one level, a player list, a tick count and the
// tasks to run when due.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final ServerLevel level;
    private final PlayerList playerList = new PlayerList();
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(java.util.Map<BlockPos, BlockState> blocks) { this.level = new ServerLevel(this, blocks); }

    public ServerLevel m_129783_() { return level; }

    public PlayerList m_6846_() { return playerList; }

    public int m_129921_() { return tickCount; }

    public void m_6937_(TickTask task) { tasks.add(task); }

    /**
     * Sets the count directly; the game's count only rises, by one each tick.
     */
    public void tickCount(int n) { tickCount = n; }

    /** Runs the tasks that are due, in the order they were given. */
    public void runDueTasks() {
        for (TickTask t : new ArrayList<>(tasks)) {
            if (t.tick() <= tickCount) {
                tasks.remove(t);
                t.run();
            }
        }
    }
}
