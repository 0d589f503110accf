package com.selvatro.erxiangbo.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** 把相机周围的实心地形（含流体）画成线框。 */
public final class WaterDropTerrainOutline {
    /**
     * The grid is 31 × 19 × 31 = 18259 cells: 15 each way horizontally, 14 below and 4 above the
     * camera's block.
     */
    private static final int HR = 15;         // 水平半径
    private static final int VR_DOWN = 14;    // 下 14
    private static final int VR_UP = 4;       // 上 4
    private static final int SX = HR * 2 + 1; // 31
    private static final int SY = VR_DOWN + VR_UP + 1; // 19
    private static final int CELLS = SX * SY * SX;     // 18259

    private static final float CR = 0.24f, CG = 1.0f, CB = 0.52f; // 翠青
    private static final float LINE_A = 0.95f;        // 线条最大透明度
    private static final int MAX_FACES = 3000;        // 每次重建最多的面数

    /** 面角点沿表面法线外推距离（格），避免线条与方块面深度冲突。 */
    private static final float EDGE_OUT = 0.004f;

    /**
     * 0.0625 is 0.25 squared, compared against the squared move.
     */
    private static final double MOVE_EPS2 = 0.0625;   // 相机移动超过 0.25 格即重建
    private static final int IDLE_FRAMES = 5;         // 静止时每隔这么多帧也重建
    // 每面 4 条边，每条边 2 个顶点，每顶点 10 个 float
    private static final float[] VBUF = new float[MAX_FACES * 8 * 10];
    private static final boolean[] SOLID = new boolean[CELLS];

    private static int vtx;
    private static int faces;
    /**
     * NaN forces a build on the first frame.
     */
    private static double lastX = Double.NaN, lastY, lastZ;
    private static int frames;

    private WaterDropTerrainOutline() {}

    public static int faces() { return faces; }
    public static int lineVertices() { return vtx; }

    /** 每帧调用：相机移动或到期时重建线框，然后绘制。 */
    public static void frame(Matrix4f worldM, ClientLevel level, Vec3 cam) {
        frames++;
        double dx = cam.f_82479_ - lastX, dy = cam.f_82480_ - lastY, dz = cam.f_82481_ - lastZ;
        if (Double.isNaN(lastX) || dx * dx + dy * dy + dz * dz > MOVE_EPS2 || frames >= IDLE_FRAMES) {
            lastX = cam.f_82479_;
            lastY = cam.f_82480_;
            lastZ = cam.f_82481_;
            frames = 0;
            // The floored camera block is the grid origin. Cell (x, y, z) maps to world (ox+x-15,
            // oy+y-14, oz+z-15).
            build(level, Mth.m_14107_(cam.f_82479_), Mth.m_14107_(cam.f_82480_), Mth.m_14107_(cam.f_82481_));
        }
        if (vtx > 0) draw(worldM);
    }

    private static void build(ClientLevel level, int ox, int oy, int oz) {
        int i = 0;
        for (int y = 0; y < SY; y++) {
            int wy = oy - VR_DOWN + y;
            for (int z = 0; z < SX; z++) {
                int wz = oz + z - HR;
                // Fill order is x fastest, then z, then y. It must match the (y*SX+z)*SX+x index
                // used by emitAll and solidAt.
                for (int x = 0; x < SX; x++, i++) {
                    MP.m_122178_(ox + x - HR, wy, wz);
                    BlockState st = level.m_8055_(MP);
                    SOLID[i] = !st.m_60795_()
                            && (st.m_60815_() || !st.m_60819_().m_76178_());
                }
            }
        }
        emitAll(ox, oy, oz);
    }

    private static final BlockPos.MutableBlockPos MP = new BlockPos.MutableBlockPos();
    private static final int[] DX = {-1, 1, 0, 0, 0, 0};
    private static final int[] DY = {0, 0, -1, 1, 0, 0};
    private static final int[] DZ = {0, 0, 0, 0, -1, 1};

    // 当前面的四个角坐标（x, y, z 依次排列）
    private static final float[] CORNER = new float[12];

    private static float curA, curNx, curNy, curNz;

    private static void emitAll(int ox, int oy, int oz) {
        vtx = 0;
        faces = 0;
        for (int y = 0; y < SY; y++) {
            for (int z = 0; z < SX; z++) {
                int row = (y * SX + z) * SX;
                for (int x = 0; x < SX; x++) {
                    if (!SOLID[row + x]) continue;
                    for (int d = 0; d < 6; d++) {
                        if (!solidAt(x + DX[d], y + DY[d], z + DZ[d])
                                && addFace(ox + x - HR, oy - VR_DOWN + y, oz + z - HR, d)) {
                            faces++;
                            // Stopping at MAX_FACES keeps VBUF from overflowing. Only faces that
                            // addFace accepted count.
                            if (faces >= MAX_FACES) return;
                        }
                    }
                }
            }
        }
    }

    // 网格外一律当实心，边界处不出面
    private static boolean solidAt(int x, int y, int z) {
        // Cells outside the grid count as solid, so no faces are drawn on the grid's edge.
        if (x < 0 || x >= SX || y < 0 || y >= SY || z < 0 || z >= SX) return true;
        return SOLID[(y * SX + z) * SX + x];
    }

    private static boolean addFace(int bx, int by, int bz, int d) {
        float nx = DX[d], ny = DY[d], nz = DZ[d];
        // 剔除背向相机的面（留 0.4 的余量）
        double fx = bx + 0.5 + nx * 0.5;
        double fy = by + 0.5 + ny * 0.5;
        double fz = bz + 0.5 + nz * 0.5;
        double vx = fx - lastX, vy = fy - lastY, vz = fz - lastZ;
        double dist = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (nx * vx + ny * vy + nz * vz > 0.4 * dist) return false;
        // 按水平距离淡出：alpha = LINE_A · max(0, 1−(水平距/HR)²)
        double hd = Math.sqrt(vx * vx + vz * vz);
        // Example: 7.5 blocks away gives t 0.5 and alpha 0.95 × 0.75 ≈ 0.71. Past about 14.8
        // blocks alpha drops under 0.03 and the face is skipped.
        if (hd > HR + 2) return false;
        double t = hd / HR;
        curA = LINE_A * (float) Math.max(0.0, 1.0 - t * t);
        if (curA < 0.03f) return false;
        curNx = nx;
        curNy = ny;
        curNz = nz;
        int c = 0;
        for (int k = 0; k < 4; k++) {
            // (ex, ey) runs (0,0), (1,0), (1,1), (0,1), going round the face. That way consecutive
            // corners, with 3 wrapping to 0, form its four edges.
            float ex = (k == 1 || k == 2) ? 1 : 0, ey = k >= 2 ? 1 : 0, px, py, pz;
            switch (d) {
                case 0 -> { px = bx; py = by + ey; pz = bz + ex; }
                case 1 -> { px = bx + 1; py = by + ey; pz = bz + ex; }
                case 2 -> { px = bx + ex; py = by; pz = bz + ey; }
                case 3 -> { px = bx + ex; py = by + 1; pz = bz + ey; }
                case 4 -> { px = bx + ex; py = by + ey; pz = bz; }
                default -> { px = bx + ex; py = by + ey; pz = bz + 1; }
            }
            CORNER[c++] = px + nx * EDGE_OUT;
            CORNER[c++] = py + ny * EDGE_OUT;
            CORNER[c++] = pz + nz * EDGE_OUT;
        }
        for (int k = 0; k < 4; k++) {
            int a = k * 3, b = ((k + 1) & 3) * 3;
            edge(CORNER[a], CORNER[a + 1], CORNER[a + 2], CORNER[b], CORNER[b + 1], CORNER[b + 2]);
        }
        return true;
    }

    private static void edge(float x1, float y1, float z1, float x2, float y2, float z2) {
        // Each vertex is 10 floats: position, RGBA, normal. draw reads them in this layout.
        int p = vtx * 10;
        VBUF[p] = x1;
        VBUF[p + 1] = y1;
        VBUF[p + 2] = z1;
        VBUF[p + 3] = CR;
        VBUF[p + 4] = CG;
        VBUF[p + 5] = CB;
        VBUF[p + 6] = curA;
        VBUF[p + 7] = curNx;
        VBUF[p + 8] = curNy;
        VBUF[p + 9] = curNz;
        p += 10;
        VBUF[p] = x2;
        VBUF[p + 1] = y2;
        VBUF[p + 2] = z2;
        VBUF[p + 3] = CR;
        VBUF[p + 4] = CG;
        VBUF[p + 5] = CB;
        VBUF[p + 6] = curA;
        VBUF[p + 7] = curNx;
        VBUF[p + 8] = curNy;
        VBUF[p + 9] = curNz;
        vtx += 2;
    }

    private static void draw(Matrix4f worldM) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Lines are depth-tested but do not write depth; depth writes are turned back on after the
        // draw.
        RenderSystem.depthMask(false);
        RenderSystem.lineWidth(1.0f);
        RenderSystem.setShader(GameRenderer::m_172757_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.LINES, DefaultVertexFormat.f_166851_);
        for (int i = 0; i < vtx; i++) {
            int p = i * 10;
            bb.m_252986_(worldM, VBUF[p], VBUF[p + 1], VBUF[p + 2])
                    .m_85950_(VBUF[p + 3], VBUF[p + 4], VBUF[p + 5], VBUF[p + 6])
                    .m_5601_(VBUF[p + 7], VBUF[p + 8], VBUF[p + 9])
                    .m_5752_();
        }
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }
}
