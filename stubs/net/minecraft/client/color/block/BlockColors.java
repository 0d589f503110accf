// Stand-in for Minecraft's BlockColors: no block is tinted here (-1).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /**
     * Always -1 here, even for grass and leaves, which Minecraft tints.
     */
    public int m_92577_(BlockState state, Level level, BlockPos pos, int tintIndex) { return -1; }
}
