// Stand-in for Minecraft's BiomeColors: one fixed plains tint for every position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BiomeColors {
    private BiomeColors() {}

    /** Grass. */
    public static int m_108793_(Level level, BlockPos pos) { return 0x91BD59; }

    /** Foliage. */
    public static int m_108804_(Level level, BlockPos pos) { return 0x77AB2F; }

    /** Water. */
    public static int m_108811_(Level level, BlockPos pos) { return 0x3F76E4; }
}
