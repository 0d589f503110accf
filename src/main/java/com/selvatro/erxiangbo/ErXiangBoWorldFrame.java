/*
 * Provides a single test that reports whether a block state is one of twelve fixed vanilla blocks,
 * checking them in turn and stopping at the first match.
 */
package com.selvatro.erxiangbo;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 判断方块是否属于一组固定的原版框架方块。
 */
public final class ErXiangBoWorldFrame {
    private ErXiangBoWorldFrame() {
    }

    public static boolean is(BlockState state) {
        return state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50454_)
                || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50678_)
                || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_)
                || state.m_60713_(Blocks.f_50447_)
                || state.m_60713_(Blocks.f_50257_)
                || state.m_60713_(Blocks.f_50258_)
                || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_152480_)
                || state.m_60713_(Blocks.f_50446_);
    }
}
