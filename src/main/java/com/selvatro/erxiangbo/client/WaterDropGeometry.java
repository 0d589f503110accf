/*
 * Computes a normalised teardrop mesh once, on first request: NV + 1 rings run from the nose (t =
 * 0) to the tail (t just below π), each ring holding NU vertices around the Z axis. Positions and
 * outward normals sit in flat xyz arrays indexed through vid, and MAX_RADIUS gives the widest
 * cross-section for callers that scale the mesh.
 */
package com.selvatro.erxiangbo.client;

/**
 * 归一化水滴网格：截面半径 r(t)=SLIM·sin t·sin^TAIL_SHARP(t/2)，绕 Z 轴旋转成体。
 * 长半轴 HALF_LEN，顶点 v=i*NU+j（j 环绕、不重复）。
 */
public final class WaterDropGeometry {
    private static final int NU = 48, NV = 64;
    private static final float TAIL_SHARP = 1.6f;   // 收口指数；半径 ∝ sin t·sin^p(t/2)
    private static final float SLIM = 0.36f;        // 截面半径幅度
    public static final float HALF_LEN = 2.25f;     // 归一化长半轴
    /** 归一化几何体的最大横向半径：peakRadius * HALF_LEN。 */
    public static final float MAX_RADIUS = (float) (peakRadius() * HALF_LEN);

    /**
     * Samples r at 2001 points on [0, π] and keeps the largest, so MAX_RADIUS is a numerical peak.
     */
    private static double peakRadius() { double best = 0; for (int i = 0; i <= 2000; i++) { double t = Math.PI * i / 2000.0; double r = SLIM * Math.sin(t) * Math.pow(Math.sin(t * 0.5), TAIL_SHARP); if (r > best) best = r; } return best; }

    private WaterDropGeometry() {}

    /**
     * j wraps modulo NU, so j = NU addresses column 0 and closes the seam of each ring.
     */
    public static int vid(int i, int j) { return i * NU + (j % NU); }
    public static int nu() { return NU; }
    public static int nvSeg() { return NV; }

    /** 顶点位置与法线，每顶点 3 个分量。 */
    private static float[] pos, nrm;

    /** 惰性构建一次（纯数学、无 GL）。 */
    public static synchronized void ensureBuilt() {
        if (pos != null) return;
        int nv = NV + 1;
        // 65 rings × 48 vertices × 3 components gives 9360 floats per array.
        pos = new float[nv * NU * 3]; nrm = new float[nv * NU * 3];
        for (int i = 0; i < nv; i++) {
            double t = Math.PI * i / NV;
            // Clamping below π keeps t2 − t positive for the finite difference at the last ring.
            if (t > Math.PI - 0.00001) t = Math.PI - 0.00001;
            double a = Math.cos(t), r = radius(t);
            // 数值差分求母线切向
            double t2 = Math.min(Math.PI - 1e-9, t + 0.0001);
            double da = (Math.cos(t2) - a) / (t2 - t);             // -sin t
            double dr = (radius(t2) - r) / (t2 - t);             // r'(t)
            double len = Math.hypot(dr, da);
            if (len < 1e-12) len = 1e-12;
            for (int j = 0; j < NU; j++) {
                double phi = 2.0 * Math.PI * j / NU;
                double cp = Math.cos(phi), sp = Math.sin(phi);
                int k = vid(i, j) * 3;
                pos[k] = (float)(r * cp) * HALF_LEN;               // x 横
                pos[k+1] = (float)(r * sp) * HALF_LEN;             // y 横
                pos[k+2] = (float)(-a) * HALF_LEN;                 // z 轴向
                // The normal is the profile tangent (dr, −da) turned a quarter turn to (−da, −dr);
                // since −da ≈ sin t ≥ 0, its radial part points outward.
                nrm[k] = (float)(-da * cp / len);                  // 法线 x
                nrm[k+1] = (float)(-da * sp / len);                // 法线 y
                nrm[k+2] = (float)(-dr / len);                     // 法线 z
            }
        }
    }

    /** 归一化截面半径 r(t)=SLIM·sin t·sin^TAIL_SHARP(t/2)。 */
    private static double radius(double t) { return SLIM * Math.sin(t) * Math.pow(Math.sin(t * 0.5), TAIL_SHARP); }

    public static float[] positions() { ensureBuilt(); return pos; }
    public static float[] normals() { ensureBuilt(); return nrm; }
}
