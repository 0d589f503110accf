/*
 * Drives one molten stage through its lifetime. Once placed on the server, it schedules a tick
 * after the stage delay plus random jitter. That tick either swaps in the next stage from
 * ModBlocks.nextOf, keeping the rotation, or removes the block after the last stage. Each new
 * stage's placement schedules its own tick, so the chain runs to the end on its own. The
 * client-side animation hook only spawns decorative particles, and does so more rarely in later
 * stages.
 */
package com.selvatro.erxiangbo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class MoltenBlock extends Block {
    /** 随机 4 向旋转 */
    public static final IntegerProperty ROT = IntegerProperty.m_61631_("rot", 0, 3);
    private final int stage;
    private final int delay;

    public MoltenBlock(BlockBehaviour.Properties props, int stage, int delay) {
        super(props);
        this.stage = stage;
        this.delay = delay;
        // ROT 0 is the default state; freshMolten is what picks a random rotation.
        m_49959_(f_49792_.m_61090_().m_61124_(ROT, 0));
    }

    public int stage() {
        return stage;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(ROT);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // Client levels skip scheduling, so the decay is driven only by server ticks.
        if (level.f_46443_) {
            return;
        }
        // 放下后随机延迟一段时间再进入下一阶段
        int jitter = delay + level.f_46441_.m_188503_(delay / 2 + 1);
        level.m_186460_(pos, this, jitter);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rnd) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 1.02;
        double cz = pos.m_123343_() + 0.5;
        Block nxt = ModBlocks.nextOf(stage);
        // 最后一阶：移除方块
        if (nxt == null) {
            level.m_8767_(ParticleTypes.f_123755_, cx, cy, cz, 1, 0.2, 0.1, 0.2, 0.01);
            level.m_7471_(pos, false);
            return;
        }
        // 换成下一阶，保留原 ROT
        level.m_7731_(pos, nxt.m_49966_().m_61124_(ROT, state.m_61143_(ROT)), 3);
        level.m_8767_(ParticleTypes.f_123744_, cx, cy, cz, 1, 0.25, 0.15, 0.25, 0.02);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
        // 阶段越靠后，冒粒子的概率越低
        int chance = 3 + stage * 2;
        // Stage 0 emits particles on about 1 in 3 calls, and stage 4 on about 1 in 11.
        if (rnd.m_188503_(chance) != 0) {
            return;
        }
        double x = pos.m_123341_() + rnd.m_188500_();
        double y = pos.m_123342_() + 1.02;
        double z = pos.m_123343_() + rnd.m_188500_();
        level.m_7106_(ParticleTypes.f_175834_, x, y, z, 0.0, 0.012, 0.0);
        if (rnd.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, y + 0.08, z, 0.0, 0.02, 0.0);
        }
    }
}
