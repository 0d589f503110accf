/*
 * Draws a water-drop entity as a per-vertex shaded mesh whose colours fake a reflective surface:
 * each vertex's reflected view ray is turned back into world space, then shaded from a procedural
 * sky gradient, a sun highlight, a Fresnel rim, a tint sampled from nearby blocks and a day/night
 * dimming. The mesh comes from WaterDropGeometry, which must be built before its arrays are read.
 * The render method sets the shared static state first (view-to-world matrix, block tint and
 * enclosure) and only then emits vertices, because vtx reads that state for every vertex. While
 * the entity's engine is on, it also draws a two-layer tapered trail (cruise phase only) and
 * expanding coloured rings behind the drop.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 水滴渲染：程序化天空反射 + 太阳高光 + 菲涅耳边缘 + 近处方块环境染色；
 * 引擎开启时另绘制扩散光环与拖尾。
 */
public class WaterDropRenderer extends EntityRenderer<WaterDropEntity> {

    /**
     * Used as the texture for the body, the trail and the streaks; every colour comes from the
     * vertex colours, so a plain white texture leaves them unchanged.
     */
    private static final ResourceLocation WHITE_TEX =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    /**
     * ringBand maps u from 0 on the inner edge to 1 on the outer edge across this texture.
     */
    private static final ResourceLocation RING_TEX = new ResourceLocation("erxiangbo", "textures/effect/ring_white.png");
    /**
     * Packs the top light level for both block and sky light, so the drop and its effects stay lit
     * in dark places.
     */
    private static final int FULL_LIGHT = 0xF000F0;

    /** 天顶天蓝。 */
    private static final Vector3f ZENITH_DAY  = new Vector3f(0.26f, 0.42f, 0.80f);
    /** 地平线天蓝：偏灰。 */
    private static final Vector3f HORIZON_DAY = new Vector3f(0.72f, 0.80f, 0.88f);
    /** 向下看像是在地面或树冠上。 */
    private static final Vector3f GROUND      = new Vector3f(0.13f, 0.15f, 0.12f);
    /** 指向地平线的辉光，通常更偏日光色。 */
    private static final Vector3f HORIZON_GLOW = new Vector3f(1.00f, 0.97f, 0.90f);

    /** 顶点复用临时向量，避免每个顶点分配。 */
    private static final Vector3f SCRATCH_P = new Vector3f();
    private static final Vector3f SCRATCH_N = new Vector3f();
    /**
     * These scratch vectors, and VIEW_TO_WORLD, are static and shared by every drop, so vertices
     * must be emitted one at a time on a single thread.
     */
    private static final Vector3f SCRATCH_R = new Vector3f();
    /** Turns view-space directions back to the world; set in m_7392_ from the camera's pose. */
    private static final Matrix3f VIEW_TO_WORLD = new Matrix3f();

    // ------------------------------------------------------------
    // 近处方块环境染色：从水滴位置沿固定方向发射探测射线，
    // 统计封闭度与命中方块的地图颜色。
    // ------------------------------------------------------------
    /** 环境色最大混合量。 */
    private static final float LOCAL_ENV_MIX = 0.55f;
    /** 环境探测最多每 4 游戏刻刷新一次。 */
    private static final int   ENV_PERIOD   = 4;
    /** 探测射线长度（格）。 */
    private static final double ENV_RAY_LEN = 14.0;
    /** 用于判断封闭度的 8 个探测方向。 */
    private static final float[][] ENV_DIRS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1},
            {0.70710677f, 0.70710677f, 0}, {-0.70710677f, -0.70710677f, 0},
    };

    /** 平滑后的环境染色。 */
    private static final Vector3f ENV_TINT = new Vector3f(0.50f, 0.58f, 0.66f);

    /** 水滴附近的封闭度命中比例：0=开阔天空，1=被包围。 */
    private static float envEnclose = 0.0f;

    /** 环境探测刷新时钟。 */
    private static long envWindow = Long.MIN_VALUE;
    /** 引擎光环扩散周期（刻）。 */
    private static final int HALO_PERIOD = 8;
    /**
     * The three rings are offset by a third of a cycle each, so one is always in flight; each is
     * drawn as 64 quads.
     */
    private static final int HALO_RINGS = 3;
    private static final int HALO_SEG   = 64;

    /**
     * 引擎拖尾：水滴后方的细长锥管，越靠后越细越透明。
     */
    private static final boolean   TRAIL_ENABLED = true;
    private static final float     TRAIL_LEN     = 30.0f;   // 拖尾长度（格）
    private static final float     TRAIL_R0      = 0.075f;  // 拖尾起始半径
    private static final float     TRAIL_ALPHA   = 0.45f;   // 拖尾起始透明度
    /** 拖尾光晕的加法混合（SRC_ALPHA, ONE）。 */
    private static final RenderStateShard.TransparencyStateShard TRAIL_GLOW_BLEND =
            new RenderStateShard.TransparencyStateShard("erxiangbo_trail_glow", () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            }, () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });
    /** 拖尾光晕层：加法混合、不写深度、不剔除背面。 */
    private static final RenderType TRAIL_GLOW = RenderType.m_173215_(
            "erxiangbo_trail_glow",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172679_))
                    .m_173290_(new RenderStateShard.TextureStateShard(WHITE_TEX, false, false))
                    .m_110685_(TRAIL_GLOW_BLEND)
                    .m_110671_(new RenderStateShard.LightmapStateShard(true))
                    .m_110677_(new RenderStateShard.OverlayStateShard(true))
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                    .m_110691_(false));
    /** 拖尾光晕相对核心半径的倍数。 */
    private static final float  TRAIL_GLOW_W   = 2.6f;
    /**
     * The glow layer's alpha multiplier: the glow starts at 0.45 × 0.6 = 0.27 alpha, with a radius
     * of 0.075 × 2.6 = 0.195.
     */
    private static final float  TRAIL_GLOW_A   = 0.6f;

    /** 放射细条数量。 */
    private static final int   STREAK_COUNT   = 12;

    /** 放射细条开关，默认关闭。 */
    private static final boolean STREAK_ENABLED = false;
    /**
     * Each streak's length falls between 45% and 100% of this value.
     */
    private static final float STREAK_MAX_LEN = 26.0f;

    /**
     * Casts eight 14-block rays from the drop and blends their results into the static envEnclose
     * and ENV_TINT, which all drops share. It runs at most once per 4-tick window (game time
     * 100–103 all give window 25). The field starts at Long.MIN_VALUE, a value that integer
     * division of the game time by 4 can never produce, so the first call always probes.
     */
    private static void updateEnvTint(ClientLevel level, Vec3 at) {
        long win = level.m_46467_() / ENV_PERIOD;
        if (win == envWindow) return;
        envWindow = win;
        Entity probe = Minecraft.m_91087_().f_91074_;
        int hits = 0;
        float sr = 0.0f, sg = 0.0f, sb = 0.0f;
        for (float[] d : ENV_DIRS) {
            // Each direction in ENV_DIRS has unit length (the diagonals use 1/√2), so every ray
            // ends exactly ENV_RAY_LEN blocks away.
            Vec3 to = at.m_82520_(d[0] * ENV_RAY_LEN, d[1] * ENV_RAY_LEN, d[2] * ENV_RAY_LEN);
            // Fluid.ANY makes water and lava count as hits, just like solid collision shapes.
            BlockHitResult hit = level.m_45547_(new ClipContext(at, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY, probe));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                BlockPos bp = hit.m_82425_();
                BlockState st = level.m_8055_(bp);
                // Takes the hit block's map colour as packed 0xRRGGBB and splits it into three
                // channels in the 0..1 range.
                int rgb = st.m_284242_(level, bp).f_283871_;
                sr += ((rgb >> 16) & 0xFF) / 255.0f;
                sg += ((rgb >> 8) & 0xFF) / 255.0f;
                sb += (rgb & 0xFF) / 255.0f;
                hits++;
            }
        }
        // 封闭度与染色都向新值平滑过渡
        float enc = (float) hits / ENV_DIRS.length;
        // Moves halfway toward the new ratio on each refresh: 6 of 8 hits gives enc 0.75, and
        // envEnclose goes from 0 to 0.375, then to 0.5625.
        envEnclose += (enc - envEnclose) * 0.5f;
        // With no hits the tint keeps its last value, while the enclosure still decays toward 0 on
        // the line above.
        if (hits == 0) return;
        // Brightens the average map colour by 35%; a channel of 0.8 becomes 1.08, which is allowed
        // because vtx clamps the final colour.
        float tr = sr / hits * 1.35f;
        float tg = sg / hits * 1.35f;
        float tb = sb / hits * 1.35f;
        // Same halfway smoothing as the enclosure: an average red of 0.4 gives 0.54 after the
        // boost, so the tint's x channel moves from 0.50 to 0.52.
        ENV_TINT.set(ENV_TINT.x + (tr - ENV_TINT.x) * 0.5f, ENV_TINT.y + (tg - ENV_TINT.y) * 0.5f,
                ENV_TINT.z + (tb - ENV_TINT.z) * 0.5f);
    }

    public WaterDropRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /** 纹理在 per-vertex 着色里不会被采样，只给 RenderType 提供有效资源位置。 */
    @Override
    public ResourceLocation m_5478_(WaterDropEntity entity) {
        return WHITE_TEX;
    }

    /** 永远不做视锥剔除，始终渲染。 */
    @Override
    public boolean m_5523_(WaterDropEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true;
    }

    /**
     * Runs in a fixed order: the mesh is built, shared shading state is set, the body is emitted,
     * then the engine effects are drawn. Every pose pushed here is popped before returning, and
     * the method returns early, drawing nothing, when the client has no level.
     */
    @Override
    public void m_7392_(WaterDropEntity entity, float entityYaw, float partialTick,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        // Must run before positions(), normals() and the grid sizes are read below.
        WaterDropGeometry.ensureBuilt();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // 插值后的航向与俯仰。
        float yaw   = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        // Blends the previous tick's heading and pitch toward the current ones by partialTick, so
        // the drop turns smoothly between ticks.
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());

        // 太阳方向，用于高光。
        float dayFrac  = level.m_46942_(partialTick);       // 0..1，一天内循环
        // Turns the day fraction into an angle: fraction 0 gives sunDir (0,1,0), straight up;
        // fraction 0.25 gives (-1,0,0).
        float sunAngle = dayFrac * 6.2831855f;
        Vector3f sunDir = new Vector3f(-Mth.m_14031_(sunAngle), Mth.m_14089_(sunAngle), 0.0f).normalize();
        float brightness = skyBrightness(level);

        // The pose arrives turned by the camera; its normal matrix is that turn, and its
        // transpose the way back.
        VIEW_TO_WORLD.set(ps.m_85850_().m_252943_()).transpose();
        // Heading and pitch are applied inside this pushed pose, so the rotation does not leak to
        // later renderers. The matching pop is at the end of the method.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));       // 航向
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));      // 俯仰
        // mvp and nm hold the pose with the drop's own rotation already applied; vtx applies them
        // by hand, so vertices reach the buffer already transformed.
        Matrix4f mvp = ps.m_85850_().m_252922_();
        Matrix3f nm  = ps.m_85850_().m_252943_();

        // Must be fetched before updateEnvTint; the tint has to be current before the vertex loop
        // reads it.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(WHITE_TEX));

        // 每 ENV_PERIOD 游戏刻最多刷新一次环境探测。
        updateEnvTint(level, entity.m_20182_());

        float[] positions = WaterDropGeometry.positions();
        float[] normals = WaterDropGeometry.normals();
        // 逐网格单元输出四边形。
        int nu = WaterDropGeometry.nu(), nv = WaterDropGeometry.nvSeg();
        // Loops over the nv × nu grid cells, each cell becoming one quad built from the corners
        // (i,j), (i+1,j), (i+1,j+1), (i,j+1). The row index reaches i+1 = nv, so the geometry has
        // nv+1 rows of vertices.
        for (int i = 0; i < nv; i++) {
            for (int j = 0; j < nu; j++) {
                quad(vc, mvp, nm, positions, normals,
                        WaterDropGeometry.vid(i, j), WaterDropGeometry.vid(i + 1, j),
                        WaterDropGeometry.vid(i + 1, j + 1), WaterDropGeometry.vid(i, j + 1),
                        sunDir, brightness);
            }
        }

        // 引擎开启时绘制拖尾与光环。
        if (entity.isEngineOn()) {
            // 拖尾只在阶段 2 绘制。
            if (entity.getPhase() == WaterDropEntity.PHASE_CRUISE) drawTrail(ps, buffer);
            // 光环位于水滴后方 2.25 格处。
            ps.m_85836_();
            // Moves the halo to the rear of the drop along its local −Z axis, inside its own
            // push/pop pair. The trail is drawn before this move and places itself at −HALF_LEN.
            ps.m_85837_(0.0, 0.0, -WaterDropGeometry.HALF_LEN);
            drawEngineHalo(ps, buffer, entity);
            ps.m_85849_();
        }

        // Pops the pose pushed before the heading and pitch rotations.
        ps.m_85849_();
    }

    // =========================================================================
    // 引擎光环
    // =========================================================================
    /** 扩散光环：每条环从中心向外扩张，颜色由蓝经黄转红，逐渐变淡。 */
    private void drawEngineHalo(PoseStack ps, MultiBufferSource buffer, WaterDropEntity entity) {
        // Draws each ring on its own phase p in (0,1): p grows linearly with age plus partial
        // tick, completing one cycle every 8 ticks. The radius grows with √p, the band thins and
        // the alpha fades as (1−p)^1.5. Phases at or below 0.02, or at or above 0.999, are
        // skipped, so rings neither pop in nor pop out at full size.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(RING_TEX));
        Matrix4f m = ps.m_85850_().m_252922_();
        float rMax = WaterDropGeometry.MAX_RADIUS * 2.0f;
        // Adding the partial tick keeps the ring expansion smooth between ticks. At age 12 with a
        // partial tick of 0, base is 1.5, which gives ring phases 0.5, 0.833 and 0.167.
        float base = (entity.f_19797_ + Minecraft.m_91087_().m_91296_()) / HALO_PERIOD;
        for (int k = 0; k < HALO_RINGS; k++) {
            float p = frac(base + k / (float) HALO_RINGS);
            if (p <= 0.02f || p >= 0.999f) continue;
            float r = 0.06f + rMax * (float) Math.sqrt(p);   // 从中心向外扩张
            float w = 0.04f + rMax * 0.055f * (1.0f - p);    // 厚度随扩张变薄
            float cr; float cg; float cb;
            if (p < 0.5f) {                                  // 前半段：蓝 → 黄
                float f = p / 0.5f;
                // Example at p = 0.25: f = 0.5, so the colour is (0.65, 0.77, 0.64), halfway from
                // blue to yellow, and alpha = 0.75^1.5 ≈ 0.65.
                cr = lerp(0.30f, 1.00f, f); cg = lerp(0.62f, 0.92f, f); cb = lerp(1.00f, 0.28f, f);
            } else {                                         // 后半段：黄 → 红
                float f = (p - 0.5f) / 0.5f;
                cr = 1.0f; cg = lerp(0.92f, 0.22f, f); cb = lerp(0.28f, 0.10f, f);
            }
            float alpha = (float) Math.pow(1.0f - p, 1.5);
            ringBand(vc, m, r, w, alpha, cr, cg, cb);
        }
    }

    /**
     * Builds a flat annulus in the local XY plane from 64 quads, running from r−w to r+w. The
     * inner radius is floored at 0.02, so a band wider than its radius never turns inside out.
     */
    private static void ringBand(VertexConsumer vc, Matrix4f m, float r, float w, float a, float cr, float cg, float cb) {
        float rIn = Math.max(0.02f, r - w), rOut = r + w;
        for (int j = 0; j < HALO_SEG; j++) {
            double a1 = 2.0 * Math.PI * j / HALO_SEG, a2 = 2.0 * Math.PI * (j + 1) / HALO_SEG;
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
            // The corners go inner-start, inner-end, outer-end, outer-start, which forms one quad
            // per segment; u is 0 on the inner edge and 1 on the outer edge.
            haloVtx(vc, m, rIn * c1, rIn * s1, 0, 0, a, cr, cg, cb);
            haloVtx(vc, m, rIn * c2, rIn * s2, 0, 1, a, cr, cg, cb);
            haloVtx(vc, m, rOut * c2, rOut * s2, 1, 1, a, cr, cg, cb);
            haloVtx(vc, m, rOut * c1, rOut * s1, 1, 0, a, cr, cg, cb);
        }
    }

    /**
     * The vertex is transformed by m, which includes the halo's translation. The normal is fixed
     * at +Z, and full light plus the default overlay are applied.
     */
    private static void haloVtx(VertexConsumer vc, Matrix4f m, float x, float y, float u, float v,
                                float alpha, float cr, float cg, float cb) {
        vc.m_252986_(m, x, y, 0.0f).m_85950_(cr, cg, cb, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_LIGHT).m_5601_(0, 0, 1).m_5752_();
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    // =========================================================================
    // 引擎拖尾（仅 phase == 2 时绘制）
    // =========================================================================

    /** 拖尾：核心层 + 加法光晕层。 */
    private void drawTrail(PoseStack ps, MultiBufferSource buffer) {
        // The core layer draws first at its base radius and alpha; the glow layer reuses the same
        // tube with a wider radius and fainter alpha.
        drawTrailLayer(ps, buffer.m_6299_(RenderType.m_110473_(WHITE_TEX)), 1.0f, 1.0f);
        // 外层加法光晕，更粗更淡。
        drawTrailLayer(ps, buffer.m_6299_(TRAIL_GLOW), TRAIL_GLOW_W, TRAIL_GLOW_A);
    }

    /**
     * Draws a 16-segment, 12-sided tapered tube running 30 blocks back from z = −HALF_LEN. Radius
     * falls as (1−t)^1.7 and alpha falls linearly, so both reach 0 at the tip.
     */
    private static void drawTrailLayer(PoseStack ps, VertexConsumer vc,
                                       float rScale, float aScale) {
        Matrix4f m = ps.m_85850_().m_252922_();
        // 16 段 × 12 边的锥管，半径与透明度沿长度递减。
        int n = 12, segs = 16;
        float z0 = -WaterDropGeometry.HALF_LEN, len = TRAIL_LEN;
        float r0 = TRAIL_R0 * rScale, a0 = TRAIL_ALPHA * aScale;
        for (int s = 0; s < segs; s++) {
            float t1 = s / (float) segs, t2 = (s + 1) / (float) segs;
            float z1 = z0 - len * t1, z2 = z0 - len * t2;
            // At t = 0.5 the radius is r0 × 0.5^1.7 ≈ 0.308 r0, which is about 0.023 for the core.
            // It tapers faster than alpha, which at that point is still half.
            float ra1 = r0 * (float) Math.pow(1.0f - t1, 1.7), ra2 = r0 * (float) Math.pow(1.0f - t2, 1.7);
            float al1 = a0 * (1.0f - t1), al2 = a0 * (1.0f - t2);
            for (int j = 0; j < n; j++) {
                double a1 = 2.0 * Math.PI * j / n, a2 = 2.0 * Math.PI * (j + 1) / n;
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
                // Each side of the tube is one quad: two vertices on the nearer ring (z1) and two
                // on the farther ring (z2), in matching angular order.
                trailVtx(vc, m, ra1 * c1, ra1 * s1, z1, al1);
                trailVtx(vc, m, ra1 * c2, ra1 * s2, z1, al1);
                trailVtx(vc, m, ra2 * c2, ra2 * s2, z2, al2);
                trailVtx(vc, m, ra2 * c1, ra2 * s1, z2, al2);
            }
        }
    }

    /**
     * Every trail vertex uses the same light-blue colour; only alpha changes along the tube.
     */
    private static void trailVtx(VertexConsumer vc, Matrix4f m, float x, float y, float z, float alpha) {
        vc.m_252986_(m, x, y, z).m_85950_(0.56f, 0.79f, 1.0f, alpha).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_LIGHT).m_5601_(0, 0, 1).m_5752_();
    }

    /** 放射细条（按序号确定性分布）。 */
    private void drawStreaks(PoseStack ps, MultiBufferSource buffer) {
        // Streak parameters come from the fractional parts of multiples of fixed
        // irrational-looking steps, so each index always gives the same angle, radius, length,
        // width and alpha without any random source.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(WHITE_TEX));
        Matrix4f m = ps.m_85850_().m_252922_();
        for (int i = 0; i < STREAK_COUNT; i++) {
            // Stepping the angle by 0.618 of a turn spreads twelve directions around the circle
            // without clustering.
            float ang = frac(i * 0.618034f) * 6.2831855f;        // 黄金比例步进，方向均匀分布
            float rad = 0.28f + frac(i * 0.7548777f + 0.19f) * 0.85f;
            float len = STREAK_MAX_LEN * (0.45f + frac(i * 0.41421357f) * 0.55f);
            float w   = 0.022f + frac(i * 0.3131313f + 0.7f) * 0.032f;
            float alpha = 0.5f * (0.5f + frac(i * 0.2718281f) * 0.5f);
            float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
            float x1 = ca * rad, y1 = sa * rad;                    // 起始：水滴外缘
            float x2 = ca * rad * 1.55f, y2 = sa * rad * 1.55f;    // 端点：从外缘向外放射
            float z1 = -1.5435f;                                   // 起始深度
            float z2 = z1 - len;                                   // 向后延伸
            // 两片正交条带；根部为 alpha，端点透明。
            streakQuad(vc, m, x1, y1, z1, x2, y2, z2, ca, sa, w, alpha);
            // The second strip uses the perpendicular offset (−sin, cos), so the two strips cross
            // and the streak stays visible from any side.
            streakQuad(vc, m, x1, y1, z1, x2, y2, z2, -sa, ca, w, alpha);
        }
    }

    /** 一片朝 (wx,wy) 外扩宽度的条带，根部 alpha 衰减至端点 0 透明。 */
    private static void streakQuad(VertexConsumer vc, Matrix4f m,
                                    float x1, float y1, float z1,
                                    float x2, float y2, float z2,
                                    float wx, float wy, float w, float alpha) {
        // The root edge is offset ±w along (wx,wy) at z1 with full alpha; the tip edge uses the
        // same offset at z2 with alpha 0, giving a strip that fades toward its end.
        float ox = wx * w, oy = wy * w;
        streakVtx(vc, m, x1 - ox, y1 - oy, z1, alpha);
        streakVtx(vc, m, x1 + ox, y1 + oy, z1, alpha);
        streakVtx(vc, m, x2 + ox, y2 + oy, z2, 0.0f);
        streakVtx(vc, m, x2 - ox, y2 - oy, z2, 0.0f);
    }

    private static void streakVtx(VertexConsumer vc, Matrix4f m, float x, float y, float z, float alpha) {
        vc.m_252986_(m, x, y, z).m_85950_(0.9f, 0.96f, 1.0f, alpha).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_LIGHT).m_5601_(0, 1, 0).m_5752_();
    }

    /** 取小数部分（0..1）。 */
    private static float frac(float v) { return v - (float) Math.floor(v); }

    // =========================================================================
    // 逐顶点反射着色
    // =========================================================================

    private static void quad(VertexConsumer vc, Matrix4f mvp, Matrix3f nm,
                              float[] positions, float[] normals,
                              int v0, int v1, int v2, int v3,
                              Vector3f sunDir, float brightness) {
        // The corners must arrive in perimeter order, since each group of four vertices is taken
        // as one quad.
        vtx(vc, mvp, nm, positions, normals, v0, sunDir, brightness);
        vtx(vc, mvp, nm, positions, normals, v1, sunDir, brightness);
        vtx(vc, mvp, nm, positions, normals, v2, sunDir, brightness);
        vtx(vc, mvp, nm, positions, normals, v3, sunDir, brightness);
    }

    /**
     * Shades a single mesh vertex: the position and normal are moved into view space, the view ray
     * is reflected about the normal, and the reflected ray is rotated into world space. Sky, sun,
     * rim and block-tint terms are then added or blended, the result is dimmed at night, and each
     * channel is clamped to 0..1.
     */
    private static void vtx(VertexConsumer vc, Matrix4f mvp, Matrix3f nm,
                             float[] positions, float[] normals, int idx,
                             Vector3f sunDir, float brightness) {
        int k = idx * 3;
        SCRATCH_P.set(positions[k], positions[k + 1], positions[k + 2]);
        // After this transform SCRATCH_P is both the vertex written to the buffer and the ray from
        // the camera at the origin, so the view vector needs no camera position.
        mvp.transformPosition(SCRATCH_P);
        SCRATCH_N.set(normals[k], normals[k + 1], normals[k + 2]);
        nm.transform(SCRATCH_N);

        // 视线方向 v：观察空间原点 → 顶点，归一化。
        float vx = SCRATCH_P.x, vy = SCRATCH_P.y, vz = SCRATCH_P.z;
        float vlen = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Guards against dividing by zero when a vertex sits at the camera origin.
        if (vlen < 1e-6f) vlen = 1e-6f;
        vx /= vlen; vy /= vlen; vz /= vlen;

        // 被反射的视线方向：r = v - 2(v·n)n
        float nx = SCRATCH_N.x, ny = SCRATCH_N.y, nz = SCRATCH_N.z;
        // This dot product drives two things: the reflection below and the Fresnel term, where
        // |ndv| near 0 means a grazing view.
        float ndv = vx * nx + vy * ny + vz * nz;
        float rx = vx - 2 * ndv * nx;
        float ry = vy - 2 * ndv * ny;
        float rz = vz - 2 * ndv * nz;
        // r is in view space; the sky gradient and the sun are in the world.
        SCRATCH_R.set(rx, ry, rz).mul(VIEW_TO_WORLD);
        rx = SCRATCH_R.x; ry = SCRATCH_R.y; rz = SCRATCH_R.z;

        // ---- 反射方向的天空梯度 ----
        float up = ry;
        float colR;
        float colG;
        float colB;
        if (up >= 0.0f) {
            // Above the horizon, the colour moves from HORIZON_DAY to ZENITH_DAY as the up
            // component rises from 0.02 to 0.85.
            float f = smoothstep(0.02f, 0.85f, up);
            colR = Mth.m_14179_(f, HORIZON_DAY.x, ZENITH_DAY.x);
            colG = Mth.m_14179_(f, HORIZON_DAY.y, ZENITH_DAY.y);
            colB = Mth.m_14179_(f, HORIZON_DAY.z, ZENITH_DAY.z);
        } else {
            // Below the horizon the blend is steeper: it reaches full GROUND colour once the ray
            // points 0.45 downward.
            float f = smoothstep(0.0f, 0.45f, -up);
            colR = Mth.m_14179_(f, HORIZON_DAY.x, GROUND.x);
            colG = Mth.m_14179_(f, HORIZON_DAY.y, GROUND.y);
            colB = Mth.m_14179_(f, HORIZON_DAY.z, GROUND.z);
        }
        // 地平线辉光：反射方向接近地平线时加亮（与太阳位置无关）。
        float band = (float) Math.exp(-Math.abs(up) * 9.0f);
        colR += HORIZON_GLOW.x * band * 0.16f;
        colG += HORIZON_GLOW.y * band * 0.16f;
        colB += HORIZON_GLOW.z * band * 0.16f;

        // ---- 太阳高光 ----
        float sd = rx * sunDir.x + ry * sunDir.y + rz * sunDir.z;
        if (sd > 0.0f) {
            // With sd = 0.99, core ≈ 0.99^120 × 5 ≈ 1.5 and wide ≈ 0.85 × 0.25 ≈ 0.21, which
            // overshoots 1 into a white-hot spot before clamping.
            float core = (float) Math.pow(sd, 120.0) * 5.0f;     // 锐利核心
            float wide = (float) Math.pow(sd, 16.0) * 0.25f;     // 较宽的光晕
            float spec = core + wide;
            colR += spec;
            colG += spec * 0.98f;
            colB += spec * 0.93f;
        }

        // ---- 菲涅耳边缘（掠射时更强） ----
        float fres = 1.0f - Math.abs(ndv);
        // (1−|n·v|)^6 stays near 0 when the surface faces the viewer (0.5^6 ≈ 0.016) and reaches 1
        // at grazing angles, lighting only the silhouette.
        fres = fres * fres * fres * fres * fres * fres;          // 六次方
        colR += fres * 0.62f;
        colG += fres * 0.66f;
        colB += fres * 0.72f;

        // ---- 近处方块环境染色 ----
        // 按封闭度混合；开阔天空时为 0，保持不变。
        float envMix = LOCAL_ENV_MIX * envEnclose;
        // At full enclosure, envMix is 0.55, and the tint is scaled by w so bright spots stay
        // brighter than dark ones: an average colour of 0.6 gives w = 0.89.
        if (envMix > 0.001f) {
            float w = 0.35f + 0.9f * (colR + colG + colB) / 3.0f;   // 保留原有明暗
            colR = colR * (1 - envMix) + ENV_TINT.x * w * envMix;
            colG = colG * (1 - envMix) + ENV_TINT.y * w * envMix;
            colB = colB * (1 - envMix) + ENV_TINT.z * w * envMix;
        }

        // 整体随天空亮度变化（夜里压暗）。
        float night = 0.38f + 0.62f * brightness;
        // Applied after every term, so at brightness 0 the drop still keeps 38% of its colour.
        colR *= night;
        colG *= night;
        colB *= night;

        // The position and normal are already in view space, so they are written directly. Alpha
        // is 1, so the body is drawn fully opaque in this render type.
        vc.m_5483_(SCRATCH_P.x, SCRATCH_P.y, SCRATCH_P.z)
                .m_85950_(clamp1(colR), clamp1(colG), clamp1(colB), 1.0f)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_LIGHT)
                .m_5601_(SCRATCH_N.x, SCRATCH_N.y, SCRATCH_N.z)
                .m_5752_();
    }

    /**
     * Keeps each vertex colour channel in the 0..1 range, since the summed terms can go above 1 or
     * below 0.
     */
    private static float clamp1(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /**
     * Hermite easing from 0 to 1 as x goes from a to b: halfway gives 0.5, a quarter of the way
     * gives 0.156. Callers pass a fixed a < b, so the division is never by zero.
     */
    private static float smoothstep(float a, float b, float x) {
        float t = Mth.m_14036_((x - a) / (b - a), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /** 天空亮度：1 为最亮，0 为最暗。 */
    private static float skyBrightness(ClientLevel level) {
        // The level's sky darken runs 0 (day) to 11 (night). a is clamped to 0..1, so brightness
        // is always in 0..1 as well.
        float a = level.m_7445_() / 11.0f;
        // Clamps out-of-range darken values: a darken of 5.5 gives 0.5, and 11 or above gives 0.
        if (a < 0.0f) a = 0.0f;
        if (a > 1.0f) a = 1.0f;
        return 1.0f - a;
    }
}
