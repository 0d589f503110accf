/*
 * Registers five molten block stages through one deferred register, each a MoltenBlock given its
 * stage index and the shared STAGE_TICKS delay. nextOf maps a stage index to the following
 * registered block, which drives the step-by-step decay. stageRgb and tempRgb map a stage or a
 * normalised progress onto five colour anchors. freshMolten yields the first stage with a random
 * rotation of 0 to 3.
 */
package com.selvatro.erxiangbo.block;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 熔融方块的注册：五个阶段依次衰变，最后一阶消失。
 */
public final class ModBlocks {
    private ModBlocks() {
    }

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "erxiangbo");

    /** 每阶段停留的基础 tick 数 */
    public static final int STAGE_TICKS = 12;

    public static final RegistryObject<Block> MOLTEN_BLAZE = reg("molten_blaze", 0);
    public static final RegistryObject<Block> MOLTEN_GOLD = reg("molten_gold", 1);
    public static final RegistryObject<Block> MOLTEN_EMBER = reg("molten_ember", 2);
    public static final RegistryObject<Block> MOLTEN_SCORCH = reg("molten_scorch", 3);
    public static final RegistryObject<Block> MOLTEN_CINDER = reg("molten_cinder", 4);

    /**
     * This list must stay declared after the five fields, because static initialisers run top to
     * bottom and List.of rejects the nulls those fields would still hold. Its order must also
     * match the stage numbers passed to reg.
     */
    private static final List<RegistryObject<Block>> STAGES =
            List.of(MOLTEN_BLAZE, MOLTEN_GOLD, MOLTEN_EMBER, MOLTEN_SCORCH, MOLTEN_CINDER);

    private static RegistryObject<Block> reg(String id, int stage) {
        return BLOCKS.register(id, () -> new MoltenBlock(props(), stage, STAGE_TICKS));
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283816_)
                .m_60978_(0.2F)
                .m_60953_(s -> 15)
                .m_60910_()
                .m_60955_();
    }

    public static Block nextOf(int stage) {
        int n = stage + 1;
        // For the last stage, 4, n is 5 and the result is null, which tells MoltenBlock to remove
        // the block.
        return n < STAGES.size() ? STAGES.get(n).get() : null;
    }

    public static boolean isMolten(BlockState s) {
        return s.m_60734_() instanceof MoltenBlock;
    }

    // 颜色锚点 —— 白炽粹金 #FFEE94 → 熔岩橙 #FFCE48 → 深琥珀 #FF9C20 → 余烬 #EE620E → 焦炭 #AA2A06
    private static final float[][] STAGE_RGB = {
            {1.000f, 0.933f, 0.580f},
            {1.000f, 0.808f, 0.282f},
            {1.000f, 0.612f, 0.125f},
            {0.933f, 0.384f, 0.055f},
            {0.667f, 0.165f, 0.024f},
    };

    public static float[] stageRgb(int stage) {
        if (stage < 0) stage = 0;
        if (stage >= STAGE_RGB.length) stage = STAGE_RGB.length - 1;
        // Out-of-range stages clamp, so -1 reads anchor 0 and 7 reads anchor 4. The row returned
        // is the table's own array, so callers must not write into it.
        return STAGE_RGB[stage];
    }

    /** 进度 t∈[0,1] 在 5 个锚点间线性插值；复用同一个缓冲避免分配。 */
    private static final float[] TMP_RGB = new float[3];

    /**
     * Example: t = 0.6 gives f = 2.4, i = 2 and fr = 0.4, so red lies between anchors 2 and 3 at
     * 1.0 + (0.933 - 1.0) * 0.4 ≈ 0.973.
     */
    public static float[] tempRgb(float tNorm) {
        float t = tNorm < 0 ? 0 : (tNorm > 1 ? 1 : tNorm);
        float f = t * (STAGE_RGB.length - 1);
        int i = (int) f;
        // Only t = 1 reaches this branch (f = 4), where there is no next anchor to blend with.
        if (i >= STAGE_RGB.length - 1) {
            float[] c = STAGE_RGB[STAGE_RGB.length - 1];
            TMP_RGB[0] = c[0]; TMP_RGB[1] = c[1]; TMP_RGB[2] = c[2];
            return TMP_RGB;
        }
        float fr = f - i;
        float[] a = STAGE_RGB[i];
        float[] b = STAGE_RGB[i + 1];
        TMP_RGB[0] = a[0] + (b[0] - a[0]) * fr;
        TMP_RGB[1] = a[1] + (b[1] - a[1]) * fr;
        TMP_RGB[2] = a[2] + (b[2] - a[2]) * fr;
        return TMP_RGB;
    }

    public static BlockState freshMolten(RandomSource r) {
        return MOLTEN_BLAZE.get().m_49966_().m_61124_(MoltenBlock.ROT, r.m_188503_(4));
    }
}
