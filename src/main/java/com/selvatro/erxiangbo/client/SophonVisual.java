/*
 * Draws a small translucent sphere that appears beside the player for a limited time after each
 * activation, fading in and out. activate() only raises a pending flag, and the work happens in
 * frame(), which receives the camera, buffer and partial tick. On the first call after activation,
 * frame() stamps an expiry from the level time counter. It then eases the shared position AT
 * toward a target beside the player, or beside the piloted drop, and emits a latitude-longitude
 * quad mesh through ball() and vtx(). All state is static; clear() resets it, and ballShown gates
 * everything, with toggleBall() persisting the choice through WaterDropClientPrefs.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SophonVisual {
    private SophonVisual() {
    }

    /**
     * Lifetime of one activation, in units of the level time counter; FADE_IN and FADE_OUT use the
     * same units.
     */
    private static final int LINGER_MAX = 240;
    private static final int FADE_IN = 12;
    private static final int FADE_OUT = 40;
    /**
     * The target sits SIDE blocks along (cos yaw, sin yaw) from the anchor. It is UP above eye
     * height on foot, or UP_WATER above the drop when piloting, plus a sine bob of amplitude BOB.
     */
    private static final double SIDE = 1.55;
    private static final double UP = 0.18;
    private static final double UP_WATER = 0.9;
    private static final double BOB = 0.075;
    /**
     * Time constant of the exponential follow; a larger value makes the sphere lag further behind
     * its target.
     */
    private static final float FOLLOW_TAU = 0.02f;
    private static final float BALL_R = 0.28f;
    /**
     * The mesh uses 10 x 16 = 160 quads, or 640 vertices, which fits the 2048 buffer size given to
     * BALL_LAYER.
     */
    private static final int LAT = 10;
    private static final int LON = 16;

    /**
     * Expiry time on the level counter; 0 means no appearance is running, and frame() returns
     * early on it.
     */
    private static long until = 0;
    /**
     * Set by activate() and consumed by frame(), so the expiry is stamped only when a level clock
     * is available.
     */
    private static boolean pending = false;
    private static final Vector3f AT = new Vector3f();
    /**
     * False makes the next frame snap AT to the target instead of easing toward it.
     */
    private static boolean placed = false;
    private static boolean ballShown = true;

    public static boolean ballShown() {
        return ballShown;
    }

    public static void toggleBall() {
        setBallShown(!ballShown);
        WaterDropClientPrefs.save();
    }

    /**
     * Returns early when the value is unchanged, so loading an identical preference does not
     * restart the sphere. Turning it off leaves the timer in place, but frame() stops drawing.
     */
    public static void setBallShown(boolean v) {
        if (ballShown == v) {
            return;
        }
        ballShown = v;
        if (ballShown) {
            activate();
        }
    }

    /**
     * Calling this while the sphere is visible restarts its full lifetime and re-snaps its
     * position, because frame() resets placed when it consumes pending.
     */
    public static void activate() {
        pending = true;
    }

    public static void clear() {
        pending = false;
        until = 0;
        placed = false;
    }

    public static void frame(Camera cam,
            MultiBufferSource.BufferSource buf, float pt) {
        if (!ballShown) {
            return;
        }
        if (!pending && until == 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        // With no level or no player there is no clock or anchor, so any pending or running
        // appearance is dropped.
        if (mc.f_91073_ == null || p == null) {
            clear();
            return;
        }
        if (pending) {
            pending = false;
            placed = false;
            until = mc.f_91073_.m_46467_() + LINGER_MAX;
        }

        float t = mc.f_91073_.m_46467_() + pt;
        // Right after stamping, left is 240 and counts down toward 0. It ignores the partial tick,
        // so fades advance in whole steps while the bob and breathing use the smooth t.
        long left = until - mc.f_91073_.m_46467_();
        if (left <= 0) {
            clear();
            return;
        }

        double bx, by, bz;
        // While a drop is piloted, its position is the anchor; otherwise the player's is.
        WaterDropEntity drop = WaterDropClientHooks.piloted();
        if (drop != null) {
            bx = Mth.m_14139_(pt, drop.f_19854_, drop.m_20185_());
            by = Mth.m_14139_(pt, drop.f_19855_, drop.m_20186_());
            bz = Mth.m_14139_(pt, drop.f_19856_, drop.m_20189_());
        } else {
            bx = Mth.m_14139_(pt, p.f_19854_, p.m_20185_());
            by = Mth.m_14139_(pt, p.f_19855_, p.m_20186_());
            bz = Mth.m_14139_(pt, p.f_19856_, p.m_20189_());
        }
        // Target sits beside the viewer, lower when piloting a drop, with a slow vertical bob.
        double yr = Math.toRadians(p.m_146908_()), rx = Math.cos(yr), rz = Math.sin(yr);
        double tx = bx + rx * SIDE;
        double tz = bz + rz * SIDE;
        double ty = (drop != null ? by + UP_WATER : by + p.m_20192_() + UP) + Math.sin(t * 0.055) * BOB;
        // The first frame after activation places the sphere directly on the target, so it never
        // slides in from a stale position.
        if (!placed) {
            AT.set((float) tx, (float) ty, (float) tz);
            placed = true;
        } else {
            // Frame-rate independent exponential follow.
            float k = mc.m_91297_();
            // If k equals FOLLOW_TAU (0.02), f = 1 - e^-1 ≈ 0.63, so the sphere covers 63% of the
            // remaining gap in that frame.
            float f = (float) (1.0 - Math.exp(-k / FOLLOW_TAU));
            AT.x += (float) ((tx - AT.x) * f);
            AT.y += (float) ((ty - AT.y) * f);
            AT.z += (float) ((tz - AT.z) * f);
        }

        // Alpha is the product of a fade-in and a fade-out ramp. At left = 234, life = 6 and alpha
        // = 0.5. At left = 20, alpha is also 0.5. At left = 240, alpha is 0, and the frame is
        // skipped below.
        float life = LINGER_MAX - left;
        float alpha = Math.min(1f, life / FADE_IN) * Math.min(1f, left / (float) FADE_OUT);
        if (alpha <= 0.002f) {
            return;
        }
        // Scales the radius by up to ±4.5% on a slow sine.
        float breath = 1.0f + 0.045f * (float) Math.sin(t * 0.09);

        Vec3 cam0 = cam.m_90583_();
        // The translation is the sphere position minus the camera position, so the vertices are
        // camera-relative.
        PoseStack ps = new PoseStack();
        ps.m_85837_(AT.x - cam0.f_82479_, AT.y - cam0.f_82480_, AT.z - cam0.f_82481_);
        Matrix4f m = ps.m_85850_().m_252922_();
        Vector3f view = new Vector3f((float) (cam0.f_82479_ - AT.x), (float) (cam0.f_82480_ - AT.y),
                (float) (cam0.f_82481_ - AT.z));
        // If the camera sits at the sphere's centre, the zero vector cannot be normalized, so a
        // fixed direction is used instead.
        if (view.lengthSquared() < 1e-6f) {
            view.set(0, 0, 1);
        }
        view.normalize();

        // Slowly rotating light; the half vector between light and view drives the highlight.
        float ls = t * 0.01f;
        // The light direction is not unit length; only the half vector is normalized, below.
        float lx = (float) (-0.42 * Math.cos(ls) + 0.3 * Math.sin(ls));
        float ly = 0.8f;
        float lz = (float) (0.42 * Math.sin(ls) + 0.3 * Math.cos(ls));
        float hx = lx + view.x;
        float hy = ly + view.y;
        float hz = lz + view.z;
        float hl = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
        // Light and view can nearly cancel, so a tiny length is replaced to avoid dividing by
        // zero.
        if (hl < 1e-5f) {
            hl = 1.0f;
        }
        hx /= hl;
        hy /= hl;
        hz /= hl;

        VertexConsumer vc = buf.m_6299_(BALL_LAYER);
        float r = BALL_R * breath;
        float a = 0.94f * alpha;
        ball(vc, m, view, hx, hy, hz, r, a);
        buf.m_109911_();
    }

    /**
     * Theta runs from 0 to π measured from the +Y pole, and phi runs from 0 to 2π. Each cell emits
     * its four corners in winding order for QUADS mode.
     */
    private static void ball(VertexConsumer vc, Matrix4f m, Vector3f view, float hx, float hy, float hz,
            float r, float a) {
        for (int i = 0; i < LAT; i++) {
            double t0 = Math.PI * i / LAT, t1 = Math.PI * (i + 1) / LAT;
            for (int j = 0; j < LON; j++) {
                double p0 = Math.PI * 2 * j / LON, p1 = Math.PI * 2 * (j + 1) / LON;
                vtx(vc, m, r, t0, p0, view, hx, hy, hz, a);
                vtx(vc, m, r, t1, p0, view, hx, hy, hz, a);
                vtx(vc, m, r, t1, p1, view, hx, hy, hz, a);
                vtx(vc, m, r, t0, p1, view, hx, hy, hz, a);
            }
        }
    }

    /**
     * The unit normal, built from the spherical angles, doubles as the vertex position once scaled
     * by r. It also drives both shading terms.
     */
    private static void vtx(VertexConsumer vc, Matrix4f m, float r,
            double th, double ph, Vector3f view, float hx, float hy, float hz, float a) {
        float st = (float) Math.sin(th), ct = (float) Math.cos(th);
        float nx = st * (float) Math.cos(ph), ny = ct, nz = st * (float) Math.sin(ph);
        float ndv = nx * view.x + ny * view.y + nz * view.z;
        // A rim term: facing the camera, ndv = 1 gives 0 and only the base colour shows. At the
        // silhouette, ndv = 0 gives 1 and adds 0.085, 0.3 and 0.4 to red, green and blue.
        float fres = 1f - Math.abs(ndv);
        float f = fres * fres * fres;
        float sh = nx * hx + ny * hy + nz * hz;
        if (sh < 0f) {
            sh = 0f;
        }
        // Specular term: sh^48.
        float sh2 = sh * sh;
        float s4 = sh2 * sh2;
        float s8 = s4 * s4;
        float s16 = s8 * s8;
        float s32 = s16 * s16;
        float spec = s32 * s16;
        // A worked highlight: sh = 0.9 gives spec ≈ 0.0064, so only vertices almost aligned with
        // the half vector brighten noticeably.
        float r2 = 0.01f + f * 0.085f + spec * 0.58f;
        float g2 = 0.012f + f * 0.3f + spec * 0.64f;
        float b2 = 0.016f + f * 0.4f + spec * 0.7f;
        vc.m_252986_(m, nx * r, ny * r, nz * r).m_85950_(r2, g2, b2, a).m_5752_();
    }

    /**
     * Culling is off so both sides of each quad render. The transparency shard enables blending
     * with the default function and resets it when the layer is torn down.
     */
    private static final RenderType BALL_LAYER = RenderType.m_173215_("erxiangbo_sophon_ball",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_))
                    .m_110685_(new RenderStateShard.TransparencyStateShard("erxiangbo_sophon_ball", () -> {
                        RenderSystem.enableBlend();
                        RenderSystem.defaultBlendFunc();
                    }, () -> {
                        RenderSystem.disableBlend();
                        RenderSystem.defaultBlendFunc();
                    }))
                    .m_110661_(new RenderStateShard.CullStateShard(false))
                    .m_110687_(new RenderStateShard.WriteMaskStateShard(true, true))
                    .m_110691_(false));
}
