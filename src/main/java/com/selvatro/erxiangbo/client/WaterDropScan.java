package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 水滴扫描的客户端状态。
 *
 * <p>以中心点为圆心，在 {@link #RANGE} 格内取最近的 {@link #MAX_MARKS} 个活体生物（不含玩家），
 * 请服务端让它们发光，并按最近邻顺序连出一条巡游路径。单次模式只扫一次，
 * 持续模式每 {@link #REFRESH} tick 重扫。
 */
public final class WaterDropScan {

    /**
     * 单次扫描送达时长：20s × 20tick。
     * Single-mode window length; onceFade fades the last 30 of these ticks, and tick renews the
     * window while the batch is still being hunted.
     */
    public static final int ONCE_TICKS = 400;

    private WaterDropScan() {}

    public enum Mode { OFF, ONCE, CONT }

    /** 描边透视档：OFF 关；TRANS 半透明；XRAY 透视。 */
    public enum Highlight { OFF, TRANS, XRAY }

    private static Highlight highlight = Highlight.OFF;

    public static Highlight highlight() { return highlight; }

    public static String highlightName() {
        return switch (highlight) {
            case OFF   -> "关";
            case TRANS -> "半透明";
            case XRAY  -> "透视";
        };
    }

    /** 循环：关 → 半透明 → 透视 → 关。 */
    public static void cycleHighlight() {
        highlight = switch (highlight) {
            case OFF   -> Highlight.TRANS;
            case TRANS -> Highlight.XRAY;
            case XRAY  -> Highlight.OFF;
        };
        WaterDropClientPrefs.save();
    }

    public static void setHighlight(Highlight h) {
        // Null falls back to OFF. Unlike cycleHighlight, this does not save prefs.
        highlight = h == null ? Highlight.OFF : h;
    }

    /** 半透明与透视两档都算透视模式。 */
    public static boolean xrayMode() {
        return highlight == Highlight.TRANS || highlight == Highlight.XRAY;
    }

    /** 遮罩透明度：关 0，半透明 0.55，透视 1。 */
    public static float blackoutAlpha() {
        return switch (highlight) {
            case OFF   -> 0.0f;
            case TRANS -> TRANS_ALPHA;
            case XRAY  -> 1.0f;
        };
    }

    public static boolean blackoutOn() {
        return highlight != Highlight.OFF;
    }

    public static final float TRANS_ALPHA = 0.55f;

    public static final boolean SCREEN_FOLLOW_SKY = true;
    public static final float SCREEN_WHITEN = 0.10f;
    public static final float SCREEN_GROUND_DIM = 0.72f;

    public static final int SCREEN_RGB_TOP = 0x008FB4DE;
    public static final int SCREEN_RGB     = 0x00E3E9F0;

    public static final float TRANS_GLOW = 0.55f;

    /** 扫描半径（格）。 */
    public static final double RANGE = 96.0;

    // ===== 状态 =====
    private static Mode mode = Mode.OFF;

    /**
     * -9999 means "long ago", so after a reset the next scan is due at once; setMode puts both
     * back here.
     */
    private static int onceAt = -9999;
    private static int lastScan = -9999;

    private static final List<LivingEntity> FOUND = new ArrayList<>();
    private static final List<LivingEntity> TOUR = new ArrayList<>();
    private static final List<Vec3> PATH = new ArrayList<>();
    private static double pathLength = 0.0;
    private static Vec3 lastCenter;

    // 已请服务端发光的实体 id
    private static final Set<Integer> GLOWED = new HashSet<>();
    private static boolean glowOn = false;

    // 单次扫到的那批 id：随猎杀请求发给服务端，也用来判断那批是否清完。
    private static int[] huntList = null;
    private static boolean onceHunted = false;

    /** 镜头瞄准点在这么多 tick 内沿用。 */
    private static final int CAM_AIM_STICK = 3;
    /** 沿用的瞄准点离中心不得超过这个距离（格）。 */
    private static final double CAM_AIM_MAX = 32.0;
    private static Vec3 camAimPos;
    private static int camAimAt = -9999;

    public static Mode mode() { return mode; }

    public static String modeName() {
        switch (mode) {
            case ONCE: return "单次";
            case CONT: return "持续";
            default:   return "关";
        }
    }

    /** 点“扫描单次”：是单次就关，否则进单次。 */
    public static void toggleOnce() {
        setMode(mode == Mode.ONCE ? Mode.OFF : Mode.ONCE);
    }

    /** 点“扫描持续”：是持续就关，否则进持续。 */
    public static void toggleCont() {
        setMode(mode == Mode.CONT ? Mode.OFF : Mode.CONT);
    }

    /** 直接置档。 */
    public static void setMode(Mode m) {
        // Null means OFF. Resetting the timers and hunt state makes every mode switch start a
        // fresh scan and a fresh hunt window.
        mode = m == null ? Mode.OFF : m;
        onceAt = -9999;
        lastScan = -9999;
        onceHunted = false;      // 进新档，围猎标记重来
        huntList = null;
        if (mode == Mode.OFF) clear();
        WaterDropClientPrefs.save();
    }

    /** 是否有扫描标记需要显示。 */
    public static boolean showing() {
        return mode != Mode.OFF && !FOUND.isEmpty();
    }
    /** 亮度遮罩是否开启。 */
    public static boolean dimOn() {
        return highlight != Highlight.OFF;
    }

    /** 单次模式最后 30 tick 的淡出系数；其他模式恒为 1。 */
    public static float onceFade(int gameTime) {
        if (mode != Mode.ONCE) return 1.0f;
        // Example: onceAt 1000, gameTime 1385 gives left 15, so the fade is 15/30 = 0.5.
        int left = ONCE_TICKS - (gameTime - onceAt);
        if (left <= 0) return 0.0f;
        return left >= 30 ? 1.0f : left / 30.0f;
    }

    private static void clear() {
        unglowAll();
        FOUND.clear();
        TOUR.clear();
        PATH.clear();
        pathLength = 0.0;
    }

    /** 发光集合有变才通知服务端。 */
    private static void applyGlow() {
        Set<Integer> now = new HashSet<>();
        for (LivingEntity e : FOUND) {
            now.add(e.m_19879_());
        }
        // GLOWED always holds the last set handed to sendGlow, so an unchanged set sends no
        // packet.
        if (!GLOWED.equals(now)) sendGlow(now);
        glowOn = !now.isEmpty();
    }

    private static void unglowAll() {
        // Nothing lit and nothing recorded: skip the empty packet.
        if (!glowOn && GLOWED.isEmpty()) return;
        sendGlow(new HashSet<>());
        glowOn = false;
    }

    private static void sendGlow(Set<Integer> now) {
        // The set is recorded before the connection check, so it is kept even when nothing is
        // sent.
        GLOWED.clear();
        GLOWED.addAll(now);
        if (Minecraft.m_91087_().m_91403_() == null) return;
        int[] ids = new int[now.size()];
        int i = 0;
        for (int id : now) {
            ids[i++] = id;
        }
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.GlowPacket(ids));
    }

    private static int[] idsOf(List<LivingEntity> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).m_19879_();
        }
        return ids;
    }

    public static boolean isEnabled() { return mode != Mode.OFF; }

    public static List<LivingEntity> found() { return FOUND; }

    public static List<LivingEntity> tour() { return TOUR; }

    public static List<Vec3> path() { return PATH; }

    public static double pathLength() { return pathLength; }

    public static int count() { return FOUND.size(); }

    /** 猎杀请求：有单次扫到的名单就带上，否则不带名单。 */
    public static ModNetwork.HuntPacket huntPacket(boolean on, boolean carry) {
        if (!on) return new ModNetwork.HuntPacket(false, null, carry);
        // An empty list is sent the same as no list.
        if (huntList != null && huntList.length > 0) {
            return new ModNetwork.HuntPacket(true, huntList, carry);
        }
        return new ModNetwork.HuntPacket(true, null, carry);
    }

    public static int huntLeft(WaterDropEntity d) {
        if (d != null && d.isHunting()) return d.huntLeftCount();
        return count();
    }

    /**
     * 镜头瞄准点：优先指定目标，其次短时沿用上次的点，再次取扫描结果里第一个活着的，
     * 最后在范围内找离中心最近的可选生物。
     */
    public static Vec3 camAim(ClientLevel level, Vec3 center, int gameTime, Player me, int targetId, double range) {
        if (level != null && targetId > 0) {
            Entity t = level.m_6815_(targetId);
            if (t instanceof LivingEntity le && le.m_6084_()) {
                camAimAt = gameTime;
                camAimPos = le.m_20182_().m_82520_(0.0, le.m_20206_() * 0.5, 0.0);
                return camAimPos;
            }
        }
        // Reuse the last point for at most 3 ticks, and only within 32 blocks of center (squared,
        // 1024).
        if (camAimPos != null && gameTime - camAimAt <= CAM_AIM_STICK
                && camAimPos.m_82557_(center) <= CAM_AIM_MAX * CAM_AIM_MAX) {
            return camAimPos;
        }
        if (level != null && center != null) {
            for (LivingEntity e : FOUND) {
                if (e != null && e.m_6084_()) {
                    camAimAt = gameTime;
                    camAimPos = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0);
                    return camAimPos;
                }
            }
            // The time is stamped even when nothing is found. A null point then fails the reuse
            // check, so the search runs again next call.
            camAimAt = gameTime;
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            // A range of 1 or less falls back to RANGE.
            AABB box = new AABB(center, center).m_82400_(range > 1.0 ? range : RANGE);
            for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
                if (!aliveable(e, me)) continue;
                double d = e.m_20182_().m_82557_(center);
                if (d < bd) {
                    bd = d;
                    best = e;
                }
            }
            camAimPos = best == null ? null : best.m_20182_().m_82520_(0.0, best.m_20206_() * 0.5, 0.0);
            return camAimPos;
        }
        return null;
    }

    public static void tick(Minecraft mc, ClientLevel level, Vec3 center, int gameTime, boolean hunting) {
        if (mode != Mode.OFF && level != null && center != null) {
            if (mode == Mode.ONCE) {
                // ONCE closes itself once hunting has gone from on to off after the scan.
                if (hunting) {
                    onceHunted = true;
                } else if (onceHunted) {
                    // 单次扫描后的那轮猎杀结束：自动关
                    // Only log when marks or glow were actually shown.
                    boolean had = !FOUND.isEmpty() || glowOn;
                    setMode(Mode.OFF);
                    if (had) {
                        ErXiangBo.LOGGER.info("[二向箔] 单次扫描：那批猎杀已结束 ⇒ 「扫描单次」自动关闭");
                    }
                    return;
                }
            }
            // onceAt > 0 means a window has started. After 400 ticks it closes, unless hunting is
            // on and someone from the batch is alive; then the window restarts from now.
            if (mode == Mode.ONCE && onceAt > 0 && gameTime - onceAt > ONCE_TICKS) {
                // 到点：没在猎杀或那批已清完就关，否则续期
                if (!hunting || !batchStillAlive(level)) {
                    boolean had = !FOUND.isEmpty() || glowOn;
                    setMode(Mode.OFF);
                    if (had) {
                        ErXiangBo.LOGGER.info("[二向箔] 单次扫描窗口到点（{} 刻）：标记与发光已撤（那批已清完/没在清理）",
                                ONCE_TICKS);
                    }
                    return;
                }
                onceAt = gameTime;
            }
            boolean needScan;
            if (mode == Mode.ONCE) {
                // ONCE keeps its batch and rescans only when prune has emptied FOUND. CONT also
                // rescans every REFRESH ticks.
                needScan = FOUND.isEmpty();
            } else {
                needScan = FOUND.isEmpty() || gameTime - lastScan >= REFRESH;
            }
            if (!needScan) return;
            lastScan = gameTime;
            if (mode == Mode.ONCE) onceAt = gameTime;
            Player me = mc.f_91074_;
            AABB box = new AABB(center, center).m_82400_(RANGE);
            List<LivingEntity> list = new ArrayList<>();
            for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
                if (!aliveable(e, me)) continue;
                list.add(e);
                // At most 256 candidates are taken in the order the level returns them. The 24
                // nearest are chosen from those only.
                if (list.size() >= 256) break;
            }
            list.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(center)));
            FOUND.clear();
            FOUND.addAll(list.subList(0, Math.min(MAX_MARKS, list.size())));
            applyGlow();
            // Only ONCE keeps a hunt list; CONT scans clear it.
            huntList = mode == Mode.ONCE ? idsOf(FOUND) : null;
            buildTour(center);
            return;
        }
        // Reached when the mode is OFF or level or center is null; any shown marks are dropped.
        if (!FOUND.isEmpty()) clear();
    }

    /** 单次扫到的那批里是否还有活着的。 */
    private static boolean batchStillAlive(ClientLevel level) {
        if (level != null && huntList != null && huntList.length != 0) {
            for (int id : huntList) {
                Entity e = level.m_6815_(id);
                if (e instanceof LivingEntity le && le.m_6084_()) return true;
            }
            return false;
        }
        return false;
    }

    /** 剔除已死或已移除的目标，并按剩下的巡游顺序重连路径。 */
    public static void prune() {
        if (FOUND.isEmpty()) return;
        // pathLength keeps the value from the last buildTour, and glow is not updated here.
        FOUND.removeIf(e -> e == null || !e.m_6084_() || e.m_213877_());
        TOUR.removeIf(e -> e == null || !e.m_6084_() || e.m_213877_());
        if (!TOUR.isEmpty() && lastCenter != null) {
            PATH.clear();
            PATH.add(lastCenter);
            for (LivingEntity e : TOUR) {
                PATH.add(e.m_20182_());
            }
        }
    }

    /** 从中心出发，每次走向最近的未访问目标，连成巡游路径。 */
    private static void buildTour(Vec3 center) {
        // Greedy nearest neighbour from center. pathLength sums the real leg lengths: center, then
        // a target 3 away, then one 4 further, gives 7.
        lastCenter = center;
        TOUR.clear();
        PATH.clear();
        pathLength = 0.0;
        PATH.add(center);
        List<LivingEntity> left = new ArrayList<>(FOUND);
        Vec3 cur = center;
        while (!left.isEmpty()) {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            for (LivingEntity e : left) {
                double d = e.m_20182_().m_82557_(cur);
                if (d < bd) {
                    bd = d;
                    best = e;
                }
            }
            // Only reached if every distance is NaN or infinite; stops the loop from spinning.
            if (best == null) break;
            left.remove(best);
            TOUR.add(best);
            PATH.add(best.m_20182_());
            pathLength += Math.sqrt(bd);
            cur = best.m_20182_();
        }
    }

    /** 可标记：活着、非玩家、非旁观、非无敌的生物。 */
    private static boolean aliveable(Entity e, Player me) {
        if (e instanceof LivingEntity le) {
            if (e == me) return false;
            // Every player is left out, not only the local one.
            if (e instanceof Player) return false;
            if (!e.m_5833_() && e.m_6084_()) return !le.m_20147_();
            return false;
        }
        return false;
    }

    /** 持续模式每 5 tick 重扫一次。 */
    private static final int REFRESH = 5;

    /** 最多标几只（按距离排序截断）。 */
    public static final int MAX_MARKS = 24;
}
