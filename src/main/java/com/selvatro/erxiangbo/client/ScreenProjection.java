package com.selvatro.erxiangbo.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** World->screen projection using the camera's axes and the current FOV. */
public final class ScreenProjection {
    private ScreenProjection() {}

    /** Projection of one world point. When in front of the camera x/y are screen pixels; otherwise depth is -1 and x/y only tell the side (0 or 1) along each axis. */
    public static final class Hit {
        public final double x, y, depth;
        Hit(double x, double y, double depth) { this.x = x; this.y = y; this.depth = depth; }
        public boolean inFront() { return depth > 0.05; }
    }

    public static Hit project(Vec3 world) {
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = mc.f_91063_.m_109153_();
        Vec3 rel = world.m_82546_(cam.m_90583_());
        Vector3f look = cam.m_253058_();
        Vector3f up = cam.m_253028_();
        Vector3f left = cam.m_252775_();

        // These are distances along the camera axes. Left is negated so that a positive rx means
        // right of centre.
        double depth = rel.f_82479_ * look.x + rel.f_82480_ * look.y + rel.f_82481_ * look.z;
        double rx = -(rel.f_82479_ * left.x + rel.f_82480_ * left.y + rel.f_82481_ * left.z);
        double ry = rel.f_82479_ * up.x + rel.f_82480_ * up.y + rel.f_82481_ * up.z;

        double sw = mc.m_91268_().m_85445_();
        double sh = mc.m_91268_().m_85446_();
        // A zero-height window would break the aspect ratio computed below.
        if (sh < 1.0) return new Hit(0, 0, -1);

        // With the default 70 degrees, halfV is tan 35°, about 0.70.
        double halfV = Math.tan(Math.toRadians(currentFov()) / 2.0);
        double aspect = sw / sh;

        // 0.05 matches inFront(), so any Hit built below is in front.
        if (depth <= 0.05 || halfV <= 1.0e-6) {
            // Behind the camera: only the side of each axis is reported.
            return new Hit(0.5 + 0.5 * (rx >= 0 ? 1 : -1), 0.5 - 0.5 * (ry >= 0 ? 1 : -1), -1);
        }
        double ndcX = (rx / depth) / (halfV * aspect);
        double ndcY = (ry / depth) / halfV;
        // A point straight ahead lands at the screen centre. Y is flipped because screen pixels
        // grow downward.
        return new Hit((0.5 + 0.5 * ndcX) * sw, (0.5 - 0.5 * ndcY) * sh, depth);
    }

    /** Current vertical FOV in degrees from the options. Falls back to 70 on any issue. */
    public static double currentFov() {
        try {
            return Minecraft.m_91087_().f_91066_.m_231837_().m_231551_().doubleValue();
        } catch (Throwable t) {
            return 70.0;
        }
    }
}
