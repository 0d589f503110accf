/*
 * Keeps a client-side map of packed block positions that count as molten, each stamped with a
 * slightly randomized start time, and draws every one as a glowing box that changes colour and
 * fades over a fixed lifetime. accept records positions as they arrive, and frame is called once
 * per frame. frame first drops expired entries, then makes two passes over the same entries: a
 * bright, tight body box, then a faint, wider halo box. Both passes go through glowBox and quad.
 * Colour comes from ModBlocks.tempRgb of the life fraction, and alpha is the layer's base alpha
 * times glowFalloff times the caller's level.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.block.ModBlocks;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class WaterDropMoltenGlow {
    /**
     * No instances; all state and behaviour are static.
     */
    private WaterDropMoltenGlow() {}

    /**
     * An entry expires once now minus its stamp exceeds 2600 ms. Because the stamp is pulled back
     * by up to 450 ms, a block can vanish as soon as about 2150 ms after accept, which staggers
     * the fade-out.
     */
    private static final long LIFE_MS = 2600, JITTER_MS = 450;
    /**
     * Checked only at the start of accept, so one large batch can push the map past 4096 until the
     * next call clears it.
     */
    private static final int  MAX = 4096;
    /** 只显示这个半径内（以块心到相机的距离计）的灼烧块。 */
    private static final double DRAW_R = 48, DRAW_R2 = DRAW_R * DRAW_R;
    /** longPos → 加入「已熔」的 ms（起点带随机抖动，消失时交错退去）。 */
    private static final Map<Long, Long> MELTED = new LinkedHashMap<>();
    /**
     * One shared generator supplies the start-time jitter for every accepted block.
     */
    private static final Random RND = new Random();

    /** 叠加混合（SRC_ALPHA, ONE），结束后恢复默认混合。 */
    private static final RenderStateShard.TransparencyStateShard GLOW_BLEND = new RenderStateShard.TransparencyStateShard(
            "erxiangbo_molten_glow",
            () -> { RenderSystem.enableBlend(); RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE); },
            () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });

    /**
     * Built the same way as HALO_LAYER except for its name and the second WriteMaskStateShard
     * flag, which is true here, so the body keeps the depth write that the halo drops.
     */
    private static final RenderType BODY_LAYER = RenderType.m_173215_(
            "erxiangbo_molten_body", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 512, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_))
                    .m_110685_(GLOW_BLEND)
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, true))
                    .m_110691_(false));
    /** 柔和光晕层：关深度写入，叠加在体表外围一圈透出暖光。 */
    private static final RenderType HALO_LAYER = RenderType.m_173215_(
            "erxiangbo_molten_halo", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 512, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_))
                    .m_110685_(GLOW_BLEND)
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110691_(false));

    /**
     * With pad 0.005 the body box spans -0.005 to 1.005 on each axis, just outside the block
     * faces.
     */
    private static final float BODY_PAD = 0.005f, BODY_A = 0.42f;   /* 体内：微微外扩 + 较亮 */
    /**
     * With pad 0.10 the halo box spans -0.1 to 1.1, which is 1.2 blocks across. Its alpha is at
     * most 0.028 before fade and level.
     */
    private static final float HALO_PAD = 0.10f,  HALO_A = 0.028f;  /* 光晕：外扩更宽 + 极淡 */

    /** k=0(初燃) → 1(熄灭) 的衰减曲线，非线性。 */
    private static float glowFalloff(float k) {
        // Clamps k to [0,1] and flips it. For example, k=0 gives t=1 and 0.55+0.45=1.0, k=0.5
        // gives 0.1375+0.225=0.3625, and k=1 gives 0.
        float t = 1f - (k < 0 ? 0 : k > 1 ? 1 : k);
        return t * t * 0.55f + t * 0.45f;  /* 峰值在 k≈0 处，长尾渐灭，不是线性 */
    }

    /** 记入「已熔融」块集合（到龄后在 frame 中删除）。 */
    public static void accept(long[] packed, int count) {
        // Clears every entry, including ones still glowing, rather than evicting only the oldest.
        if (MELTED.size() > MAX) MELTED.clear();          /* 兜底防爆内存 */
        long now = System.currentTimeMillis();
        // count must not exceed packed.length. A repeated position overwrites its stamp, which
        // restarts its glow, while LinkedHashMap keeps its original iteration slot.
        for (int i = 0; i < count; i++) MELTED.put(packed[i], now - (long) (RND.nextFloat() * JITTER_MS));
    }

    /** 每帧：删除到龄的块，再画发光体 + 外圈光晕。
     *  level = 当前烈度，体表与光晕的 α 都乘它；level 接近 0 时不画。 */
    public static void frame(Vec3 cam, MultiBufferSource.BufferSource buf, float level) {
        // Skips the clock read and the pruning when nothing is tracked.
        if (MELTED.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Removing through the values view deletes the whole entry.
        MELTED.values().removeIf(t -> now - t > LIFE_MS); /* 到龄删除 */
        if (MELTED.isEmpty()) return;
        // Checked after pruning so that expiry keeps running even while the effect is turned down
        // to zero.
        if (level <= 0.001f) return;

        // A fresh stack each frame, so the translations below start from its initial state.
        PoseStack ps = new PoseStack();
        VertexConsumer body = buf.m_6299_(BODY_LAYER);
        for (Map.Entry<Long, Long> e : MELTED.entrySet()) {
            long p = e.getKey();
            // The block's minimum corner relative to the camera, with each coordinate unpacked
            // from the long key. glowBox's 0..1 box is laid out from this point.
            double ox = BlockPos.m_121983_(p) - cam.f_82479_;   /* 块角相对相机 */
            double oy = BlockPos.m_122008_(p) - cam.f_82480_;
            double oz = BlockPos.m_122015_(p) - cam.f_82481_;
            double dx = ox + 0.5, dy = oy + 0.5, dz = oz + 0.5;      /* 块心相对相机 */
            // Squared distances avoid a square root, with DRAW_R2 = 2304. For example, a centre at
            // (40,20,10) gives 1600+400+100=2100, so it is drawn.
            if (dx * dx + dy * dy + dz * dz > DRAW_R2) continue;      /* 绘制半径外不画 */
            // Right after accept, k already lies between 0 and about 0.17 (450/2600) because of
            // the jitter.
            float k = (now - e.getValue()) / (float) LIFE_MS;        /* 此刻的生命分数 */
            float fade = glowFalloff(k);
            ps.m_85836_(); ps.m_85837_(ox, oy, oz);
            // At full level and k=0 the alpha is 0.42. At k=0.5 it is 0.42 × 0.3625 ≈ 0.152.
            glowBox(body, ps.m_85850_().m_252922_(), BODY_PAD, ModBlocks.tempRgb(k), BODY_A * fade * level);
            ps.m_85849_();
        }
        /* 光晕更淡（α 极低）+ HALO 关深度写入；外扩 PAD 伸出体外。 */
        VertexConsumer halo = buf.m_6299_(HALO_LAYER);
        // Repeats the same offset, radius test and fade as the body pass, so each halo surrounds
        // exactly the blocks given a body.
        for (Map.Entry<Long, Long> e : MELTED.entrySet()) {
            long p = e.getKey();
            double ox = BlockPos.m_121983_(p) - cam.f_82479_, oy = BlockPos.m_122008_(p) - cam.f_82480_, oz = BlockPos.m_122015_(p) - cam.f_82481_;
            double dx = ox + 0.5, dy = oy + 0.5, dz = oz + 0.5;
            if (dx * dx + dy * dy + dz * dz > DRAW_R2) continue;
            float k = (now - e.getValue()) / (float) LIFE_MS, fade = glowFalloff(k);
            ps.m_85836_(); ps.m_85837_(ox, oy, oz);
            // Halo alpha tops out at 0.028 × level, so overlapping halos add up only slowly under
            // the additive blend.
            glowBox(halo, ps.m_85850_().m_252922_(), HALO_PAD, ModBlocks.tempRgb(k), HALO_A * fade * level);
            ps.m_85849_();
        }
        buf.m_109911_();
    }

    /** 六面单面 quad 组成的外扩方盒，统一颜色与 α。 */
    private static void glowBox(VertexConsumer vc, Matrix4f m, float pad, float[] c, float a) {
        // The box is the unit block grown by pad on every side.
        float lo = -pad, hi = 1f + pad;
        // Each face lists its four corners in order around the face. Both layers pass false to
        // CullStateShard, so the face direction does not decide visibility.
        quad(vc, m, lo,lo,hi,  hi,lo,hi,  hi,hi,hi,  lo,hi,hi, c, a); /* 前 +z */
        quad(vc, m, hi,lo,lo,  lo,lo,lo,  lo,hi,lo,  hi,hi,lo, c, a); /* 后 -z */
        quad(vc, m, lo,lo,lo,  lo,lo,hi,  lo,hi,hi,  lo,hi,lo, c, a); /* 左 -x */
        quad(vc, m, hi,lo,hi,  hi,lo,lo,  hi,hi,lo,  hi,hi,hi, c, a); /* 右 +x */
        quad(vc, m, lo,hi,hi,  hi,hi,hi,  hi,hi,lo,  lo,hi,lo, c, a); /* 顶 +y */
        quad(vc, m, lo,lo,lo,  hi,lo,lo,  hi,lo,hi,  lo,lo,hi, c, a); /* 底 -y */
    }

    /**
     * Emits one quad as four vertices, all positioned through m and sharing colour c[0..2] and
     * alpha a, so c needs at least three elements.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float[] c, float a) {
        vc.m_252986_(m, ax, ay, az).m_85950_(c[0], c[1], c[2], a).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_85950_(c[0], c[1], c[2], a).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_85950_(c[0], c[1], c[2], a).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_85950_(c[0], c[1], c[2], a).m_5752_();
    }
}
