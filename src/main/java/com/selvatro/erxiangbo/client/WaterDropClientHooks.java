/*
 * Runs the client side of steering a WaterDropEntity: a Marker entity serves as the camera, is
 * attached to the player's own drop (or the nearest ownerless one), and is placed once per client
 * tick by follow() and again each frame by placeCamFrame(). Entering control first runs a
 * LINK_TICKS-long linking phase, and piloting starts only when it ends; release() clears all of
 * this shared static state and gives the view back to the player. Client ticks run guard,
 * linkTick, follow and solidTick in that order, so a lost or cross-world drop is handled before
 * the camera moves. While piloting, the AFTER_WEATHER render stage can draw a sky-coloured sheet
 * in front of the camera and then redraw nearby mobs and the drop on top of it.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** 二向箔 · 客户端：跟随视角 + 操控相机 + 透视补画。 */
@Mod.EventBusSubscriber(modid = "erxiangbo", value = {Dist.CLIENT})
public final class WaterDropClientHooks {
    private static final double PILOT_BACK = 5.5;
    // Height added to the drop's position to form the pivot that the piloting camera backs away
    // from in follow().
    private static final double PILOT_UP = 1.5;

    // Only static members; never instantiated.
    private WaterDropClientHooks() {}

    /* ---------- 视角（操控时 3 档 · 循环切换） ---------- */
    private static final double[] VIEW_DIST = {4.5, 5.5, 7.5};
    // Index into VIEW_DIST, so 1 selects 5.5 blocks; changed only through cycleView() and
    // setViewIdx(), read by viewBack() and viewName().
    private static int viewIdx = 1;                    // 默认「中」
    // CAM_BACK, CAM_UP and CAM_SIDE place the camera when following without piloting: behind the
    // drop along its horizontal heading, above it, and offset to one side.
    private static final double CAM_BACK = 4.2;
    private static final double CAM_UP = 1.5;
    private static final double CAM_SIDE = 1.0;
    // Marker used as the view entity; non-null means a drop is attached. A fresh one is created on
    // each attach and discarded in release().
    private static Marker cam;
    // Drop the camera tracks; it can become null or removed while cam stays set, which isLost()
    // reports and guard() tries to repair.
    private static WaterDropEntity followed;

    public static void cycleView() {
        // Steps through the three distances and wraps: index 2 becomes (2 + 1) % 3 = 0, so far
        // goes back to near.
        viewIdx = (viewIdx + 1) % VIEW_DIST.length;
        WaterDropClientPrefs.save();                    // 视角档持久化
    }
    /** 持久化用：读 / 恢复上次的视角档（越界回退到默认）。 */
    public static int viewIdx() { return viewIdx; }
    // Any out-of-range value, such as 5 or -1, falls back to index 1.
    public static void setViewIdx(int i) { viewIdx = (i >= 0 && i < VIEW_DIST.length) ? i : 1; }

    // Distance the piloting camera tries to keep behind the pivot; camDist() may shorten it but
    // never lengthens it.
    public static double viewBack() { return VIEW_DIST[viewIdx]; }

    /** HUD 显示用的粗档名。 */
    public static String viewName() {
        // Only indices 0 and 2 get their own labels; 1 and anything else show the middle label.
        return switch (viewIdx) { case 0 -> "近"; case 2 -> "远"; default -> "中"; };
    }

    // Set only by linkTick() once linking completes; isPiloting() also requires a camera and no
    // linking, so this flag alone is not enough.
    private static boolean piloting = false;          // 操控中
    /** 拉镜头用时（tick）。 */
    public static final int LINK_TICKS = 30;

    /** 打开控制面板。 */
    public static void openPanel() {
        Minecraft.m_91087_().m_91152_(new WaterDropPanelScreen());
    }

    /** 是否上手（相机挂在水滴上）。 */
    public static boolean isFollowing() { return cam != null; }

    /** 进入控制：必要时先自动上手最近的自己那枚，再开始拉镜头。 */
    public static void enterControl() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;
        // Reuses a camera already attached, for example by toggleCamera(); otherwise attaches a
        // new Marker to myDrop() but does not switch the view yet, which linkTick() does when the
        // link time runs out.
        if (cam == null) {                                              // 没上手 → 先自动上手最近的自己那枚
            WaterDropEntity d = myDrop();
            if (d == null) {
                // With no drop found, a chat message is shown and control is not entered, so
                // neither the range packet nor linking starts.
                mc.f_91065_.m_93063_(Component.m_237113_("§c附近没有水滴 —— 先拿控制器右键召一枚"), false);
                return;
            }
            cam = new Marker(EntityType.f_147036_, level);
            followed = d;
        }
        // 进入前把扫雷范围拉到最大档
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetCleanRangePacket(WaterDropEntity.CLEAN_RADII.length - 1));
        WaterDropHud.onControlEnter();
        // Starts the linking timer from the current world time; follow() returns early while
        // linking, and linkTick() compares elapsed ticks against LINK_TICKS.
        linking = true;
        linkingAt = level.m_46467_();
        WaterDropHud.resetLinkSound();
    }

    /** 拉镜头中：等 LINK_TICKS 后才交管操控。 */
    private static boolean linking = false;
    // World time, in ticks, at which linking started.
    private static long linkingAt = 0L;

    /** 拉镜头中（=非操控）。 */
    public static boolean isLinking() { return linking; }

    /** 拉镜头进度 0..1。 */
    public static float linkProgress() {
        // Reports complete when not linking or when there is no world.
        if (!linking) return 1f;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return 1f;
        long d = mc.f_91073_.m_46467_() - linkingAt;
        // Elapsed ticks over LINK_TICKS, clamped: 15 ticks after start gives 15 / 30 = 0.5, and
        // anything past 30 stays at 1.
        return Mth.m_14036_(d / (float) LINK_TICKS, 0f, 1f);
    }

    /** 中途取消拉镜头：撤回视角、回到面板。 */
    public static void cancelLinking() {
        linking = false;
        // release() discards the camera, including one attached by enterControl() moments earlier,
        // before the panel is reopened.
        release(Minecraft.m_91087_());
        Minecraft.m_91087_().m_91152_(new WaterDropPanelScreen());
    }

    /** 正在操控（已上手、已交管、不在拉镜头中）。 */
    public static boolean isPiloting() { return piloting && cam != null && !linking; }

    /** 撤回视角，回到面板。 */
    public static void exitControl() {
        Minecraft mc = Minecraft.m_91087_();
        release(mc);
        mc.m_91152_(new WaterDropPanelScreen());
    }

    /** 撤回视角，不打开面板。 */
    public static void stopPiloting()      { release(Minecraft.m_91087_()); }

    /** 正被跟随 / 操控的这枚。 */
    public static WaterDropEntity piloted() { return cam == null ? null : followed; }

    /** 切视角：已上手 → 撤回；否则直接上手最近的自己那枚（不拉镜头）。 */
    public static void toggleCamera() {
        Minecraft mc = Minecraft.m_91087_();
        // Acts as a toggle: with a camera attached it only releases.
        if (cam != null) { release(mc); return; }
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;
        WaterDropEntity d = myDrop();
        if (d == null) return;
        // Unlike enterControl(), switches the view at once and leaves piloting false, so follow()
        // uses the behind-and-to-the-side placement rather than player-driven aim.
        cam = new Marker(EntityType.f_147036_, level); followed = d;
        mc.m_91118_(cam);
    }

    /** 收起相机、清空所有跟随 / 操控状态，视角还给玩家。 */
    private static void release(Minecraft mc) {
        // Resets follow, piloting, linking, smoothing and aim state together so the next attach
        // starts as a first frame; hasPrevCam and resetCamDistState() make placeCam() and
        // camDist() reseed instead of blending from stale values.
        cam = null; followed = null; piloting = false; linking = false; hasPrevCam = false; resetCamDistState(); aimBlend = 0f; aimInit = false;
        // Returns the view to the local player when one exists.
        if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
    }

    /** 拉镜头收尾：到点 → 交管 + 落地音。 */
    private static void linkTick() {
        if (!linking) return;
        Minecraft mc = Minecraft.m_91087_();
        // Losing the world or player mid-link abandons control entirely.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { release(mc); return; }
        // Still inside the LINK_TICKS window, so nothing changes yet.
        if (mc.f_91073_.m_46467_() - linkingAt < LINK_TICKS) return;   // 拉镜头中
        linking = false;
        // linking is already cleared, so if the camera vanished meanwhile the method stops without
        // piloting.
        if (cam == null) return;
        // Switches the view to the marker and begins piloting; hasPrevCam is cleared so the next
        // placeCam() seeds the old pose from the new one rather than from an earlier placement.
        mc.m_91118_(cam);
        piloting = true;
        hasPrevCam = false;
        resetCamDistState();                                            // 重置穿障距离平滑态
        // Queues one SimpleSoundInstance to mark the handover.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11736_, 1.35f));
    }

    /* ---------- 相机位姿（上一 tick 的值供插值） ---------- */
    private static final double[] PREV_POS = new double[3];
    // Pose from the previous placeCam() call, copied into the marker's old fields on the next call
    // so rendering can interpolate between ticks.
    private static final float[]  PREV_ROT = new float[2];   // yaw, pitch
    // False means the next placeCam() has no previous pose and seeds the old fields with the
    // current one, so the first frame does not blend from wherever the marker was before.
    private static boolean hasPrevCam = false;

    private static double camDistState = -1;         // 当前平滑后的镜头距离（-1=首帧）
    private static final int    BURIED_ENTER   = 2;     // 连几 tick 埋才拉近——防单帧误判
    private static final int    BURIED_HOLD    = 8;     // 拉近后保持的 tick 数
    private static int    buriedStreak = 0;           // 连埋计数
    private static int    buriedHold   = 0;           // 剩余保持 tick
    private static double buriedDepth  = 0;           // 从命中点量得的安全镜头距离
    private static Vec3 aimDir = null;    // 摄镜瞄向·平滑值
    private static Vec3 aimVel = Vec3.f_82478_; // 弹簧速度
    private static boolean aimInit = false;          // 摄镜瞄向已置位
    private static float  aimBlend = 0f;             // 锁定方向的权重 0=自由视角…1=满锁
    // Smoothing time for springAim(); it gives omega = 2 / 0.12 ≈ 16.7 per second.
    private static final double AIM_SMOOTH = 0.12;
    private static final float  AIM_BLEND_IN  = 0.50f;  // 锁定时每 tick 增加的权重
    private static final float  AIM_BLEND_OUT = 0.72f;  // 释放时每 tick 的衰减系数
    private static double fBaseX, fBaseY, fBaseZ;        // 本 tick 的镜头基点
    private static double pBaseX, pBaseY, pBaseZ;        // 上 tick

    /** 临界阻尼弹簧：把 aimDir 朝 target 推进 dt 秒，结果归一化。 */
    private static void springAim(Vec3 target, double dt) {
        // Needs aimDir non-null; follow() seeds it, and resets aimVel to zero, before the first
        // call.
        double omega = 2.0 / AIM_SMOOTH;
        double x = omega * dt;
        // The cubic denominator approximates exp(-x); with the dt of 0.05 used in follow(), x ≈
        // 16.67 × 0.05 ≈ 0.833 and exp ≈ 1 / 2.30 ≈ 0.434, so about 43% of the scaled offset
        // survives each tick.
        double exp = 1.0 / (1.0 + x + 0.48 * x * x + 0.235 * x * x * x);
        // Position and velocity are stepped together so aimDir eases toward target without
        // overshooting; aimVel carries over between calls.
        Vec3 change = aimDir.m_82546_(target);
        Vec3 temp = aimVel.m_82549_(change.m_82490_(omega)).m_82490_(dt);
        aimVel = aimVel.m_82546_(temp.m_82490_(omega)).m_82490_(exp);
        Vec3 out = target.m_82549_(change.m_82549_(temp).m_82490_(exp));
        double len = out.m_82553_();
        // Renormalises because blending unit vectors shortens them; a near-zero result falls back
        // to the target itself.
        aimDir = len > 1e-06 ? out.m_82490_(1.0 / len) : target;
    }

    /** 摆放相机，并把上一 tick 的位姿写进 old 字段供渲染插值。 */
    private static void placeCam(double x, double y, double z, float yaw, float pitch) {
        // Unwraps only when a previous yaw exists, so the stored yaw may grow past ±180 instead of
        // jumping across the seam.
        if (hasPrevCam) {
            yaw = unwrapYaw(yaw, PREV_ROT[0]);
        }
        // Old fields get the previous tick's pose so the renderer interpolates from there; on the
        // first call they equal the new pose, leaving nothing to blend from.
        if (hasPrevCam) {
            cam.f_19854_ = PREV_POS[0];
            cam.f_19855_ = PREV_POS[1];
            cam.f_19856_ = PREV_POS[2];
            cam.f_19859_ = PREV_ROT[0];
            cam.f_19860_ = PREV_ROT[1];
        } else {
            cam.f_19854_ = x;
            cam.f_19855_ = y;
            cam.f_19856_ = z;
            cam.f_19859_ = yaw;
            cam.f_19860_ = pitch;
            hasPrevCam = true;
        }
        cam.m_6034_(x, y, z);
        cam.m_146922_(yaw);
        cam.m_146926_(pitch);
        // Remembered for the next call; placeCamFrame() also reads the old and current yaw and
        // pitch that this method leaves on cam.
        PREV_POS[0] = x;
        PREV_POS[1] = y;
        PREV_POS[2] = z;
        PREV_ROT[0] = yaw;
        PREV_ROT[1] = pitch;
    }

    /** 让 yaw 与上一值连续，免得插值绕远路。 */
    private static float unwrapYaw(float want, float prev) {
        // Example: prev 170 and want -170 differ by -340, which wraps to 20, so the result is 190
        // and interpolation turns 20 degrees rather than 340.
        return prev + Mth.m_14177_(want - prev);
    }

    // Pivot distance for this tick and the previous one, blended per frame in placeCamFrame().
    private static double fDist = 0, pDist = 0;
    // False until armFrameCam() has run once after a reset; placeCamFrame() does nothing before
    // then.
    private static boolean frameCamReady = false;
    private static final double BURIED_PROBE   = 0.6;   // 沿视线再往前探的距离
    private static final double CAM_PULL_IN  = 0.35;  // 拉近时的平滑系数
    private static final double CAM_PUSH_OUT = 0.12;  // 推远时的平滑系数
    private static final double MIN_CAM_BACK = 2.2;   // 镜头距离下限
    // Glow level passed to WaterDropMoltenGlow when the highlight mode is OFF.
    private static final float GLOW_LEVEL = 0.3F;

    /** 记下本 tick 与上 tick 的镜头基点 / 距离，供每帧插值。 */
    private static void armFrameCam(Vec3 base, double dist) {
        // The first call after a reset copies the current pivot and distance into both slots, so
        // the first frame does not interpolate from stale values.
        if (!frameCamReady) {
            pBaseX = base.f_82479_;
            pBaseY = base.f_82480_;
            pBaseZ = base.f_82481_;
            pDist = dist;
            frameCamReady = true;
        } else {
            // Later calls shift the previous tick's values into the older slot.
            pBaseX = fBaseX;
            pBaseY = fBaseY;
            pBaseZ = fBaseZ;
            pDist = fDist;
        }
        fBaseX = base.f_82479_;
        fBaseY = base.f_82480_;
        fBaseZ = base.f_82481_;
        fDist = dist;
    }

    /** 每帧按 partialTick 重新摆放操控相机。 */
    private static void placeCamFrame() {
        // Applies only during active piloting; the non-piloting path relies on tick-rate placement
        // alone.
        if (cam == null || !piloting || linking || followed == null) return;
        if (!frameCamReady) return;
        float pt = Minecraft.m_91087_().m_91296_();
        // Interpolates yaw and pitch between the old and current rotation set by placeCam(); since
        // yaw was unwrapped there, the blend never turns the long way round.
        float yawF = Mth.m_14179_(pt, cam.f_19859_, cam.m_146908_());
        float pitF = Mth.m_14179_(pt, cam.f_19860_, cam.m_146909_());
        Vec3 f = Vec3.m_82498_(pitF, yawF);
        // Pivot and distance are interpolated separately and the camera rebuilt as pivot minus
        // direction × distance, so it swings on an arc around the drop instead of cutting a
        // straight chord between tick positions.
        double bx = Mth.m_14139_(pt, pBaseX, fBaseX);
        double by = Mth.m_14139_(pt, pBaseY, fBaseY);
        double bz = Mth.m_14139_(pt, pBaseZ, fBaseZ);
        double d = Mth.m_14139_(pt, pDist, fDist);
        double x = bx - f.f_82479_ * d;
        double y = by - f.f_82480_ * d;
        double z = bz - f.f_82481_ * d;
        cam.m_6034_(x, y, z);
        // Old position is set equal to the new one so the engine's own partial-tick interpolation
        // lands exactly on this per-frame position instead of blending it again.
        cam.f_19854_ = x;
        cam.f_19855_ = y;
        cam.f_19856_ = z;
    }

    /** 每 tick 让相机跟住水滴：操控时跟玩家视线（狩猎 / 巡航时锁向目标），否则挂在身后侧上方。 */
    private static void follow() {
        if (cam == null) return;
        // Nothing is placed while linking; linkTick() hands over first.
        if (linking) return;
        Minecraft mc = Minecraft.m_91087_();
        // Reasserts the marker as the view each tick in case something else switched it.
        if (mc.m_91288_() != cam) {
            mc.m_91118_(cam);
        }
        // With the drop lost, the view stays on the marker at its last pose until guard() finds a
        // replacement.
        if (followed == null) return;
        Vec3 look = followed.m_20154_();
        if (piloting) {
            // Free aim follows the local player's yaw and pitch, falling back to the drop's
            // rotation when there is no player.
            float py = mc.f_91074_ != null ? mc.f_91074_.m_146908_() : followed.m_146908_();
            float pp = mc.f_91074_ != null ? mc.f_91074_.m_146909_() : followed.m_146909_();
            boolean hunting = followed.isHunting();
            boolean cruising = followed.isCivilCruising();
            Vec3 aimAt = null;
            if (hunting) {
                // While hunting, WaterDropScan.camAim supplies a point to face from the drop
                // position, the world time as an int, the player, the hunt target id and the
                // current clean range.
                aimAt = WaterDropScan.camAim(mc.f_91073_, followed.m_20182_(),
                        mc.f_91073_ == null ? 0 : (int) mc.f_91073_.m_46467_(), mc.f_91074_, followed.huntTargetId(),
                        followed.getCleanRange());
            } else if (cruising) {
                // While cruising, the aim point lies 30 blocks ahead along the drop's own heading.
                Vec3 nose = Vec3.m_82498_(followed.m_146909_(), followed.m_146908_());
                aimAt = followed.m_20182_().m_82549_(nose.m_82490_(30.0));
            }
            Vec3 freeDir = Vec3.m_82498_(pp, py);
            boolean locked = hunting || cruising;
            if (locked) {
                // Rises by 0.5 per locked tick, so a lock reaches full weight in two ticks.
                aimBlend = Math.min(1.0F, aimBlend + AIM_BLEND_IN);
            } else {
                // Decays by a factor of 0.72 per unlocked tick: 1 → 0.72 → 0.518 and so on,
                // falling under 0.001 and snapping to zero after 22 ticks.
                aimBlend *= AIM_BLEND_OUT;
            }
            if (aimBlend < 0.001F) {
                aimBlend = 0.0F;
            }
            Vec3 camDir;
            if (aimBlend > 0.0F) {
                // While the weight decays after release, the target stays the free view, so the
                // smoothed aim drifts back toward where the player looks.
                Vec3 wantDir = freeDir;
                // When locked with a point, aims along the direction from the drop to it; a point
                // on top of the drop is ignored and free aim kept.
                if (locked && aimAt != null) {
                    Vec3 v = aimAt.m_82546_(followed.m_20182_());
                    if (v.m_82556_() > 1e-08) {
                        wantDir = v.m_82541_();
                    }
                } else if (locked && aimDir != null) {
                    wantDir = aimDir;
                }
                // Seeds the spring from the player's view with zero velocity, so a lock starts
                // from where the player was looking.
                if (!aimInit || aimDir == null) {
                    aimDir = freeDir;
                    aimVel = Vec3.f_82478_;
                    aimInit = true;
                }
                // A dt of 0.05 s is one tick at the standard 20 ticks per second.
                springAim(wantDir, 0.05);
                if (aimBlend >= 1.0F) {
                    camDir = aimDir;
                } else {
                    // Partial lock lerps from free view toward the smoothed aim by aimBlend and
                    // renormalises; at 0.5 the result points along the bisector of the two
                    // directions.
                    Vec3 mixed = freeDir.m_82549_(aimDir.m_82546_(freeDir).m_82490_(aimBlend));
                    double ml = mixed.m_82553_();
                    camDir = ml > 0.0001 ? mixed.m_82490_(1.0 / ml) : aimDir;
                }
            } else {
                // Fully unlocked, so the next lock reseeds aimDir from free view.
                aimInit = false;
                camDir = freeDir;
            }
            // Inverts Vec3.m_82498_, the angles-to-direction used for freeDir: yaw = atan2(-x, z),
            // pitch = -asin(y). Looking along +Z gives yaw 0 and pitch 0. The clamp keeps rounding
            // inside the domain of asin.
            float yaw2 = (float) (Mth.m_14136_(-camDir.f_82479_, camDir.f_82481_) * (180.0 / Math.PI));
            float pit2 = (float) (-Math.asin(Mth.m_14008_(camDir.f_82480_, -1.0, 1.0)) * (180.0 / Math.PI));
            Vec3 base = new Vec3(followed.m_20185_(), followed.m_20186_() + PILOT_UP, followed.m_20189_());
            // camDist() may shorten the requested distance near blocks and smooths it over ticks.
            double dist = camDist(base, camDir, viewBack());
            // The camera sits dist back from the pivot along camDir, so it looks through the
            // pivot.
            Vec3 at = base.m_82492_(camDir.f_82479_ * dist, camDir.f_82480_ * dist, camDir.f_82481_ * dist);
            placeCam(at.f_82479_, at.f_82480_, at.f_82481_, yaw2, pit2);
            // Records pivot and distance for placeCamFrame(), which overrides the position placed
            // here on every frame.
            armFrameCam(base, dist);
            return;
        }
        // Non-piloting view: the drop's look vector is flattened to horizontal and normalised;
        // looking straight up or down leaves almost no horizontal length, so +Z is used.
        double hl = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double fx = hl > 1e-06 ? look.f_82479_ / hl : 0.0;
        double fz = hl > 1e-06 ? look.f_82481_ / hl : 1.0;
        // (lx, lz) is forward turned 90° in the horizontal plane; with forward (1, 0) it is (0,
        // -1), so the camera lands 4.2 back along -X and 1.0 toward -Z, with no block check on
        // this path.
        double lx = fz;
        double lz = -fx;
        double x = followed.m_20185_() - fx * CAM_BACK + lx * CAM_SIDE;
        double y = followed.m_20186_() + CAM_UP;
        double z = followed.m_20189_() - fz * CAM_BACK + lz * CAM_SIDE;
        placeCam(x, y, z, followed.m_146908_(), followed.m_146909_());
    }

    /** 防穿模：镜头位置埋进方块时拉近到命中点前，并平滑过渡距离。 */
    private static double camDist(Vec3 from, Vec3 f, double back) {
        double target = back;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a world or player the burial checks are skipped, but smoothing still applies.
        if (level != null && mc.f_91074_ != null) {
            // Tests the spot the camera would take at full distance, plus a point BURIED_PROBE
            // closer to the pivot along the view, so a camera just short of a wall also counts.
            Vec3 want = from.m_82492_(f.f_82479_ * back, f.f_82480_ * back, f.f_82481_ * back);
            if (buried(level, want, f)) {
                buriedStreak++;
                // A ray from pivot to that spot finds the first visual block; the safe distance is
                // 0.25 short of the hit, held between MIN_CAM_BACK and back. A hit 3.0 away with
                // back 5.5 gives max(2.2, min(5.5, 2.75)) = 2.75. On a miss buriedDepth keeps its
                // last value.
                HitResult hit = level.m_45547_(new ClipContext(from, want, ClipContext.Block.VISUAL,
                        ClipContext.Fluid.NONE, mc.f_91074_));
                if (hit.m_6662_() != HitResult.Type.MISS) {
                    buriedDepth = Math.max(MIN_CAM_BACK, Math.min(back, hit.m_82450_().m_82554_(from) - 0.25));
                }
                // Only a second consecutive buried tick starts the hold, filtering single-tick
                // misreads; each further buried tick refreshes it to BURIED_HOLD.
                if (buriedStreak >= BURIED_ENTER) {
                    buriedHold = BURIED_HOLD;
                }
            } else {
                buriedStreak = 0;
            }
            // The hold is counted down in the same tick it is set, so one trigger applies
            // buriedDepth for 8 ticks before the target returns to back.
            if (buriedHold > 0) {
                buriedHold--;
                target = buriedDepth;
            }
        }
        // Caps the target at back, which matters when the view distance shrank after buriedDepth
        // was measured.
        if (target > back) {
            target = back;
        }
        // -1 marks a first frame, so the state jumps straight to target.
        if (camDistState < 0.0) {
            camDistState = target;
        } else {
            // Shrinking uses the faster rate 0.35 and growing the slower 0.12: from 5.5 toward
            // 2.75 the next value is 5.5 − 2.75 × 0.35 ≈ 4.54.
            double rate = target < camDistState ? CAM_PULL_IN : CAM_PUSH_OUT;
            camDistState += (target - camDistState) * rate;
        }
        return camDistState;
    }

    // Returns distance smoothing, burial counters and frame interpolation to their first-frame
    // state; called on link handover, drop re-acquire and release.
    private static void resetCamDistState() {
        camDistState = -1.0;
        buriedStreak = 0;
        buriedHold = 0;
        buriedDepth = MIN_CAM_BACK;
        frameCamReady = false;
    }

    // True when the wanted camera spot, or the probe point BURIED_PROBE from it along f, is solid
    // by solidAt().
    private static boolean buried(ClientLevel level, Vec3 want, Vec3 f) {
        if (solidAt(level, want)) {
            return true;
        }
        return solidAt(level, want.m_82520_(f.f_82479_ * BURIED_PROBE, f.f_82480_ * BURIED_PROBE, f.f_82481_ * BURIED_PROBE));
    }

    // Checks only the single block containing the point, and both conditions on that block must
    // hold.
    private static boolean solidAt(ClientLevel level, Vec3 p) {
        BlockPos bp = BlockPos.m_274446_(p);
        return level.m_46749_(bp) && !level.m_8055_(bp).m_60812_(level, bp).m_83281_();
    }

    /** 跟随对象失效时尝试重新找回；玩家 / 世界没了或换了世界则收起。 */
    private static void guard() {
        if (cam == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // No player, no world, or a drop that belongs to a different level ends following
        // outright.
        if (mc.f_91074_ == null || mc.f_91073_ == null || (followed != null && followed.m_9236_() != mc.f_91073_)) {
            release(mc);
            return;
        }
        // A missing or removed drop is replaced by myDrop()'s choice when there is one, and pose
        // and distance history are cleared so the camera does not slide from the old drop's spot;
        // with none found the camera stays attached and isLost() reports true.
        if (followed == null || followed.m_213877_()) {
            WaterDropEntity again = myDrop();
            if (again != null) {
                followed = again;
                hasPrevCam = false;
                resetCamDistState();
            }
        }
    }

    // True while a camera is attached but its drop is gone; guard() retries each tick.
    public static boolean isLost() {
        return cam != null && (followed == null || followed.m_213877_());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at END; guard() first so follow() never uses a drop from another
        // world, and linkTick() before follow() so the handover tick already places the camera.
        if (event.phase != TickEvent.Phase.END) return;
        guard();
        linkTick();
        follow();
        solidTick();
        WaterDropHud.tickInput();
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // At frame start, before the world is drawn, so this frame uses the interpolated camera
        // pose.
        if (event.phase != TickEvent.Phase.START) return;
        placeCamFrame();
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        // AFTER_LEVEL draws only the thermal view while piloting; stages other than these two are
        // ignored.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            if (isPiloting()) {
                WaterDropThermal.render();
            }
            return;
        }
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // SophonVisual draws every frame with a world, whether piloting or not.
        SophonVisual.frame(e.getCamera(), mc.m_91269_().m_110104_(), e.getPartialTick());
        if (!isPiloting()) return;
        Camera cam = e.getCamera();
        Vec3 cp = cam.m_90583_();
        // The sheet, terrain outline and mob and drop redraws run only when WaterDropScan's alpha
        // exceeds 0.001.
        float boa = WaterDropScan.blackoutAlpha();
        boolean hasBlackout = boa > 0.001F;
        // Copies the pose matrix so worldVertexMatrix() does not alter the event's own.
        Matrix4f view = new Matrix4f(e.getPoseStack().m_85850_().m_252922_());
        Matrix4f worldM = worldVertexMatrix(view, cp);
        if (hasBlackout) {
            // The sheet is drawn first, so the outline, glow and redraws land over it.
            drawBlackout(worldM, cam, cp, boa, e.getProjectionMatrix(), e.getPartialTick());
            WaterDropTerrainOutline.frame(worldM, mc.f_91073_, cp);
        }
        // Glow strength falls as the highlight mode goes from OFF (0.3) to TRANS (0.165) to XRAY
        // (0).
        float glowLevel = switch (WaterDropScan.highlight()) {
            case OFF -> GLOW_LEVEL;
            case TRANS -> 0.165F;
            case XRAY -> 0.0F;
        };
        WaterDropMoltenGlow.frame(cp, mc.m_91269_().m_110104_(), glowLevel);
        if (hasBlackout) {
            redrawMobs(e, cp);
            redrawDrop(e, cp);
        }
        // Logs camera and matrix state once, on the first piloting frame seen here; the flag is
        // never reset.
        if (!sonarLogged) {
            sonarLogged = true;
            Matrix4f mvNow = RenderSystem.getModelViewMatrix();
            ErXiangBo.LOGGER.info("[二向箔] 声呐开画：alpha={}｜相机 ({}, {}, {})｜yaw {} / pitch {}｜事件V=({}, {}, {}) 对角({}, {}, {})｜MV 对角({}, {}, {})｜worldM 平移=({}, {}, {})｜地形线段顶点 {}",
                    WaterDropScan.blackoutAlpha(),
                    String.format("%.1f", cp.f_82479_),
                    String.format("%.1f", cp.f_82480_),
                    String.format("%.1f", cp.f_82481_),
                    String.format("%.1f", cam.m_90590_()),
                    String.format("%.1f", cam.m_90589_()),
                    String.format("%.1f", view.m30()), String.format("%.1f", view.m31()),
                    String.format("%.1f", view.m32()), String.format("%.2f", view.m00()),
                    String.format("%.2f", view.m11()), String.format("%.2f", view.m22()),
                    String.format("%.2f", mvNow.m00()),
                    String.format("%.2f", mvNow.m11()),
                    String.format("%.2f", mvNow.m22()),
                    String.format("%.2f", worldM.m30()),
                    String.format("%.2f", worldM.m31()),
                    String.format("%.2f", worldM.m32()),
                    WaterDropTerrainOutline.lineVertices());
        }
    }

    private static boolean sonarLogged = false;
    private static boolean xrayLogged = false;
    // Distance by which the drop redraw is nudged toward the camera.
    private static final double REDRAW_BIAS = 0.06;
    // Compared squared against each mob's distance in redrawMobs(); XRAY_MOB_MAX caps how many are
    // drawn.
    private static final double XRAY_RANGE = 96.0;
    private static final int XRAY_MOB_MAX = 48;
    private static final int GL_DEPTH_BUFFER_BIT = 256;
    // Number of horizontal bands in the sheet; more bands follow the sky gradient more closely.
    private static final int SCREEN_ROWS = 21;

    /** 在幕布之上补画自己操控的水滴（略向相机偏移，免被幕布吃掉）。 */
    private static void redrawDrop(RenderLevelStageEvent e, Vec3 cp) {
        // Uses piloted(), so nothing is drawn unless a camera is attached.
        WaterDropEntity drop = piloted();
        if (drop == null || drop.m_213877_()) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        PoseStack ps = new PoseStack();
        float pt = e.getPartialTick();
        // Interpolates the drop's position between its old and current values by the frame's
        // partial tick.
        Vec3 at = new Vec3(Mth.m_14139_(pt, drop.f_19854_, drop.m_20185_()),
                Mth.m_14139_(pt, drop.f_19855_, drop.m_20186_()), Mth.m_14139_(pt, drop.f_19856_, drop.m_20189_()));
        Vec3 toCam = cp.m_82546_(at);
        double len = toCam.m_82553_();
        if (len > 0.0001) {
            // Scaling toCam by 0.06 / len gives a vector exactly 0.06 long, moving the draw point
            // that far toward the camera.
            at = at.m_82549_(toCam.m_82490_(REDRAW_BIAS / len));
        }
        // Position is passed relative to the camera, with the same constant light argument that
        // redrawMobs() uses.
        mc.m_91290_()
                .m_114384_(drop, at.f_82479_ - cp.f_82479_, at.f_82480_ - cp.f_82480_, at.f_82481_ - cp.f_82481_,
                drop.m_146908_(), pt, ps, buf, 15728880);
        // Flushes the buffered geometry at once so it lands after the sheet.
        buf.m_109911_();
    }

    /** 把事件给的视图矩阵换算成「世界坐标直接入顶点」用的矩阵。 */
    public static Matrix4f worldVertexMatrix(Matrix4f view, Vec3 cp) {
        // Builds inverse(current model-view) × view × translate(−camera): world-space vertices
        // become camera-relative, get the event's view, and the model-view applied later cancels
        // the inverse.
        Matrix4f m = new Matrix4f(RenderSystem.getModelViewMatrix()).invert();
        m.mul(view);
        m.translate(-(float) cp.f_82479_, -(float) cp.f_82480_, -(float) cp.f_82481_);
        return m;
    }

    /** 透视：清深度后在幕布之上补画范围内的生物（由远到近，最多 XRAY_MOB_MAX 只）。 */
    private static void redrawMobs(RenderLevelStageEvent e, Vec3 cp) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel lv = mc.f_91073_;
        if (lv == null) return;
        WaterDropEntity drop = piloted();
        List<LivingEntity> list = new ArrayList<>();
        // Collects living entities other than the piloted drop and the player within XRAY_RANGE of
        // the camera, compared squared (96² = 9216).
        for (Entity en : lv.m_104735_()) {
            if (en instanceof LivingEntity le && en != drop && en != mc.f_91074_ && !en.m_213877_()
                    && !(en.m_20275_(cp.f_82479_, cp.f_82480_, cp.f_82481_) > XRAY_RANGE * XRAY_RANGE)) {
                list.add(le);
            }
        }
        if (list.isEmpty()) {
            // The empty case shares xrayLogged with the non-empty log, so only the first outcome
            // is ever reported.
            if (!xrayLogged) {
                xrayLogged = true;
                ErXiangBo.LOGGER.info("[二向箔] 透视幕布：alpha={}，但半径 {} 格内【一只生物都没有】",
                        WaterDropScan.blackoutAlpha(), XRAY_RANGE);
            }
            return;
        }
        // Sorted by descending squared distance, so farther mobs draw first and nearer ones over
        // them.
        list.sort(Comparator.comparingDouble(mob -> -mob.m_20275_(cp.f_82479_, cp.f_82480_, cp.f_82481_)));
        if (list.size() > XRAY_MOB_MAX) {
            list = list.subList(0, XRAY_MOB_MAX);
        }
        if (!xrayLogged) {
            xrayLogged = true;
            ErXiangBo.LOGGER.info("[二向箔] 透视幕布：alpha={}｜补画生物 {} 只（半径 {} 格）",
                    WaterDropScan.blackoutAlpha(), list.size(), XRAY_RANGE);
        }
        float pt = e.getPartialTick();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        EntityRenderDispatcher erd = mc.m_91290_();
        float oldFogStart = RenderSystem.getShaderFogStart();
        float oldFogEnd = RenderSystem.getShaderFogEnd();
        // Depth writes are enabled and the depth buffer cleared, so mobs are not hidden by terrain
        // or the sheet.
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        // Fog start and end are pushed to the float maximum so distant mobs are not faded; the
        // finally block restores both even if drawing throws.
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        RenderSystem.setShaderFogEnd(Float.MAX_VALUE);
        try {
            for (LivingEntity en : list) {
                double ix = Mth.m_14139_(pt, en.f_19790_, en.m_20185_());
                double iy = Mth.m_14139_(pt, en.f_19791_, en.m_20186_());
                double iz = Mth.m_14139_(pt, en.f_19792_, en.m_20189_());
                try {
                    erd.m_114384_(en, ix - cp.f_82479_, iy - cp.f_82480_, iz - cp.f_82481_, en.m_5675_(pt), pt,
                            new PoseStack(), buf, 15728880);
                } catch (Throwable ignored) {
                    // 单只渲染失败不影响其余
                }
            }
            // A single flush after the loop draws all mobs onto the cleared depth.
            buf.m_109911_();
        } finally {
            RenderSystem.setShaderFogStart(oldFogStart);
            RenderSystem.setShaderFogEnd(oldFogEnd);
        }
    }

    /** 在相机前方画一块按天空配色渐变的幕布。 */
    private static void drawBlackout(Matrix4f worldM, Camera cam, Vec3 cp, float a, Matrix4f proj, float pt) {
        // Camera basis from its rotation quaternion: forward, right and up are the rotated unit
        // axes.
        Quaternionf q = cam.m_253121_();
        Vector3f fwd = new Vector3f(0.0F, 0.0F, 1.0F).rotate(q);
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(q);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(q);
        // The sheet is 10 × 5 units centred 0.5 ahead of the camera; with the fallback tanHalfFovY
        // of 0.7 its half-height reaches 2.5 / (0.5 × 0.7) ≈ 7.1 in NDC, well past the screen
        // edge.
        float dist = 0.5F;
        float hh = 2.5F;
        float hw = 5.0F;
        double cx = cp.f_82479_ + fwd.x * dist;
        double cy = cp.f_82480_ + fwd.y * dist;
        double cz = cp.f_82481_ + fwd.z * dist;
        // Alpha is quantised to 1/255 steps: a = 0.5 gives round(127.5) = 128, so 128 / 255 ≈
        // 0.502.
        float alpha = Mth.m_14045_(Math.round(a * 255.0F), 0, 255) / 255.0F;
        // Shader colour is set to white for drawing, so it is saved here and restored afterwards.
        float[] oldColor = RenderSystem.getShaderColor().clone();
        float[] zenith = new float[3];
        float[] horizon = new float[3];
        float[] ground = new float[3];
        skyPalette(cam, pt, zenith, horizon, ground);
        float ndcH = ndcHorizon(cam, proj);
        // Converts a sheet-local height to screen NDC height at distance dist, so each band is
        // coloured by where it appears relative to the horizon.
        float yToNdc = 1.0F / (dist * tanHalfFovY(proj));
        // Depth test and writes are off so the sheet covers everything already drawn; after
        // upload, depth, cull and blend are set back to enabled, enabled and disabled.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float[] cLow = new float[3];
        float[] cHigh = new float[3];
        // Each band is a quad from yLow to yHigh, 5 / 21 ≈ 0.24 units tall; bottom and top
        // vertices get their own colours, so the gradient stays continuous across bands.
        for (int i = 0; i < SCREEN_ROWS; i++) {
            float yLow = -hh + 2.0F * hh * i / SCREEN_ROWS;
            float yHigh = -hh + 2.0F * hh * (i + 1) / SCREEN_ROWS;
            skyRow(yLow * yToNdc, ndcH, zenith, horizon, ground, cLow);
            skyRow(yHigh * yToNdc, ndcH, zenith, horizon, ground, cHigh);
            // Vertices go left-bottom, right-bottom, right-top, left-top to form one QUADS face;
            // culling is off, so winding does not hide it.
            skyVertex(bb, worldM, cx, cy, cz, right, up, -hw, yLow, cLow, alpha);
            skyVertex(bb, worldM, cx, cy, cz, right, up, hw, yLow, cLow, alpha);
            skyVertex(bb, worldM, cx, cy, cz, right, up, hw, yHigh, cHigh, alpha);
            skyVertex(bb, worldM, cx, cy, cz, right, up, -hw, yHigh, cHigh, alpha);
        }
        // Uploads and draws the whole sheet in one call.
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.setShaderColor(oldColor[0], oldColor[1], oldColor[2], oldColor[3]);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** 天顶 / 地平线 / 地面三色：取天空色与雾色混合后略微提亮；无世界时用固定色。 */
    private static void skyPalette(Camera cam, float pt, float[] zenith, float[] horizon, float[] ground) {
        // Zenith is the world's sky colour at the camera; horizon blends it toward the fog colour
        // with factor 0.72 unless the fog colour is all but black.
        float[] fog = RenderSystem.getShaderFogColor();
        ClientLevel lv = Minecraft.m_91087_().f_91073_;
        float zr;
        float zg;
        float zb;
        float hr;
        float hg;
        float hb;
        if (lv != null) {
            Vec3 sky = lv.m_171660_(cam.m_90583_(), pt);
            zr = (float) sky.f_82479_;
            zg = (float) sky.f_82480_;
            zb = (float) sky.f_82481_;
            boolean fogOk = fog[0] + fog[1] + fog[2] > 0.0001F;
            hr = fogOk ? Mth.m_14179_(0.72F, zr, fog[0]) : zr;
            hg = fogOk ? Mth.m_14179_(0.72F, zg, fog[1]) : zg;
            hb = fogOk ? Mth.m_14179_(0.72F, zb, fog[2]) : zb;
        } else {
            // Without a world, fixed colours are used: zenith from WaterDropScan.SCREEN_RGB_TOP
            // and horizon from the local constant, each unpacked from 0xRRGGBB into 0..1 channels.
            int t = WaterDropScan.SCREEN_RGB_TOP;
            int b = 0xE3E8F0;
            zr = (t >> 16 & 0xff) / 255.0F;
            zg = (t >> 8 & 0xff) / 255.0F;
            zb = (t & 0xff) / 255.0F;
            hr = (b >> 16 & 0xff) / 255.0F;
            hg = (b >> 8 & 0xff) / 255.0F;
            hb = (b & 0xff) / 255.0F;
        }
        // Zenith and horizon are both whitened by SCREEN_WHITEN clamped to 0..1; ground is the
        // whitened horizon scaled by SCREEN_GROUND_DIM.
        float wn = Mth.m_14036_(WaterDropScan.SCREEN_WHITEN, 0.0F, 1.0F);
        zenith[0] = Mth.m_14179_(wn, zr, 1.0F);
        zenith[1] = Mth.m_14179_(wn, zg, 1.0F);
        zenith[2] = Mth.m_14179_(wn, zb, 1.0F);
        horizon[0] = Mth.m_14179_(wn, hr, 1.0F);
        horizon[1] = Mth.m_14179_(wn, hg, 1.0F);
        horizon[2] = Mth.m_14179_(wn, hb, 1.0F);
        float dim = Mth.m_14036_(WaterDropScan.SCREEN_GROUND_DIM, 0.0F, 1.0F);
        ground[0] = horizon[0] * dim;
        ground[1] = horizon[1] * dim;
        ground[2] = horizon[2] * dim;
    }

    private static float tanHalfFovY(Matrix4f proj) {
        float m11 = proj.m11();
        // For a standard perspective matrix m11 is 1 / tan(fovY / 2), so its inverse gives
        // tan(fovY / 2); a near-zero m11 falls back to 0.7.
        return m11 > 0.0001F ? 1.0F / m11 : 0.7F;
    }

    /** 地平线在屏幕上的 NDC 高度。 */
    private static float ndcHorizon(Camera cam, Matrix4f proj) {
        // Projects the horizon as tan(pitch) / tan(halfFov), clamped to ±0.98 so it stays on
        // screen; pitch 0 puts it at NDC 0, and a positive pitch raises it.
        float pitch = (float) Math.tan(Math.toRadians(cam.m_90589_()));
        return Mth.m_14036_(pitch / tanHalfFovY(proj), -0.98F, 0.98F);
    }

    /** 按 NDC 高度在地平线色与天顶 / 地面色之间插值。 */
    private static void skyRow(float ndcY, float ndcH, float[] zenith, float[] horizon, float[] ground, float[] out) {
        // Rows above the horizon blend toward zenith over the space up to the top edge, rows below
        // toward ground down to the bottom edge. With ndcH 0.2 and ndcY 0.6 the span is 0.8 and k
        // = 0.4 / 0.8 = 0.5, halfway to zenith; rows off screen clamp to k = 1.
        boolean above = ndcY >= ndcH;
        float span = above ? 1.0F - ndcH : 1.0F + ndcH;
        float k = span > 0.0001F ? Mth.m_14036_((above ? ndcY - ndcH : ndcH - ndcY) / span, 0.0F, 1.0F) : 1.0F;
        float[] to = above ? zenith : ground;
        out[0] = Mth.m_14179_(k, horizon[0], to[0]);
        out[1] = Mth.m_14179_(k, horizon[1], to[1]);
        out[2] = Mth.m_14179_(k, horizon[2], to[2]);
    }

    private static void skyVertex(BufferBuilder bb, Matrix4f m, double cx, double cy, double cz, Vector3f right,
            Vector3f up, float sx, float sy, float[] col, float a) {
        // Each vertex is the sheet centre plus sx along right and sy along up, transformed by
        // worldM, with the band colour and sheet alpha.
        bb.m_252986_(m, (float) (cx + right.x * sx + up.x * sy), (float) (cy + right.y * sx + up.y * sy),
                (float) (cz + right.z * sx + up.z * sy)).m_85950_(col[0], col[1], col[2], a).m_5752_();
    }

    /** 非操控时把附近的玩家推出水滴体外。 */
    private static void solidTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Skipped while piloting or linking, and whenever either player check below fails.
        if (piloting || linking) return;
        if (mc.f_91074_.m_5833_() || !mc.f_91074_.m_6084_()) return;
        for (Entity e : mc.f_91073_.m_104735_()) {
            // Every drop within the 36.0 bound of m_20280_ to the player gets its own push.
            if (e instanceof WaterDropEntity d && !(d.m_20280_(mc.f_91074_) > 36.0)) {
                shoveOut(mc.f_91074_, d);
            }
        }
    }

    /** 以水滴轴线为胶囊体，玩家进入其半径内时沿离轴方向推开。 */
    private static void shoveOut(Player p, WaterDropEntity d) {
        // A drop with a zero look vector has no axis and never pushes.
        Vec3 axis = d.m_20154_();
        if (axis.m_82556_() < 1e-06) return;
        Vec3 c = d.m_20182_();
        // The capsule axis runs 1.3 to either side of the centre along the look vector; the player
        // is sampled at their position raised by 0.45 of m_20206_.
        double half = 1.3;
        Vec3 a = c.m_82546_(axis.m_82490_(half));
        Vec3 b = c.m_82549_(axis.m_82490_(half));
        Vec3 pp = p.m_20182_().m_82520_(0.0, p.m_20206_() * 0.45, 0.0);
        Vec3 ab = b.m_82546_(a);
        // Projects the player point onto the segment and clamps t to 0..1, so beyond an end the
        // nearest point is that end.
        double t = Mth.m_14008_(pp.m_82546_(a).m_82526_(ab) / Math.max(1e-06, ab.m_82526_(ab)), 0.0, 1.0);
        Vec3 closest = a.m_82549_(ab.m_82490_(t));
        Vec3 away = pp.m_82546_(closest);
        double dist = away.m_82553_();
        double radius = WaterDropGeometry.MAX_RADIUS + 0.34;
        if (dist >= radius) return;
        // Exactly on the axis, the push goes along the horizontal perpendicular (-z, 0, x) of the
        // axis.
        if (dist < 0.0001) {
            away = new Vec3(-axis.f_82481_, 0.0, axis.f_82479_);
            dist = 0.0001;
        }
        // Push grows with overlap: 0.2 inside the radius gives 0.2 × 0.55 = 0.11; the upward part
        // is halved and any downward part dropped.
        double push = (radius - dist) * 0.55;
        Vec3 dir = away.m_82490_(1.0 / dist);
        p.m_5997_(dir.f_82479_ * push, Math.max(0.0, dir.f_82480_) * push * 0.5, dir.f_82481_ * push);
    }

    /** 自己的那枚；没有则取最近的无主水滴。 */
    private static WaterDropEntity myDrop() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Player p = mc.f_91074_;
        if (level == null || p == null) return null;
        WaterDropEntity fallback = null;
        double bd = Double.MAX_VALUE;
        for (Entity e : level.m_104735_()) {
            if (e instanceof WaterDropEntity drop) {
                // An owned drop is returned at once, the first one found in iteration order,
                // whatever its distance.
                if (drop.isOwnedBy(p)) {
                    return drop;
                }
                // Drops with an owner other than the player are skipped; only ownerless ones
                // compete, by distance to the player, as the fallback.
                if (!drop.ownerId().isEmpty()) {
                    continue;
                }
                double d = e.m_20280_(p);
                if (d < bd) {
                    bd = d;
                    fallback = drop;
                }
            }
        }
        return fallback;
    }
}
