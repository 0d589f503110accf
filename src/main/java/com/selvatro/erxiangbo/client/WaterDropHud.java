/*
 * Draws the client-side piloting HUD for the water drop and turns key input into drive, probe and
 * exit packets. tickInput runs per client tick: it drains the two pilot keys, samples the drop's
 * speed and sends a drive packet unless a cruise lock or an open screen holds it back. onRenderGui
 * runs after the vanilla GUI each frame and either draws the link overlay or, while piloting,
 * refreshes scan data, turns changes in the entity's counters into queued popups, and draws the
 * frame, world marks, status card, right-hand panels, console, popups and banners in that order.
 * Static fields carry state across ticks and frames: last-seen counters, the popup queue, the
 * cruise lock, face and entrance animation ticks, and a per-level cache of head entities.
 * onControlEnter resets the counter baselines to -1, so the next frame only takes a snapshot
 * instead of announcing old counts.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * 水滴驾驶视点 HUD（客户端 Forge 事件）。
 * 左上 智子状态面板、右侧 轨迹/雷达/剖面、底部 控制台、顶部 弹窗与横幅。
 */
@Mod.EventBusSubscriber(modid = "erxiangbo", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WaterDropHud {

    /** 驾驶专用按键（PilotKeyContext 限定上下文）；动作用 consumeClick 取按下事件。 */
    private static final String CAT = "key.categories.erxiangbo";
    /**
     * Default X; read only through consumeClick in tickInput, where it cancels linking or ends
     * piloting.
     */
    public static final KeyMapping KEY_EXIT = new KeyMapping("key.erxiangbo.wd_exit",
            PilotKeyContext.INSTANCE, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X, CAT);
    /**
     * Default Z; opens the console screen while piloting and is dropped during linking.
     */
    public static final KeyMapping KEY_CONSOLE = new KeyMapping("key.erxiangbo.wd_console",
            PilotKeyContext.INSTANCE, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z, CAT);

    public static void registerKeys(RegisterKeyMappingsEvent e) { e.register(KEY_EXIT); e.register(KEY_CONSOLE); }

    // ===== 冷蓝科幻配色（已应用透明度）=====
    private static final int CY       = 0xFF4FE3FF;
    private static final int CY_SOFT  = 0xB04FE3FF;   // CY 约 70% 透明度
    private static final int TXT      = 0xFFDCEEF8;
    private static final int TXT_DIM  = 0xFF7FA6BC;
    private static final int OK       = 0xFF54F0A0;
    private static final int WARN     = 0xFFFF6A4A;
    private static final int GOLD     = 0xFFFFC24A;
    private static final int MARK     = 0xFF4FE3FF;
    /**
     * Hostile marks use this tint; the lead tour target overrides both it and MARK with WARN.
     */
    private static final int MARK_HOSTILE = 0xFFFF7A6A;
    /**
     * Translucent band for alternating rows in the status card and the target list.
     */
    private static final int BG_ROW   = 0x55103046;

    private WaterDropHud() {}

    // ===== 导航辅助状态 =====
    private static double speedGps = 0;
    /**
     * Previous position of the piloted drop for updateSpeed; while hasLast is false the next call
     * only records a baseline.
     */
    private static double lastPX, lastPZ, lastPY; private static boolean hasLast = false;
    /** 弹窗队列：{文本, 触发tick, 计数, 标题, 颜色, 实体类型}（多条堆叠，防止连杀覆盖）。 */
    private static final List<KillPop> POPUPS = new ArrayList<>();
    /** 击杀弹窗里显示的目标名。 */
    private static final String KILL_NAME = "虫子";
    /**
     * -1 is a sentinel: the first updatePopups after a reset records the kill count without a
     * popup.
     */
    private static int lastKills = -1;
    /**
     * Set by the first kill popup and not cleared by onControlEnter, so the kill log line is
     * written once.
     */
    private static boolean killPopLogged = false;

    /**
     * One queued popup: title and text on the left, total drawn as ×N only when above 0, at is the
     * game tick it was added, and an empty mobType means no head is drawn.
     */
    private static final class KillPop {
        final String text; final int at; final int total; final String title; final int col;
        final String mobType;   // 实体 type id（用于在弹窗里画实体头像）
        /** 默认弹窗（击杀）标题与颜色。 */
        KillPop(String text, int at, int total) { this(text, at, total, "✖ 目标清除", WARN); }
        /**
         * The empty mob type makes headFor return null, so the bar is drawn 14 high without a head
         * box.
         */
        KillPop(String text, int at, int total, String title, int col) { this(text, at, total, title, col, ""); }
        KillPop(String text, int at, int total, String title, int col, String mobType) {
            this.text = text; this.at = at; this.total = total; this.title = title; this.col = col; this.mobType = mobType;
        }
    }

    /** 输入：Z→控制台；X→退出驾驶（链路建立中则取消链路）；其余时间按推进键发驾驶包。 */
    public static void tickInput() {
        // Both keys are drained before any early return, so clicks made while linking or not
        // piloting never fire on a later tick; each flag is true if at least one click was queued.
        Minecraft mc = Minecraft.m_91087_();
        // 用 consumeClick 取本 tick 内的按下事件
        boolean wantExit = false, wantConsole = false;
        while (KEY_EXIT.m_90859_()) wantExit = true;
        while (KEY_CONSOLE.m_90859_()) wantConsole = true;
        // LINKING 只放 X 取消链路；PILOTING 放全部
        if (WaterDropClientHooks.isLinking()) {
            // While linking only X is acted on; a Z press drained above is discarded.
            if (wantExit) WaterDropClientHooks.cancelLinking();
            return;
        }
        // Not piloting: nothing is sent and the speed estimate is left untouched.
        if (!WaterDropClientHooks.isPiloting()) return;
        // Speed is sampled before the console and screen branches return, so the status card's
        // speed keeps updating while a screen is open.
        if (WaterDropClientHooks.piloted() != null) updateSpeed(WaterDropClientHooks.piloted());
        // Opening the console ends this tick's handling, so an X press in the same tick is not
        // acted on.
        if (wantConsole) { mc.m_91152_(new WaterDropConsoleScreen()); return; }
        if (wantExit) {                          // 无论控制台是否打开，X 永远能退出
            // The end packet goes out before local state is cleared.
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.EndPilotPacket());
            WaterDropClientHooks.stopPiloting(); return;
        }
        // With a screen open thrust is always false, so only the view direction is forwarded.
        if (mc.f_91080_ != null) {               // 有界面开着：只发朝向，不推进
            // The lock is not counted down here; it only runs down on ticks with no screen open.
            if (cruiseLock > 0) return;
            if (mc.f_91074_ != null)
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.DrivePacket(
                        mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(), false));
            return;
        }
        // 按住推进键即沿视线方向飞行
        if (mc.f_91074_ == null) return;
        // Thrust follows the held state of the mapped key each tick, not a click.
        boolean thrust = mc.f_91066_.f_92096_.m_90857_();
        // Example: lockCruise(40) with no key held gives 40 silent ticks, then packets with thrust
        // false resume on tick 41; holding thrust on tick 5 clears the lock and sends thrust true
        // at once.
        if (cruiseLock > 0) {
            cruiseLock--;
            if (!thrust) return;                 // 巡航锁内：不发 false 覆盖实体状态
            cruiseLock = 0;                      // 推进键接管：解锁
        }
        // The player's yaw and pitch go with every packet, so the drop is steered along the view
        // direction.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.DrivePacket(
                mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(), thrust));
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered e) {
        // Only acts while piloting; otherwise the attack goes through as normal.
        if (!WaterDropClientHooks.isPiloting()) return;
        // 驾驶中：吞 attack，不破坏方块。右键不拦。
        if (e.isAttack()) { e.setCanceled(true); e.setSwingHand(false); }
    }

    /** 设巡航锁：锁内未按推进键时不发驾驶包，保持当前飞行。 */
    public static void lockCruise(int ticks) { cruiseLock = ticks; }
    /** 巡航锁剩余 tick。 */
    private static int cruiseLock = 0;

    /**
     * Drawing order sets the layering: frame and world marks first, then the scaled panels, the
     * console, popups and banners last on top.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics gg = e.getGuiGraphics();
        // ====== 链路构建中：全屏遮罩 ======
        if (WaterDropClientHooks.isLinking()) { drawLink(gg, mc); return; }
        // Leaving piloting clears the edge flag so the next entry replays the face entrance.
        if (!WaterDropClientHooks.isPiloting()) { wasPiloting = false; return; }
        if (mc.f_91073_ == null) return;
        // 每次（重新）进入智子视点：头像入场动画重播
        if (!wasPiloting) { wasPiloting = true; sophonAt = -1; }
        WaterDropEntity d = WaterDropClientHooks.piloted();
        // Scaled GUI width and height, not raw window pixels.
        int w = e.getWindow().m_85445_(), h = e.getWindow().m_85446_();
        // No bound drop: only the hint is shown; scan, trail and popup state are not updated.
        if (d == null) { gg.m_280137_(mc.f_91062_, "§c还没绑定水滴 —— 拿控制器右键召一枚（X 退出）", w / 2, 20, 0xFFFFFF); return; }

        // ===== 逐帧刷新 =====
        int gt = (int) mc.f_91073_.m_46467_();
        // frameTime adds the partial tick so spike motion is smooth between game ticks; the other
        // animations step per whole tick through gt.
        frameTime = gt + e.getPartialTick();
        // The found, tour and path lists read by the drawing code below come from WaterDropScan
        // after this refresh and prune.
        WaterDropScan.tick(mc, mc.f_91073_, d.m_20182_(), gt, d.isHunting());
        WaterDropScan.prune();
        // Popups are derived from counter changes every frame, before drawPopups reads the queue.
        updatePopups(d, gt);
        boolean showing = WaterDropScan.showing();

        // ===== 导航框 + 生物标记/路径 =====
        drawFrame(gg, mc, w, h);
        // Marks and path share one onceFade value, so they fade out together.
        if (showing) { drawMarks(gg, mc, d, w, h, WaterDropScan.onceFade(gt)); drawPath(gg, d, mc, WaterDropScan.onceFade(gt)); }
        // ===== 左上：智子·水滴控制台（0.8 倍）=====
        drawStatus(gg, d, mc, w, h);
        // ===== 右侧：目标清单（扫描显示时）+ 轨迹 + 雷达 + 剖面，整体 0.8 倍缩放 =====
        // 缩放后按 1/0.8 换算画幅。
        gg.m_280168_().m_85836_(); gg.m_280168_().m_85841_(HUD_SHRINK, HUD_SHRINK, 1f);
        // Logical size in the 0.8-scaled space: a 480×270 screen becomes 600×338, so panels placed
        // against lw land at the real right edge.
        int lw = Math.round(w / HUD_SHRINK), lh = Math.round(h / HUD_SHRINK);
        // top starts 6 from the edge and moves below the target list when it is shown.
        int top = 6;
        if (showing) {
            drawTargetList(gg, mc, d, lw, lh); top += listHeight() + GAP;
        }
        // 按可用高度缩放面板：显示扫描时三块，否则只有轨迹
        int avail = lh - CONSOLE_RESERVE - top;
        // chrome is taken off avail and ideal is the inner height wanted at full size: 230 for
        // three panels, or one RADAR_INNER for the trail alone.
        int chrome = showing ? 45 : 15;
        double ideal = showing ? 230 : RADAR_INNER;
        // Worked case with lh 338 and four tour entries: top = 6 + 73 = 79, avail = 338 − 79 − 79
        // = 180, f = (180 − 45) / 230 ≈ 0.587. Without scanning f reaches 1 once avail is at least
        // 107, and f never goes below F_MIN 0.3.
        double f = Math.min(1.0, Math.max(F_MIN, (avail - chrome) / ideal));
        // In the worked case innerT = round(92 × 0.587) = 54.
        int innerT = (int) Math.round(RADAR_INNER * f);
        // The profile gets a floor of PROFILE_MIN_INNER = 28 before scaling. In the worked
        // case round(46 × 0.587) = 27 is raised to 28.
        int innerP = Math.max(PROFILE_MIN_INNER, (int) Math.round(PROFILE_INNER_MAX * f));   // 最小保底高度
        // 剖面高度受控制台顶限制：profTop 只由上方面板定，innerP=min(期望, 剩余)，与控制台留 3 格空隙。
        int profTop = top + (HEAD + innerT + GAP) * 2;
        // In the worked case profTop = 79 + 2 × (15 + 54) = 217, and consoleTop = 338 − 72 = 266.
        int consoleTop = lh - (int) Math.ceil(71.25);                    // 控制台顶
        // Room left there is 266 − 3 − 217 − 15 = 31, so innerP keeps 28; the profile only shrinks
        // when less than its wanted height remains.
        innerP = Math.min(innerP, consoleTop - 3 - profTop - HEAD);        // 不与控制台重叠
        // This floor of 10 wins over the console gap when the screen is very short.
        innerP = Math.max(10, innerP);                                    // 绝对地板（惟有挤不下才可忽略）

        // Right-aligned with a 6-pixel margin in scaled space, matching drawTargetList's x.
        int rx = lw - PANEL_W - 6, y = top;
        // A trail point is pushed once per rendered frame with game time and entity id, only when
        // the drop has a level.
        if (d.m_9236_() != null) WaterDropTrail.push(d.m_20182_(), d.m_9236_().m_46467_(), d.m_19879_(), d.m_9236_());
        drawTrailMap(gg, mc, d, rx, y, innerT);                // ① 轨迹
        // Each panel occupies HEAD + inner pixels; GAP is 0 so panels touch.
        y += HEAD + innerT + GAP;
        if (showing) {                                          // 扫描显示时追加雷达与剖面
            drawRadar(gg, mc, d, rx, y, innerT);               // ② 雷达
            y += HEAD + innerT + GAP;
            drawProfile(gg, mc, d, rx, y, innerP);             // ③ 剖面
        }
        // Pops the 0.8 scale pushed before the target list, so the console, popups and banners
        // draw at full scale.
        gg.m_280168_().m_85849_();
        // ===== 底部控制台（控制台界面打开时由界面自己画）=====
        if (!(mc.f_91080_ instanceof WaterDropConsoleScreen))
            WaterDropConsolePanel.draw(gg, mc, w, h, false, -1, -1, frameTime);
        // ===== 弹窗（多条自上而下堆叠）=====
        drawPopups(gg, mc, w, gt);

        // ===== 清理中横幅 =====
        if (d.isHunting()) {
            // The § codes colour the separator dark grey and the range name light grey.
            String tail = "  待清理 " + WaterDropScan.huntLeft(d) + " 只   §8·§7 " + d.getCleanRangeName();
            String how = d.isHuntOnce() ? "单次" : "持续";
            banner(gg, mc, w / 2, 7, "◤ 自动清理中 · " + how + " ◢"
                    + tail + "   §7|§c ◉ 视角锁定", WARN);
        }
        // ===== 水滴实体已从客户端移除（区块未加载）→ 提示正在自动接上 =====
        if (d.m_213877_()) {
            banner(gg, mc, w / 2, h / 2 - 40, "水滴暂时不在视野里（区块还没加载）—— 正在自动接上", GOLD);
        }
    }

    /** 进驾驶重置所有 last 计数：防止跨会话把旧计数当成新事件。 */
    public static void onControlEnter() { lastKills = -1; lastProbe = -1; lastCivDone = -1; }
    /** 计数变化 → 弹出对应提示（击杀 / 文明探测 / 文明清理 / 清理范围）。 */
    private static void updatePopups(WaterDropEntity d, int gt) {
        // lastKills 用 -1 哨兵：重置后首帧只快照，不弹窗
        int now = d.killCount();
        // After a reset the first frame only records the count, so a kill between the reset and
        // this frame is not announced.
        if (lastKills < 0) { lastKills = now; return; }
        // Several kills within one frame still give one popup, with the new total as ×N.
        if (now > lastKills) {
            addPop(gt, KILL_NAME, "✖ 目标清除", WARN, now, d.lastKillType());
            lastKills = now;
            if (!killPopLogged) {
                killPopLogged = true;
                ErXiangBo.LOGGER.info("[二向箔] 击杀弹窗触发：{}（{}）×{}", KILL_NAME, d.lastKillType(), now);
            }
        }
        // 探测次数变化：civs 增 → 提示新文明；否则 → 提示没有新的
        int tries = d.probeTries();
        // First sight records both the try count and the current civ count as the baseline.
        if (lastProbe < 0) { lastProbe = tries; lastCivs = d.civs().size(); }
        else if (tries != lastProbe) {
            int n = d.civs().size();
            if (n > lastCivs) {
                // The newest village is taken as the last list element; the popup shows the
                // coordinate labelled Y first, then the other two.
                BlockPos last = d.civs().get(n - 1);
                addPop(gt, "村庄 #" + n + "  §7Y " + last.m_123342_() + "  " + last.m_123341_() + ", " + last.m_123343_(),
                        "✦ 探测到文明", OK, 0);
            } else {
                addPop(gt, "2048 格内没有新的了", "✦ 文明探测", TXT_DIM, 0);
            }
            // Both baselines move together so the next probe compares against this one.
            lastProbe = tries; lastCivs = n;
        }
        // 文明清理完成通知：civsDoneLast 增加时弹出
        int civLast = d.civsDoneLast();
        // Same -1 sentinel: the first frame only records civsDoneLast.
        if (lastCivDone < 0) lastCivDone = civLast;
        else if (civLast > lastCivDone) {
            // Only an increase is announced; a decrease leaves the old baseline in place.
            lastCivDone = civLast;
            addPop(gt, "文明 #" + civLast + " 已清理完成", "✔ 文明清理", OK, 0);
        }
        // 清理范围变化通知（首次只记录）
        String crName = d.getCleanRangeName();
        // lastCleanRange is not reset by onControlEnter, so only the first name ever seen is
        // silent and re-entering with a changed range pops once.
        if (!crName.equals(lastCleanRange)) {
            if (!lastCleanRange.isEmpty())
                addPop(gt, "清理范围 · " + crName, "Y 清理范围", OK, 0);
            lastCleanRange = crName;
        }
        // Expiry runs after new popups are added; an entry goes once more than LIFE = 50 ticks
        // have passed since it was added.
        POPUPS.removeIf(p -> gt - p.at > LIFE);
    }
    /** 上次看到的计数——发生变化才弹通知。 */
    private static int lastProbe = -1, lastCivs = 0;
    private static int lastCivDone = -1;
    /**
     * Empty means no range seen yet; unlike the int baselines it survives onControlEnter.
     */
    private static String lastCleanRange = "";

    /** 弹窗头像画幅与头像框宽（像素）。 */
    private static final int HEAD_PX = 15;
    /**
     * Head box is the 15-pixel avatar plus 7 pixels of padding, 22 in all.
     */
    private static final int HEAD_BOX = HEAD_PX + 7;
    private static void addPop(int gt, String text, String title, int col, int count) { addPop(gt, text, title, col, count, ""); }
    /**
     * The queue holds at most four entries, dropping the oldest; insertion order is age order,
     * which drawPopups relies on to stack newest first.
     */
    private static void addPop(int gt, String text, String title, int col, int count, String mobType) {
        POPUPS.add(new KillPop(text, gt, count, title, col, mobType));
        if (POPUPS.size() > 4) POPUPS.remove(0);      // 堆叠过多时只留最新几条
    }
    private static final int LIFE = 50;               // 弹窗留存 tick（2.5 秒）
    private static void drawPopups(GuiGraphics gg, Minecraft mc, int w, int gt) {
        int y = 26;                                   // 顶部横幅下方
        for (int i = POPUPS.size() - 1; i >= 0; i--) {  // 最新在最上面
            KillPop p = POPUPS.get(i); int age = gt - p.at;
            float life = age / (float) LIFE;
            float appear = Mth.m_14036_(age / 4f, 0f, 1f);      // 头 4 tick 展开
            float fade = life > 0.7f ? (1f - (life - 0.7f) / 0.3f) : 1f;     // 末 30% 淡出
            // Worked: age 40 gives life 0.8, fade 1 − 0.1 / 0.3 ≈ 0.667 and a = 170; popups with
            // alpha 4 or less are skipped without taking vertical space.
            int a = (int) (Mth.m_14036_(fade, 0f, 1f) * 255); if (a <= 4) continue;
            // Before the bar is fully open box is 0, so it grows without the head box and widens
            // by HEAD_BOX once the head appears.
            LivingEntity head = (appear >= 1f) ? headFor(mc, p.mobType) : null;  // 头像仅展开完成后挂
            int box = head != null ? HEAD_BOX : 0;
            // Bar height is 20 with a head and 14 without.
            int bh = head != null ? HEAD_PX + 5 : 14;
            // 条宽随 appear 展开
            String text = p.title + "   " + p.text;
            String cnt = p.total > 0 ? "×" + p.total : "";
            // Total width is both strings plus 26 pixels of padding plus the head box.
            int tw = mc.f_91062_.m_92895_(text) + mc.f_91062_.m_92895_(cnt) + 26 + box;
            // Example: tw 200 at age 2 gives appear 0.5 and bw 100; bars under 8 pixels are
            // skipped.
            int bw = (int) (tw * appear);
            if (bw < 8) continue;
            int cx = w / 2;
            int x1 = cx - bw / 2, x2 = cx + bw / 2;
            int y1 = y - 3, y2 = y1 + bh;
            // Every layer keeps its RGB and only varies the alpha byte; the backing plate uses 70%
            // of a.
            gg.m_280509_(x1, y1, x2, y2, ((int) (0.7f * a) << 24) | 0x05090F);   // 底板
            gg.m_280509_(x1, y1, x2, y1 + 1, (a << 24) | (p.col & 0xFFFFFF));     // 顶
            gg.m_280509_(x1, y1, x1 + 1, y2, (a << 24) | (p.col & 0xFFFFFF));    // 左
            gg.m_280509_(x2 - 1, y1, x2, y2, (a << 24) | (p.col & 0xFFFFFF));    // 右
            gg.m_280509_(x1, y2 - 1, x2, y2, (a << 24) | (p.col & 0xFFFFFF));    // 底
            if (appear >= 1f) {
                // With a head the bar is 20 high, so text sits (20 − 14) / 2 = 3 pixels lower.
                int ty = y + (bh - 14) / 2;                              // 文字垂直居中
                gg.m_280056_(mc.f_91062_, "§f" + text, x1 + 8 + box, ty, (a << 24) | 0xFFFFFF, true);   // 标题 + 文本（左）
                if (!cnt.isEmpty())
                    gg.m_280056_(mc.f_91062_, "§c" + cnt, x2 - 8 - mc.f_91062_.m_92895_(cnt), ty, (a << 24) | 0xFFFFFF, true); // 计数（右）
                // Head is centred in its box with its feet 3 pixels above the bar bottom.
                if (head != null) drawHead(gg, mc, head, x1 + box / 2 + 1, y2 - 3);  // 头像（左），按 AABB 自适应
            }
            // Next popup starts 2 pixels below this bar.
            y += bh + 2;
        }
    }
    /** 弹窗左侧头像：按 AABB 自适应尺寸，保底可见。 */
    private static void drawHead(GuiGraphics gg, Minecraft mc, LivingEntity head, int cx, int footY) {
        // Height and width are floored at 0.6; size fits the smaller of HEAD_PX / height and 20 /
        // width, clamped to 3..18. Example: height 1.95 and width 0.6 give min(7.69, 33.3), cast
        // to 7.
        float h = Math.max(0.6f, head.m_20206_()), bw = Math.max(0.6f, head.m_20205_());
        int size = (int) Mth.m_14036_(Math.min(HEAD_PX / h, 20f / bw), 3f, 18f);
        try {
            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    gg, cx, footY, size, HEAD_PX, 0f, head);
        } catch (Throwable ignored) { /* 弹窗头像不影响消息流 */ }
    }

    // ============================================================
    //  弹窗 · 实体头像
    // ============================================================
    /** 每实体 type → 当前 Level 新建的实例缓存；换世界（Level 不同）时清空。 */
    private static final Map<String, LivingEntity> HEADS = new HashMap<>();
    /** 缓存绑定的 Level（换世界时清空的判据）。 */
    private static ClientLevel headsLevel = null;

    /** 智子表情贴图尺寸 256×256。 */
    private static final int FACE_TEX = 256;

    /** 表情切换后故障闪烁的时长（tick）。 */
    private static final int FACE_GLITCH = 4;

    /**
     * 按 type id 拿缓存实体；没有就 {@code type.create} 出来（不加入世界，只用于渲染）。
     * 类型不存在或非生物 → 返回 null，弹窗不画头像。
     */
    private static LivingEntity headFor(Minecraft mc, String typeName) {
        // Empty type or no level: no head is drawn.
        if (typeName == null || typeName.isEmpty() || mc.f_91073_ == null) return null;
        // Identity check against the current level; a new level object clears the cache so no
        // entity tied to the old level is rendered.
        if (headsLevel != mc.f_91073_) {
            // 换世界：丢弃旧实例
            HEADS.clear();
            headsLevel = mc.f_91073_;
        }
        LivingEntity cached = HEADS.get(typeName);
        // A hit returns the same instance every time, so every popup of one type shares it.
        if (cached != null) return cached;
        try {
            // A malformed id throws on parsing and ends in the catch below, returning null.
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeName));
            if (type == null) return null;
            Entity e = type.m_20615_(mc.f_91073_);
            // Non-living results are not cached, so creating them repeats on each lookup.
            if (!(e instanceof LivingEntity le)) return null;
            // 防缓存膨胀：超过 24 种即清空
            if (HEADS.size() > 24) HEADS.clear();
            HEADS.put(typeName, le);
            return le;
        } catch (Throwable t) { return null; }
    }

    // ============================================================
    //  生物标记 · 框 + 序号 + 距离 + 血条（镜头可见才画）
    // ============================================================
    private static void drawMarks(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int w, int h, float fade) {
        // found decides which entities are marked; tour supplies order numbers and its first entry
        // is the lead drawn in WARN.
        List<LivingEntity> list = WaterDropScan.found();
        List<LivingEntity> tour = WaterDropScan.tour();
        LivingEntity lead = tour.isEmpty() ? null : tour.get(0);
        for (LivingEntity en : list) {
            // Null or dead entries are skipped, as in the radar, profile and nearest code.
            if (en == null || !en.m_6084_()) continue;
            double[] box = screenBox(en, w, h);      // {x1,y1,x2,y2}，null=不可见
            if (box == null) continue;
            double cx = (box[0] + box[2]) / 2, cy = (box[1] + box[3]) / 2;
            boolean hostile = en instanceof Monster;
            boolean isLead = en == lead;
            int col = isLead ? WARN : (hostile ? MARK_HOSTILE : MARK);
            // fade is applied only to the corner frame; the number, distance and health bar use
            // fixed colours.
            int a = (int) (255 * fade);
            // 折角框
            TechUi.rectCorners(gg, box[0], box[1], box[2], box[3], (a << 24) | (col & 0xFFFFFF));
            // 巡游序号 + 距离 + 血条
            int idx = tour.indexOf(en);
            // Numbers are 1-based at the box's top-right; entities not in the tour get none.
            if (idx >= 0) gg.m_280056_(mc.f_91062_, "§b" + (idx + 1), (int) box[2] + 3, (int) box[1] - 9, 0xFFFFFF, true);
            // The squared distance to the drop is square-rooted and rounded to whole metres.
            String dist = String.format("%.0fm", Math.sqrt(en.m_20280_(d)));
            gg.m_280056_(mc.f_91062_, dist, (int) cx, (int) box[3] + 3, col, true);
            // Max health is floored at 1 so the ratio never divides by zero; above 0.5 is green,
            // above 0.2 gold, else WARN, e.g. 6 / 20 = 0.3 gives gold.
            float hp = Mth.m_14036_(en.m_21223_() / Math.max(1f, en.m_21233_()), 0f, 1f);
            // The bar follows the box width with at least 14 pixels and sits 13 below the box.
            int bw = (int) Math.max(14, box[2] - box[0]); int by = (int) box[3] + 13;
            gg.m_280509_((int) cx - bw / 2, by, (int) cx + bw / 2, by + 2, 0xB0000000);
            gg.m_280509_((int) cx - bw / 2, by, (int) cx - bw / 2 + (int) (bw * hp), by + 2,
                    hp > 0.5f ? OK : (hp > 0.2f ? GOLD : WARN));
        }
    }

    /**
     * 实体包围盒投影到屏幕的框（半宽/半高夹在 7..46 px）；不足两个角点在前方或中心远出屏幕 → null。
     */
    private static double[] screenBox(LivingEntity en, int w, int h) {
        AABB bb = en.m_20191_();
        // Opposite extremes so the first in-front corner sets both bounds.
        double minX = 1e9, minY = 1e9, maxX = -1e9, maxY = -1e9; int n = 0;
        // Bits 0, 1 and 2 of i choose min or max for x, y and z, covering all eight corners.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? bb.f_82288_ : bb.f_82291_, y = (i & 2) == 0 ? bb.f_82289_ : bb.f_82292_,
                   z = (i & 4) == 0 ? bb.f_82290_ : bb.f_82293_;
            ScreenProjection.Hit hit = ScreenProjection.project(new Vec3(x, y, z));
            if (hit.inFront()) {
                n++; minX = Math.min(minX, hit.x); maxX = Math.max(maxX, hit.x);
                minY = Math.min(minY, hit.y); maxY = Math.max(maxY, hit.y);
            }
        }
        // Fewer than two corners in front of the camera: no mark.
        if (n < 2) return null;
        double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
        // Half extents are clamped to 7..46, so a far mob still gets a 14-pixel box and a huge one
        // at most 92.
        double hw = Mth.m_14008_((maxX - minX) / 2, 7, 46), hh = Mth.m_14008_((maxY - minY) / 2, 7, 46);
        // The centre may sit up to 40 pixels off-screen, so partly visible mobs keep their marker.
        if (cx < -40 || cx > w + 40 || cy < -40 || cy > h + 40) return null;
        return new double[]{ cx - hw, cy - hh, cx + hw, cy + hh };
    }

    private static void drawPath(GuiGraphics gg, WaterDropEntity d, Minecraft mc, float fade) {
        List<Vec3> path = WaterDropScan.path();
        // Path point 0 is never projected; the first leg starts at the drop's current position
        // instead.
        if (path.size() < 2) return;
        // phase cycles 0→1 every 20 game ticks.
        double phase = (mc.f_91073_.m_46467_() % 20) / 20.0;   // 流动相位——往目标淌
        Vec3 from = d.m_20182_();
        for (int i = 1; i < path.size(); i++) {
            ScreenProjection.Hit a = ScreenProjection.project(from), b = ScreenProjection.project(path.get(i));
            // from advances before the visibility test, so a hidden leg does not shift the next
            // leg's start.
            from = path.get(i);
            // Both ends must be in front of the camera; a leg crossing behind it is skipped whole.
            if (a.inFront() && b.inFront()) dotted(gg, a.x, a.y, b.x, b.y, i == 1 ? 0xFF4FE3FF : 0xB04FE3FF, phase, fade);
        }
    }

    /** 流动点阵：沿线取样、相位推进——段越长点越多。 */
    private static void dotted(GuiGraphics gg, double x1, double y1, double x2, double y2, int col, double phase, float fade) {
        double dx = x2 - x1, dy = y2 - y1, len = Math.sqrt(dx * dx + dy * dy);
        // Legs shorter than one pixel draw nothing.
        if (len < 1) return;
        // One sample per 6 pixels, capped at 200, and every third sample is drawn; a 120-pixel leg
        // gives 20 steps and dots at 0, 3, …, 18, seven dots.
        int steps = (int) Math.min(200, len / 6);
        if (steps <= 0) return;
        // Alpha is fade × 210; only the RGB part of col is kept.
        int a = (int) (Mth.m_14036_(fade, 0f, 1f) * 210);   // 淡出跟随
        int c = (a << 24) | (col & 0xFFFFFF);
        for (int s = 0; s < steps; s += 3) { // 隔 3 画 1
            // phase × 3 shifts every dot by up to one dot spacing, so the pattern loops each
            // second; t beyond 1 wraps to the start of the leg.
            double t = (s + phase * 3) / steps; if (t > 1) t -= 1;   // 相位推进→整条线"滚动"
            int px = (int) (x1 + dx * t), py = (int) (y1 + dy * t);
            gg.m_280509_(px, py, px + 2, py + 2, c);
        }
    }

    // ============================================================
    //  智子状态面板
    // ============================================================
    /** 智子表情：各对应一张贴图 textures/gui/sophon/face_NN.png。 */
    private enum Face {
        HOLD(1),        // 引擎刚停下的片刻
        IDLE(2),        // 待机
        FLY(3),         // 引擎开着
        SCAN(4),        // 扫描显示中
        HUNT(5),        // 清理中
        CIVIL(6),       // 文明巡航中
        PROBE(7);       // 文明探测后短时显示
        /**
         * idx selects the texture file; tex is built once per constant.
         */
        final int idx; final ResourceLocation tex;
        Face(int idx) {
            this.idx = idx;
            // Two-digit zero padding: 7 becomes face_07.
            String num = idx < 10 ? "0" + idx : Integer.toString(idx);
            tex = new ResourceLocation("erxiangbo", "textures/gui/sophon/face_" + num + ".png");
        }
    }
    private static Face curFace = Face.IDLE;    // 当前表情
    private static long faceAt = -1000;         // curFace 最后一次变化的 tick（驱动切换闪烁）
    /** 探测表情时长（tick），由 probeCivil 触发。 */
    private static final int PROBE_FACE_TICKS = 60;
    /**
     * Far in the past so PROBE is not chosen before the first probe.
     */
    private static long probeAt = -9999;
    private static final int STOP_FACE_TICKS = 40;           // 引擎停下后维持 HOLD 的 tick 数
    /**
     * Far in the past so HOLD is not shown before the first engine stop.
     */
    private static long stopFaceAt = -9999;
    private static boolean lastEngine = false;               // 检测引擎从开→停 转换
    private static final float HUD_SHRINK = 0.8f;   // HUD 缩放（左上状态 + 右侧面板 统一）
    private static final int SOPH_W = 83, SOPH_H = 83;       // = PANEL_W(104) - 21
    private static final int PANEL_W = 104, STAT_ROWS = 14, STAT_ROW_STEP = 9, PANEL_H = 240;   // 板高 PANEL_H 为最小值
    /** 智子窗口入场动画各阶段时长（tick）。 */
    private static final int SOPHON_SLIDE = 12;    // 滑入时长
    private static final int SOPHON_GLITCH = 8;    // 信号噪声阶段
    private static final int SOPHON_SOLVE  = 16;   // 解析阶段
    private static final int SOPHON_REVEAL = 24;   // 噪声 + 解析结束的时刻，此后显示完整表情
    /**
     * Pool for garbage text, indexed by rnd modulo its length.
     */
    private static final String GLITCH_CHARS = "0123456789ABCDEF#%&*@$<>/|+=?";

    /** 按水滴状态选表情（优先级：清理 > 文明巡航 > 探测 > 扫描 > 飞行 > 刚停下 > 待机）。 */
    private static Face faceOf(WaterDropEntity d, long gt) {
        if (d == null) return Face.IDLE;
        boolean eng = d.isEngineOn();
        // The stop edge is recorded before the priority checks, so it is noticed even while a
        // higher face shows; faceOf only runs while the face window is drawn.
        if (lastEngine && !eng) stopFaceAt = gt;
        lastEngine = eng;
        if (d.isHunting()) return Face.HUNT;
        if (d.isCivilCruising()) return Face.CIVIL;
        // PROBE holds while at most 60 ticks have passed since probeCivil.
        if (gt - probeAt <= PROBE_FACE_TICKS) return Face.PROBE;
        if (WaterDropScan.showing()) return Face.SCAN;
        if (eng) return Face.FLY;
        if (gt - stopFaceAt <= STOP_FACE_TICKS) return Face.HOLD;
        return Face.IDLE;
    }

    private static long sophonAt = -1;              // 入场起点 tick；<0 = 未开始
    private static boolean wasPiloting = false;     // 离线→在线 边沿检测（每次重新进入都重播）
    /** 智子人形窗口是否显示（默认收起，随 prefs 持久化）。 */
    private static boolean sophonHumanShown = false;
    /** 切换智子人形窗口显示并保存 prefs。 */
    public static void toggleSophonHuman() { setHumanShown(!sophonHumanShown); WaterDropClientPrefs.save(); }
    /** 显式定值（{@link WaterDropClientPrefs} 启动回填）；打开时重播入场动画。 */
    public static void setHumanShown(boolean v) { if (sophonHumanShown != v) { sophonHumanShown = v; if (sophonHumanShown) sophonAt = -1; } }
    /** 智子人形窗口当前是否显示。 */
    public static boolean humanShown() { return sophonHumanShown; }
    /** 发送文明探测请求，并短暂显示探测表情。 */
    public static void probeCivil() {
        // The request is sent even with no level; the local popup and the probe face need a game
        // time and only happen when a level exists.
        Minecraft mc = Minecraft.m_91087_();
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ProbeCivilPacket());
        if (mc.f_91073_ != null) {
            long gt = mc.f_91073_.m_46467_();
            // Count 0, so no ×N; the result popup comes later from updatePopups once probeTries
            // changes.
            addPop((int) gt, "探测中…", "文明探测", OK, 0);
            probeAt = gt;
        }
    }

    /** 入场后经过的 tick（首次调用时设定起点）。 */
    private static long sophonAge(long gt) { if (sophonAt < 0) sophonAt = gt; long a = gt - sophonAt; return a < 0 ? 0 : a; }

    /** Reveal 0→1：ease-out cubic。 */
    private static float sophonReveal(long gt) { float t = sophonAge(gt) / (float) SOPHON_SLIDE; if (t < 0) t = 0; if (t > 1) t = 1; float u = 1f - t; return 1f - u * u * u; }

    private static void drawStatus(GuiGraphics gg, WaterDropEntity d, Minecraft mc, int w, int h) {
        // Pushed and popped around the whole card so the scale does not leak into later drawing;
        // px 6 lands about 4.8 screen pixels in.
        gg.m_280168_().m_85836_(); gg.m_280168_().m_85841_(HUD_SHRINK, HUD_SHRINK, 1f);
        int px = 6, py = 6, pw = PANEL_W;
        // 板高：PANEL_H 为最小值，行数多时长高
        int ph = Math.max(PANEL_H, 15 + STAT_ROWS * STAT_ROW_STEP + 8);
        TechUi.panel(gg, mc, px, py, pw, ph, "智子 · 水滴控制台");
        // 镜框：智子表情窗口 / 收起时的占位
        final int cw = SOPH_W, ch = SOPH_H;
        // The face window sits 10 right and 18 down inside the card, below its title.
        int cx2 = px + 10, cy2 = py + 18;
        long gt = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        if (sophonHumanShown) {
            drawSophonWindow(gg, mc, d, cx2, cy2, cw, ch, gt);
        } else {
            // 人形收起：暗框占位提示
            gg.m_280509_(cx2, cy2, cx2 + cw, cy2 + ch, 0x44103046);
            TechUi.rectCorners(gg, cx2, cy2, cx2 + cw, cy2 + ch, 0x554FE3FF);
            gg.m_280137_(mc.f_91062_, "§8智子", cx2 + cw / 2, cy2 + ch / 2 - 14, TXT_DIM);
            gg.m_280137_(mc.f_91062_, "§8人形已收", cx2 + cw / 2, cy2 + ch / 2 - 2, TXT_DIM);
            gg.m_280137_(mc.f_91062_, "§8面板·人形 唤出", cx2 + cw / 2, cy2 + ch / 2 + 10, TXT_DIM);
        }
        // 状态（按阶段着色）
        String st = switch (d.getPhase()) { case WaterDropEntity.PHASE_HOVER -> "§a悬停"; case WaterDropEntity.PHASE_LAUNCH -> "§e起飞"; case WaterDropEntity.PHASE_CRUISE -> "§c巡航"; case WaterDropEntity.PHASE_STOP -> "§b停住"; default -> "§8--"; };
        if (d.isHunting()) st = "§c清理";          // 清理中覆盖阶段显示
        // 水滴所在方块是否会窒息（被埋住）
        boolean buried = false;
        // Without a level buried stays false.
        ClientLevel lv = mc.f_91073_;
        if (lv != null) { BlockPos in = BlockPos.m_274561_(d.m_20185_(), d.m_20186_(), d.m_20189_());
            buried = lv.m_46749_(in) && lv.m_8055_(in).m_60804_(lv, in); }
        // Rows begin 7 pixels below the face window.
        int y = cy2 + ch + 7;
        // i drives row shading: odd rows get BG_ROW.
        int i = 0;
        // Buried replaces the phase and speed scale text.
        y = statRow(gg, mc, px, y, i++, "状态", buried ? "§c⚠ 埋住" : st + " §7×" + d.getSpeedScale());
        y = statRow(gg, mc, px, y, i++, "速度", String.format("%.0f", speedGps) + " §8格/秒");
        y = statRow(gg, mc, px, y, i++, "坐标", String.format("%.0f %.0f %.0f", d.m_20185_(), d.m_20186_(), d.m_20189_()));
        y = statRow(gg, mc, px, y, i++, "朝向", heading(mc, d));
        y = statRow(gg, mc, px, y, i++, "时间", shortTime(mc));
        y = statRow(gg, mc, px, y, i++, "生物", WaterDropScan.isEnabled() ? WaterDropScan.count() + " §8只" : "§8-");
        y = statRow(gg, mc, px, y, i++, "最近", nearest(d));
        y = statRow(gg, mc, px, y, i++, "文明", d.civsDoneCount() + "§8/§f" + d.civs().size());   // 已清理/已发现
        y = statRow(gg, mc, px, y, i++, "击杀", d.killCount() + " §8只");
        y = statRow(gg, mc, px, y, i++, "遮蔽", WaterDropScan.highlightName());
        y = statRow(gg, mc, px, y, i++, "扫描", WaterDropScan.modeName());
        y = statRow(gg, mc, px, y, i++, "破坏", (d.isBreakMode() ? "§c开" : "§8关") + "§f" + d.getBreakRadiusName());
        y = statRow(gg, mc, px, y, i++, "清理", d.getCleanRangeName());
        y = statRow(gg, mc, px, y, i++, "视角", WaterDropClientHooks.viewName());
        gg.m_280168_().m_85849_();
    }
    /** 状态卡片通用行——隔行淡色条，值右对齐。 */
    private static int statRow(GuiGraphics gg, Minecraft mc, int px, int y, int idx, String label, String value) {
        int dx = px + 7, iw = 90;
        // Band runs from 1 above the text to the next row's top, 3 pixels wider on each side.
        if ((idx & 1) == 1) gg.m_280509_(dx - 3, y - 1, dx + iw + 3, y + STAT_ROW_STEP, BG_ROW);
        gg.m_280056_(mc.f_91062_, "§8" + label, dx, y, TXT_DIM, false);
        // Width is measured with § codes stripped, so the value right-aligns at dx + 90.
        int vw = mc.f_91062_.m_92895_(value.replaceAll("§.", ""));
        gg.m_280056_(mc.f_91062_, "§f" + value, dx + iw - vw, y, TXT, false);
        // Returns the next row's y, one STAT_ROW_STEP lower.
        return y + STAT_ROW_STEP;
    }

    /**
     * Starts at south and steps 45° with yaw, matching the mapping in heading.
     */
    private static final String[] DIR8 = {"南","西南","西","西北","北","东北","东","东南"};
    /** 智子窗口边缘尖刺：步进 / 宽度 / 顶边最大长度（像素）。 */
    private static final int SPIKE_STEP = 3, SPIKE_BAR = 2, SPIKE_TOP_MAX = 4;
    /** 把偏航转成 8 向中文 + 角度。MC yaw: 0=南 90=西 180=北 270=东。 */
    private static String heading(Minecraft mc, WaterDropEntity d) {
        // Player yaw when a player exists, the drop's own yaw otherwise.
        float yaw = mc.f_91074_ != null ? mc.f_91074_.m_146908_() : d.m_146908_();
        // Normalised to 0..360 even for negative yaw: −30 becomes 330.
        yaw = ((yaw % 360) + 360) % 360;
        // Rounded to the nearest 45° sector: 330 / 45 + 0.5 = 7.83 gives index 7, 350 gives 8.28,
        // and 8 % 8 wraps to index 0.
        int idx = (int) Math.floor(yaw / 45f + 0.5f) % 8;
        return DIR8[idx] + " · " + String.format("%.0f", yaw) + "°";
    }

    /** 距水滴最近的已扫描生物：名字（截 5 字）+ 距离。 */
    private static String nearest(WaterDropEntity d) {
        // Squared distances are compared; the square root is taken once for the winner.
        LivingEntity best = null; double bd = Double.MAX_VALUE;
        for (LivingEntity en : WaterDropScan.found()) {
            if (en == null || !en.m_6084_()) continue;   // 跳过死生物（与 drawMarks/drawRadar 一致）
            double dd = en.m_20280_(d); if (dd < bd) { bd = dd; best = en; }
        }
        if (best == null) return "§8-";
        String nm = best.m_7755_().getString();
        // Cut by character count, not pixel width.
        if (nm.length() > 5) nm = nm.substring(0, 5);        // 列表对齐：5 字截断
        return nm + " · " + String.format("%.0f", Math.sqrt(bd)) + "m";
    }

    // ============================================================
    //  智子表情窗口
    // ============================================================

    /**
     * 智子表情窗口：入场滑入 → 信号噪声 → 解析 → 完整表情；表情切换时短暂闪烁。
     * 叠加扫描光与边缘尖刺；接管（清理/文明巡航）时顶部显示标签。
     */
    private static void drawSophonWindow(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int x, int y, int w2, int h2, long gt) {
        // e eases 0→1 over the first 12 ticks and drives both the slide offset and the face alpha.
        float e = sophonReveal(gt);
        // Starts 10 pixels low and rises: at e 0.5 the window is 5 pixels low.
        int yy = y + (int) ((1f - e) * 10f);                 // 入场自下滑入
        gg.m_280509_(x, yy, x + w2, yy + h2, 0xFF051017);
        gg.m_280509_(x, yy, x + w2, yy + 1, 0x444FE3FF);
        gg.m_280509_(x, yy + h2 - 1, x + w2, yy + h2, 0x2A4FE3FF);
        gg.m_280509_(x, yy, x + 1, yy + h2, 0x2A4FE3FF);
        gg.m_280509_(x + w2 - 1, yy, x + w2, yy + h2, 0x2A4FE3FF);
        // Face area is square with side w2 − 2, reduced to h2 − 2 if taller; 83×83 gives 81×81
        // centred.
        int dw = w2 - 2, dh = w2 - 2;
        if (dh > h2 - 2) { dh = h2 - 2; dw = dh; }
        int ix = x + (w2 - dw) / 2, iy = yy + (h2 - dh) / 2;
        Face face = faceOf(d, gt);
        // faceAt marks the change so the glitch transition plays.
        if (face != curFace) { curFace = face; faceAt = gt; }
        long age = sophonAge(gt);
        // Entrance: ticks 0–7 noise with p = age / 8, ticks 8–23 resolving with p = (age − 8) /
        // 16, from 24 the settled face.
        if (age < SOPHON_GLITCH) {
            drawSignalNoise(gg, mc, face, ix, iy, dw, dh, gt, age / (float) SOPHON_GLITCH);
        } else if (age < SOPHON_REVEAL) {
            drawResolving(gg, face, ix, iy, dw, dh, gt, (age - SOPHON_GLITCH) / (float) SOPHON_SOLVE);
        } else {
            long since = gt - faceAt;
            // The glitch covers ticks 0–3 after a change with p 0, 1/3, 2/3, 1; a change during
            // the entrance still sets faceAt, so its glitch can be over before the entrance ends.
            if (since < FACE_GLITCH) drawFaceGlitch(gg, mc, face, ix, iy, dw, dh, gt, (float) since / Math.max(1, FACE_GLITCH - 1), e);
            else drawFace(gg, face, ix, iy, dw, dh, e);
        }
        // 两条扫描光
        int s1 = (int) (gt * 1.6 % (h2 - 4));
        gg.m_280509_(x + 1, yy + 1 + s1, x + w2 - 1, yy + 2 + s1, 0x3C9FF0FF);
        int s2 = (int) ((gt * 0.7 + h2 * 0.4) % (h2 - 4));
        gg.m_280509_(x + 1, yy + 1 + s2, x + w2 - 1, yy + 2 + s2, 0x2270D0E8);
        // 边缘尖刺：越忙越躁动
        if (d != null && d.isHunting()) spikeFrame(gg, x, yy, w2, h2, 5f, 0.62f, 240, 0x4FE3FF);
        else if (d != null && d.isCivilCruising()) spikeFrame(gg, x, yy, w2, h2, 4f, 0.42f, 208, 0x4FE3FF);
        else spikeFrame(gg, x, yy, w2, h2, 3f, 0.26f, 166, 0x4FE3FF);
        // Takeover badge: dark strip with a label and a dot switching every 10 ticks.
        if (d != null && (d.isHunting() || d.isCivilCruising())) {
            gg.m_280509_(x + 1, yy + 1, x + w2 - 1, yy + 9, 0x99040C12);
            gg.m_280056_(mc.f_91062_, "§b已接管", x + 3, yy + 2, 0xFFFFFFFF, true);
            boolean blink = gt / 10 % 2 == 0;
            gg.m_280509_(x + w2 - 6, yy + 3, x + w2 - 3, yy + 6, blink ? OK : 0x5554F0A0);
        }
    }

    private static float frameTime = 0f;                  // 当前帧 game time + partial tick（尖刺动画用）
    /**
     * HEAD is the header height added above each plot; RADAR_INNER is the full-size inner height
     * that f scales.
     */
    private static final int RADAR_W = 104, RADAR_INNER = 92, HEAD = 15, GAP = 0;
    private static final double RADAR_VIEW_MUL = 2.0;
    private static final int RADAR_SELF = OK, RADAR_OBJ = WARN;   // 水滴 / 目标 的点色
    private static final int TRAIL_RGB = 0x4FE3FF;                // 轨迹线跟智子主色
    /**
     * The trail map spans the distance covered in 16 ticks at the drop's speed scale.
     */
    private static final int TRAIL_TICKS = 16;
    private static final int PROFILE_MIN = 8, PROFILE_MAX = 32;   // 剖面高度半幅范围（格）
    /**
     * Target list shows at most four rows; listHeight uses the same cap.
     */
    private static final int LIST_MAX = 4;
    /** 右侧面板缩放因子下限。 */
    private static final double F_MIN = 0.3;

    // ============================================================
    //  智子窗口边缘尖刺 + 表情绘制
    // ============================================================

    private static void spikeFrame(GuiGraphics gg, int x, int y, int w, int h, float amp, float speed, int baseA, int rgb) {
        // frameTime includes the partial tick, so spikes move between game ticks.
        double t = frameTime;
        // Top and bottom share one energy per column; top spikes are clipped to SPIKE_TOP_MAX
        // while bottom ones keep full length.
        for (int i = 0; i < w; i += SPIKE_STEP) {
            double eg = energy(i, t, speed);
            // x2 clips the last bar to the window's right edge.
            int col = spikeColor(baseA, eg, rgb), x2 = Math.min(x + i + SPIKE_BAR, x + w), len = spikeLen(amp, eg);
            int top = Math.min(len, SPIKE_TOP_MAX);
            gg.m_280509_(x + i, y - top, x2, y, col);
            gg.m_280509_(x + i, y + h, x2, y + h + len, col);
        }
        // Left and right sides share one energy per row, computed with the same formula as the
        // columns.
        for (int j = 0; j < h; j += SPIKE_STEP) {
            double eg = energy(j, t, speed);
            int len = spikeLen(amp, eg), col = spikeColor(baseA, eg, rgb), y2 = Math.min(y + j + SPIKE_BAR, y + h);
            gg.m_280509_(x - len, y + j, x, y2, col);
            gg.m_280509_(x + w, y + j, x + w + len, y2, col);
        }
    }
    private static double energy(int i, double t, float speed) {
        // Three sines at different spatial frequencies and speeds; the middle term has a negative
        // time factor and travels the other way.
        double n = Math.sin(i * 0.26 + t * speed)
                + 0.72 * Math.sin(i * 0.115 - t * speed * 0.63 + 1.7)
                + 0.48 * Math.sin(i * 0.57 + t * speed * 1.31 + 3.1);
        // |n| is at most 1 + 0.72 + 0.48 = 2.2, so e stays in 0..1; the 1.35 power lowers mid
        // values, e.g. n 1.1 gives 0.5^1.35 ≈ 0.39.
        double e = Math.min(1.0, Math.abs(n / 2.2)); return Math.pow(e, 1.35);
    }
    /** 尖刺长度 = 幅度 × 能量。 */
    private static int spikeLen(float amp, double e) { return Math.round(amp * (0.22f + 0.78f * (float) e)); }
    /** 尖刺颜色：alpha 随能量变化。 */
    private static int spikeColor(int baseA, double e, int rgb) {
        // Alpha ranges from 40% to 100% of baseA, clamped to 0..255; base 240 at energy 0.5 gives
        // 168.
        int a = (int) Math.round(baseA * (0.40 + 0.60 * e)); if (a < 0) a = 0; if (a > 255) a = 255; return (a << 24) | rgb;
    }
    /** 把表情贴图拉伸到 (x,y,w,h)，以 alpha=a 画出。 */
    private static void drawFace(GuiGraphics gg, Face f, int x, int y, int w, int h, float a) {
        // Near-zero alpha skips the draw entirely.
        if (a <= 0.002f) return;
        // The shader colour fades the blit and is reset to white right after, otherwise every
        // later draw would inherit the alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, a);
        // The full 256×256 texture is stretched to w×h.
        gg.m_280411_(f.tex, x, y, w, h, 0, 0, FACE_TEX, FACE_TEX, FACE_TEX, FACE_TEX);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // ============================================================
    //  入场特效：信号噪声 → 解析；表情切换闪烁
    // ============================================================

    /** 由 seed/salt 得到 0..65535 的确定性伪随机数（同一 tick 画面稳定）。 */
    private static int rnd(long seed, int salt) {
        // Seed and salt are mixed with large odd multipliers, then three xor-shift and multiply
        // rounds scramble the bits; equal seed and salt always give equal output, so noise holds
        // still within a tick and changes each tick.
        long z = seed * 6364136223846793005L + salt * 1442695040888963407L;
        z ^= z >>> 33;
        z *= 0xFF51AFD7ED558CCDL;
        z ^= z >>> 33;
        z *= 0xC4CEB9FE1A85EC53L;
        z ^= z >>> 33;
        // Sixteen bits from bit 16 up, so the result is 0..65535 and never negative for the modulo
        // uses below.
        return (int) (z >>> 16 & 0xFFFFL);
    }

    /** 信号噪声阶段：噪声条 + 贴图碎片 + 乱码 + 扫描线；t 0→1 逐渐减弱。 */
    private static void drawSignalNoise(GuiGraphics gg, Minecraft mc, Face f, int x, int y, int w, int h, long gt, float t) {
        // Interior is one pixel inside the area; iw and ih are at least 1 so modulo never divides
        // by zero.
        int ix0 = x + 1, iy0 = y + 1, xe = x + w - 1, ye = y + h - 1;
        int iw = Math.max(1, xe - ix0), ih = Math.max(1, ye - iy0);
        // Bars fall from 12 at t 0 to 4 at t 1.
        int bars = 4 + Math.round(8f * (1f - t));
        for (int i = 0; i < bars; i++) {
            int r1 = rnd(gt, 11 + i * 5), r2 = rnd(gt, 12 + i * 5), r3 = rnd(gt, 13 + i * 5);
            // Each bar gets a random row, 1–3 rows height, a random start and width 8 + r2 mod
            // max(8, iw), clipped at the interior edge.
            int by = iy0 + r1 % ih, bh2 = 1 + r2 % 3, bx = ix0 + r3 % iw, bw = 8 + r2 % Math.max(8, iw);
            int col = (r1 & 3) == 0 ? 0x77CFF8FF : ((r2 & 1) == 0 ? 0x5550E6FF : 0x3340C8F0);
            gg.m_280509_(bx, by, Math.min(bx + bw, xe), Math.min(by + bh2, ye), col);
        }
        // k is screen pixels per texel; an 81-wide face gives about 0.316.
        float k = w / 256f;
        int frags = 4 + Math.round(6f * (1f - t));
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.18f + 0.3f * (1f - t));
        for (int i = 0; i < frags; i++) {
            int r1 = rnd(gt, 301 + i * 7), r2 = rnd(gt, 302 + i * 7), r3 = rnd(gt, 303 + i * 7);
            int dw2 = 10 + r1 % 26, dh2 = 4 + r2 % 12;
            // Source size is destination size over k, so fragments show the texture at the face's
            // own scale: 20 pixels read about 63 texels.
            int suw = Math.max(1, Math.min(FACE_TEX, Math.round(dw2 / k)));
            int suh = Math.max(1, Math.min(FACE_TEX, Math.round(dh2 / k)));
            // Source origin is random inside the texture, destination random inside the interior.
            int su = r2 % Math.max(1, FACE_TEX - suw), sv = r3 % Math.max(1, FACE_TEX - suh);
            int dxx = ix0 + r3 % Math.max(1, iw - dw2), dyy = iy0 + r1 % Math.max(1, ih - dh2);
            gg.m_280411_(f.tex, dxx, dyy, dw2, dh2, su, sv, suw, suh, FACE_TEX, FACE_TEX);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Garbage text alpha falls from 153 to 45 across t and is drawn only above 8.
        int a = (int) (153f * (1f - t * 0.7f));
        if (a > 8) {
            int lines = 3;
            for (int i = 0; i < lines; i++) {
                int r = rnd(gt, 601 + i * 13);
                StringBuilder sb = new StringBuilder();
                // Six to eleven characters per line.
                int n = 6 + r % 6;
                for (int j = 0; j < n; j++) sb.append(GLITCH_CHARS.charAt(rnd(gt, 700 + i * 31 + j) % GLITCH_CHARS.length()));
                // Leaves about 44 pixels on the right for the text.
                int lx = ix0 + 2 + r % Math.max(1, iw - 44);
                // Lines sit near 0.35, 1.35 and 2.35 thirds of the height.
                int ly = iy0 + 3 + (int) ((i + 0.35f) * ih / 3f);
                gg.m_280056_(mc.f_91062_, sb.toString(), lx, ly, (a << 24) | 0x7FD8FF, false);
            }
        }
        // Scan line moves 9 rows per tick, wrapping at ih.
        int sy = iy0 + (int) (gt * 9 % ih);
        gg.m_280509_(ix0, sy, xe, Math.min(sy + 2, ye), 0x5550F0FF);
    }

    /** 解析阶段：按行横向错位逐渐收敛到完整表情；p 0→1。 */
    private static void drawResolving(GuiGraphics gg, Face f, int x, int y, int w, int h, long gt, float p) {
        // Band shift starts at max(4, 12% of width) and reaches 0 at p 1; an 81-wide face starts
        // at 9.72.
        float amp = Math.max(4f, w * 0.12f) * (1f - p);
        // A faint full face sits underneath, alpha rising from 0.105 to 0.3.
        drawFace(gg, f, x, y, w, h, 0.3f * (0.35f + 0.65f * p));
        int bands = 14;
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.55f + 0.45f * p);
        for (int b = 0; b < bands; b++) {
            // Fourteen bands; the last absorbs the rounding remainder so the bands tile h exactly.
            int y0 = y + b * h / bands;
            int y1 = b == bands - 1 ? y + h : y + (b + 1) * h / bands;
            int bh2 = Math.max(1, y1 - y0);
            // Salts 40 + b depend only on band and tick, so each band jumps once per tick; nz lies
            // in −1..1.
            float nz = rnd(gt, 40 + b) / 65535f * 2f - 1f;
            int off = Math.round(amp * nz);
            // sv and sh map the band's rows to the same texture rows: band 0 of an 81-high face is
            // 5 rows, v 0, height round(5 × 256 / 81) = 16.
            float sv = (y0 - y) * 256f / h;
            int sh = Math.max(1, Math.round(bh2 * 256f / h));
            gg.m_280411_(f.tex, x + off, y0, w, bh2, 0f, sv, FACE_TEX, sh, FACE_TEX, FACE_TEX);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Dark drop-out strips: five at start, none at p 1.
        int drops = Math.round(5f * (1f - p));
        for (int i = 0; i < drops; i++) {
            int r1 = rnd(gt, 800 + i * 3);
            int dy = y + r1 % Math.max(1, h), dh2 = 1 + (r1 >> 3) % 3;
            gg.m_280509_(x, dy, x + w, Math.min(dy + dh2, y + h), 0xCC03080D);
        }
    }

    /** 表情切换闪烁：按行错位 + 暗条 + 乱码，p 0→1 收敛；e 为入场透明度。 */
    private static void drawFaceGlitch(GuiGraphics gg, Minecraft mc, Face f, int x, int y, int w, int h, long gt, float p, float e) {
        // Clamped because the caller divides by FACE_GLITCH − 1 and p may land just outside 0..1.
        if (p < 0f) p = 0f;
        if (p > 1f) p = 1f;
        // Background face fades out with p and is scaled by the entrance alpha e.
        float bg = 0.3f * (1f - p) * e;
        if (bg > 0.01f) drawFace(gg, f, x, y, w, h, bg);
        int bands = 18;
        // Eighteen bands and a wider shift than resolving: max(5, 22% of width), 17.8 pixels for
        // an 81-wide face at p 0.
        float amp = Math.max(5f, w * 0.22f) * (1f - p);
        RenderSystem.setShaderColor(1f, 1f, 1f, (0.6f + 0.4f * p) * e);
        for (int b = 0; b < bands; b++) {
            int y0 = y + b * h / bands;
            int y1 = b == bands - 1 ? y + h : y + (b + 1) * h / bands;
            int bh2 = Math.max(1, y1 - y0);
            // Same salts 40 + b as drawResolving, so both shift their bands alike at a given tick.
            float nz = rnd(gt, 40 + b) / 65535f * 2f - 1f;
            int off = Math.round(amp * nz);
            float sv = (y0 - y) * 256f / h;
            int sh = Math.max(1, Math.round(bh2 * 256f / h));
            gg.m_280411_(f.tex, x + off, y0, w, bh2, 0f, sv, FACE_TEX, sh, FACE_TEX, FACE_TEX);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        int drops = Math.round(8f * (1f - p));
        for (int i = 0; i < drops; i++) {
            // Same salts 800 + i as the resolving drop-outs.
            int r1 = rnd(gt, 800 + i * 3);
            int dy = y + r1 % Math.max(1, h), dh2 = 1 + (r1 >> 3) % 3;
            gg.m_280509_(x, dy, x + w, Math.min(dy + dh2, y + h), 0xCC03080D);
        }
        // Text alpha runs from 156 to 0 and is drawn only above 8.
        int ca = (int) (156f * (1f - p));
        if (ca > 8) {
            for (int i = 0; i < 2; i++) {
                int r = rnd(gt, 611 + i * 17);
                StringBuilder sb = new StringBuilder();
                int n = 6 + r % 6;
                for (int j = 0; j < n; j++) sb.append(GLITCH_CHARS.charAt(rnd(gt, 710 + i * 31 + j) % GLITCH_CHARS.length()));
                int lx = x + 2 + r % Math.max(1, w - 44);
                int ly = y + 4 + i * (h / 3);
                gg.m_280056_(mc.f_91062_, sb.toString(), lx, ly, (ca << 24) | 0x7FD8FF, false);
            }
        }
        // Scan line moves 11 rows per tick.
        int sy = y + (int) (gt * 11 % Math.max(1, h));
        gg.m_280509_(x, sy, x + w, Math.min(sy + 2, y + h), 0x5550F0FF);
    }

    // ============================================================
    //  右侧面板：目标清单 / 轨迹 / 雷达 / 剖面；全屏边框
    // ============================================================

    /** 右上目标清单：按巡游顺序列出前 LIST_MAX 个，带距离与路径总长。 */
    private static void drawTargetList(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int w, int h) {
        List<LivingEntity> tour = WaterDropScan.tour();
        // w here is the scaled width, so the list aligns with the panels placed at rx.
        int pw = PANEL_W, px = w - pw - 6;
        int show = Math.min(LIST_MAX, tour.size());
        // Reusing listHeight keeps this panel's height equal to the space onRenderGui reserved
        // below it.
        int ph = listHeight();
        TechUi.panel(gg, mc, px, 6, pw, ph, "生物 " + WaterDropScan.count());
        // Rows start at 24, 18 below the panel's top at 6.
        int y = 24;
        // An empty tour shows one placeholder row; listHeight still reserves one row plus the path
        // line.
        if (tour.isEmpty()) gg.m_280056_(mc.f_91062_, "§8无", px + 7, y, TXT_DIM, false);
        for (int i = 0; i < show; i++) {
            LivingEntity en = tour.get(i);
            String name = en.m_7755_().getString();
            if (name.length() > 5) name = name.substring(0, 5);
            double dist = Math.sqrt(en.m_20280_(d));
            // Even rows are shaded, the opposite parity to statRow.
            if (i % 2 == 0) gg.m_280509_(px + 3, y - 1, px + pw - 3, y + 9, BG_ROW);
            // Monsters' names are red; the number matches drawMarks's tour numbering.
            gg.m_280056_(mc.f_91062_, "§b" + (i + 1) + " " + (en instanceof Monster ? "§c" : "§f") + name, px + 7, y, TXT, false);
            String ds = String.format("%.0fm", dist);
            gg.m_280056_(mc.f_91062_, "§7" + ds, px + pw - 7 - mc.f_91062_.m_92895_(ds), y, TXT_DIM, false);
            y += 10;
        }
        // Path length line sits just under the last row.
        gg.m_280056_(mc.f_91062_, String.format("§8路径 §f%.0f§8格", WaterDropScan.pathLength()), px + 7, y + 2, TXT_DIM, false);
    }

    /** 全屏细边框 + 四角折角 + 刻度。 */
    private static void drawFrame(GuiGraphics gg, Minecraft mc, int w, int h) {
        int pad = 3;
        // Four one-pixel borders, 3 pixels inside the screen edge.
        gg.m_280509_(pad, pad, w - pad, pad + 1, 0x554FE3FF);
        gg.m_280509_(pad, h - pad - 1, w - pad, h - pad, 0x554FE3FF);
        gg.m_280509_(pad, pad, pad + 1, h - pad, 0x554FE3FF);
        gg.m_280509_(w - pad - 1, pad, w - pad, h - pad, 0x554FE3FF);
        TechUi.corners(gg, pad + 8.0, pad + 8.0, 8.0, CY_SOFT);
        TechUi.corners(gg, w - pad - 8, pad + 8.0, 8.0, CY_SOFT);
        TechUi.corners(gg, pad + 8.0, h - pad - 8, 8.0, CY_SOFT);
        TechUi.corners(gg, w - pad - 8, h - pad - 8, 8.0, CY_SOFT);
        // Tick marks every 28 pixels, 9 long, kept clear of the corners.
        for (int x = pad + 28; x < w - pad - 28; x += 28) {
            gg.m_280509_(x, pad, x + 9, pad + 1, 0x2E4FE3FF);
            gg.m_280509_(x, h - pad - 1, x + 9, h - pad, 0x2E4FE3FF);
        }
        for (int y = pad + 28; y < h - pad - 28; y += 28) {
            gg.m_280509_(pad, y, pad + 1, y + 9, 0x2E4FE3FF);
            gg.m_280509_(w - pad - 1, y, w - pad, y + 9, 0x2E4FE3FF);
        }
    }

    /** 俯视雷达：以水滴为心、按视角旋转，视野 192 格。 */
    private static void drawRadar(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int px, int py, int inner) {
        List<LivingEntity> found = WaterDropScan.found();
        int ph = HEAD + inner;
        TechUi.panel(gg, mc, px, py, RADAR_W, ph, "生物探测 · 俯视");
        int[] box = plotArea(gg, px, py, RADAR_W, inner);
        // Centre and radius from plotArea: centre of the plot and half the square side.
        int cx = box[0], cy = box[1], R = box[2];
        float yaw = mc.f_91074_ != null ? mc.f_91074_.m_146908_() : d.m_146908_();
        // Rotation by view yaw so the view direction points up.
        double sy = Math.sin(Math.toRadians(yaw)), cyy = Math.cos(Math.toRadians(yaw));
        double view = 192.0;
        // k is pixels per block: R 43 over 192 blocks is about 0.22.
        double k = R / view;
        Vec3 c = d.m_20182_();
        // The radar's lead is the first found entity, drawn at radius 2.
        int leadId = found.isEmpty() ? Integer.MIN_VALUE : found.get(0).m_19879_();
        for (LivingEntity en : found) {
            if (en == null || !en.m_6084_()) continue;
            double dx = en.m_20185_() - c.f_82479_, dz = en.m_20189_() - c.f_82481_;
            // Worked: yaw 0 faces south; a mob 10 blocks south has dx 0, dz 10, giving mx 0 and my
            // −10, so it plots above centre.
            double mx = -cyy * dx - sy * dz, my = sy * dx - cyy * dz;   // 旋转到视角向上
            int sx = (int) Math.round(cx + mx * k), uy = (int) Math.round(cy + my * k);
            // Dots outside the square are dropped, not clamped to the edge.
            if (Math.abs(sx - cx) <= R && Math.abs(uy - cy) <= R) dot(gg, sx, uy, en.m_19879_() == leadId ? 2 : 1, RADAR_OBJ);
        }
        dot(gg, cx, cy, 2, RADAR_SELF);
        // View is fixed at 192 blocks.
        String info = "§8" + WaterDropScan.count() + "只 §8| §7视野 " + String.format("%.0f", view) + " 格";
        tag(gg, mc, info, px + 7, py + ph - 11);
    }

    /** 轨迹小地图：视野随速度档缩放。 */
    private static void drawTrailMap(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int px, int py, int inner) {
        int ph = HEAD + inner;
        TechUi.panel(gg, mc, px, py, RADAR_W, ph, "水滴轨迹");
        int[] box = plotArea(gg, px, py, RADAR_W, inner);
        int cx = box[0], cy = box[1], R = box[2];
        float yaw = mc.f_91074_ != null ? mc.f_91074_.m_146908_() : d.m_146908_();
        double sy = Math.sin(Math.toRadians(yaw)), cyy = Math.cos(Math.toRadians(yaw));
        // view = SPEED × speed scale × 16, so a higher speed scale widens the map.
        double speed = WaterDropEntity.SPEED * d.getSpeedScale();
        double view = speed * TRAIL_TICKS;
        double k = R / view;
        Vec3 c = d.m_20182_();
        // Trail goes first so the self dot is drawn over it.
        drawTrail(gg, cx, cy, R, k, sy, cyy, c);
        dot(gg, cx, cy, 2, RADAR_SELF);
        String info = "§8" + String.format("%.0f", view) + " 格 §8| §7速度 ×" + d.getSpeedScale();
        tag(gg, mc, info, px + 7, py + ph - 11);
    }

    /** 把轨迹点投影到小地图并连线；越新越亮，出界处断开。 */
    private static void drawTrail(GuiGraphics gg, int cx, int cy, int R, double k, double sy, double cyy, Vec3 c) {
        int n = WaterDropTrail.count();
        if (n < 2) return;
        int prevX = Integer.MIN_VALUE, prevY = 0;      // MIN_VALUE = 断开
        for (int i = 0; i < n; i++) {
            double dx = WaterDropTrail.x(i) - c.f_82479_, dz = WaterDropTrail.z(i) - c.f_82481_;
            double mx = -cyy * dx - sy * dz, my = sy * dx - cyy * dz;
            int sx = (int) Math.round(cx + mx * k), uy = (int) Math.round(cy + my * k);
            // Points outside R break the line, so no segment jumps across the border.
            if (Math.abs(sx - cx) <= R && Math.abs(uy - cy) <= R) {
                if (prevX != Integer.MIN_VALUE) {
                    // Alpha rises with index from 34 to 136: with 11 points, point 5 gets 34 + 510
                    // / 10 = 85.
                    int a = 34 + 102 * i / (n - 1);
                    seg(gg, prevX, prevY, sx, uy, (a << 24) | TRAIL_RGB);
                }
                prevX = sx; prevY = uy;
            } else {
                prevX = Integer.MIN_VALUE;
            }
        }
    }

    /** 逐像素画线段。 */
    private static void seg(GuiGraphics gg, int x0, int y0, int x1, int y1, int col) {
        // Steps along the longer axis with integer interpolation: (0,0)→(4,2) draws (0,0), (1,0),
        // (2,1), (3,1), (4,2).
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        // Zero length draws a single pixel.
        if (n <= 0) { gg.m_280509_(x0, y0, x0 + 1, y0 + 1, col); return; }
        for (int i = 0; i <= n; i++) {
            int x = x0 + (x1 - x0) * i / n, y = y0 + (y1 - y0) * i / n;
            gg.m_280509_(x, y, x + 1, y + 1, col);
        }
    }

    /** 高度剖面：横轴水平距离（0..96 格），纵轴相对高度（±half 格，随最远高差自适应）。 */
    private static void drawProfile(GuiGraphics gg, Minecraft mc, WaterDropEntity d, int px, int py, int inner) {
        int ph = HEAD + inner;
        TechUi.panel(gg, mc, px, py, RADAR_W, ph, "生物探测 · 高度");
        // Plot area 90 wide and inner − 6 high, at least 8.
        int ix = px + 7, iy = py + HEAD + 3, iw = 90, ih = Math.max(8, inner - 6);
        int mid = iy + ih / 2;
        // 0..96 blocks of horizontal distance map onto 89 pixels.
        double kx = (iw - 1) / 96.0;
        Vec3 c = d.m_20182_();
        List<LivingEntity> found = WaterDropScan.found();
        double worst = 0;
        // Largest vertical offset among living found entities.
        for (LivingEntity en : found) {
            if (en != null && en.m_6084_()) worst = Math.max(worst, Math.abs(en.m_20186_() - c.f_82480_));
        }
        // Half-range is worst + 3 rounded up, clamped to 8..32; worst 12.4 gives 13 + 3 = 16.
        int half = Mth.m_14045_((int) Math.ceil(worst) + 3, PROFILE_MIN, PROFILE_MAX);
        // Pixels per block: ih 22 and half 16 give 0.6875.
        double ky = ih / 2.0 / half;
        gg.m_280509_(ix, iy, ix + iw, iy + ih, 0x40061420);
        // Guide lines at ±half/2 blocks, skipped if they would touch the border.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            int g2 = Math.max(1, half / 2);
            int ly = mid + sgn * (int) Math.round(g2 * ky);
            if (ly > iy + 1 && ly < iy + ih - 1) gg.m_280509_(ix + 1, ly, ix + iw - 1, ly + 1, 0x1A4FE3FF);
        }
        gg.m_280509_(ix, mid, ix + iw, mid + 1, 0x554FE3FF);
        int leadId = found.isEmpty() ? Integer.MIN_VALUE : found.get(0).m_19879_();
        for (LivingEntity en : found) {
            if (en == null || !en.m_6084_()) continue;
            double dx = en.m_20185_() - c.f_82479_, dz = en.m_20189_() - c.f_82481_;
            double hd = Math.sqrt(dx * dx + dz * dz);
            double dy = en.m_20186_() - c.f_82480_;
            // Distance is capped at 96, so far mobs sit on the right edge.
            int sx = ix + (int) Math.round(Math.min(hd, 96.0) * kx);
            // Height is clamped to ±half, then the row to the area; mobs above the drop plot above
            // the middle line.
            int uy = mid - (int) Math.round(Mth.m_14008_(dy, -half, half) * ky);
            uy = Mth.m_14045_(uy, iy + 1, iy + ih - 2);
            dot(gg, sx, uy, en.m_19879_() == leadId ? 2 : 1, RADAR_OBJ);
        }
        // The drop sits 3 pixels in on the middle line.
        dot(gg, ix + 3, mid, 2, RADAR_SELF);
        String info = "§8高 ±" + half + "格 §8| §7" + String.format("%.0f", 96.0) + " 格";
        // Right-aligned using the width without § codes.
        tag(gg, mc, info, px + RADAR_W - 7 - mc.f_91062_.m_92895_(info.replaceAll("§.", "")), py + ph - 11);
    }

    /** 面板绘图区：画十字准线，返回 {cx, cy, r}。 */
    private static int[] plotArea(GuiGraphics gg, int px, int py, int w, int inner) {
        // Same inner − 6 height (min 8) as the profile; the square side is also capped at width −
        // 8.
        int ih = Math.max(8, inner - 6);
        int side = Math.min(w - 8, ih);
        // Centre sits 2 pixels below the header.
        int cx = px + w / 2, cy = py + HEAD + 2 + ih / 2;
        int r = side / 2;
        gg.m_280509_(cx - r, cy, cx + r + 1, cy + 1, 0x224FE3FF);
        gg.m_280509_(cx, cy - r, cx + 1, cy + r + 1, 0x224FE3FF);
        return new int[]{cx, cy, r};
    }

    /** 带底色的小标签。 */
    private static void tag(GuiGraphics gg, Minecraft mc, String text, int x, int y) {
        int tw = mc.f_91062_.m_92895_(text.replaceAll("§.", ""));
        gg.m_280509_(x - 2, y - 1, x + tw + 2, y + 9, 0xC0051119);
        gg.m_280056_(mc.f_91062_, text, x, y, TXT_DIM, false);
    }

    /** 半径 r 的实心圆点。 */
    private static void dot(GuiGraphics gg, int cx, int cy, int r, int col) {
        for (int dy = -r; dy <= r; dy++) {
            // Row half-width from the circle equation: r 2 gives rows 1, 3, 5, 3, 1 wide, r 1 a
            // plus shape.
            int hw = (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            gg.m_280509_(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, col);
        }
    }

    /** 目标清单面板高度（至少一行 + 路径行）。 */
    private static int listHeight() {
        int show = Math.min(LIST_MAX, WaterDropScan.tour().size());
        // Header, one line per row (at least one), a path line at 10 each, plus 8: four rows give
        // 15 + 50 + 8 = 73.
        return HEAD + (Math.max(1, show) + 1) * 10 + 8;
    }

    /** 控制台预留高 = 52.5×1.5。 */
    private static final int CONSOLE_RESERVE = (int) Math.ceil(52.5 * 1.5);
    /**
     * Profile inner height at f 1; PROFILE_MIN_INNER is its floor before the console limit is
     * applied.
     */
    private static final int PROFILE_INNER_MAX = 46;
    private static final int PROFILE_MIN_INNER = 28;

    private static void banner(GuiGraphics gg, Minecraft mc, int cx, int y, String text, int col) {
        // Width without § codes for centring; the plate extends 8 pixels past the text each side,
        // with a coloured one-pixel top line.
        int tw = mc.f_91062_.m_92895_(text.replaceAll("§.", ""));
        gg.m_280509_(cx - tw / 2 - 8, y - 3, cx + tw / 2 + 8, y + 11, 0xB0051119);
        gg.m_280509_(cx - tw / 2 - 8, y - 3, cx + tw / 2 + 8, y - 2, col);
        gg.m_280137_(mc.f_91062_, text, cx, y, col);
    }

    // ============================================================
    //  链路建立中的全屏遮罩动画
    // ============================================================
    private static void drawLink(GuiGraphics gg, Minecraft mc) {
        // Full scaled window, since this overlay replaces the piloting HUD for the frame.
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        float p = WaterDropClientHooks.linkProgress();
        gg.m_280509_(0, 0, w, h, 0xD2030A10);
        // 网格 + 扫描线
        for (int gx = 0; gx < w; gx += 24) gg.m_280509_(gx, 0, gx + 1, h, 0x1A4FE3FF);
        for (int gy = 0; gy < h; gy += 24) gg.m_280509_(0, gy, w, gy + 1, 0x1A4FE3FF);
        // The raw value runs 0..2h at 7 pixels per tick and values past h are mirrored, so the
        // line sweeps down and back: with h 240 a raw 300 becomes 180.
        int scanY = (int) (mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_() * 7 % Math.max(1, h * 2));
        if (scanY > h) scanY = h * 2 - scanY;
        gg.m_280509_(0, scanY - 1, w, scanY + 1, 0x884FE3FF);
        gg.m_280509_(0, scanY - 6, w, scanY - 1, 0x224FE3FF);
        int s = 10;
        TechUi.corners(gg, 14, 14, s, 0xFF4FE3FF);
        TechUi.corners(gg, w - 14, 14, s, 0xFF4FE3FF);
        TechUi.corners(gg, 14, h - 14, s, 0xFF4FE3FF);
        TechUi.corners(gg, w - 14, h - 14, s, 0xFF4FE3FF);
        // 居中内容
        int cx = w / 2;
        gg.m_280137_(mc.f_91062_, "§b量子纠缠链路 · 建立中", cx, h / 2 - 42, 0xFF4FE3FF);
        gg.m_280137_(mc.f_91062_, "§8QUANTUM ENTANGLEMENT LINK", cx, h / 2 - 30, 0xFF3A5A70);
        // 进度条
        int bw = Math.min(260, w - 80), bx = cx - bw / 2, by = h / 2 - 8;
        gg.m_280509_(bx, by, bx + bw, by + 8, 0xC0051119);
        gg.m_280509_(bx, by, bx + (int) (bw * p), by + 8, 0xAA4FE3FF);
        gg.m_280509_(bx, by, bx + bw, by + 1, 0xB04FE3FF); gg.m_280509_(bx, by + 7, bx + bw, by + 8, 0xB04FE3FF);
        // Nine dividers at each tenth.
        for (int i = 1; i < 10; i++) gg.m_280509_(bx + bw * i / 10, by + 2, bx + bw * i / 10 + 1, by + 6, 0x66204A60);
        gg.m_280137_(mc.f_91062_, String.format("§f%d%%", (int) (p * 100)), cx, by + 12, 0xFFFFFFFF);
        // 逐条日志
        String[][] logs = {{"▸ 定位探测器", "0.20"}, {"▸ 同步姿态矢量", "0.55"}, {"▸ 链路就绪", "0.92"}};
        int ly = h / 2 + 30;
        for (String[] lg : logs) {
            boolean on = p >= Float.parseFloat(lg[1]);
            gg.m_280056_(mc.f_91062_, (on ? "§b" : "§8") + lg[0] + (on ? "  §aOK" : "  §8…"), cx - 60, ly, 0xFFFFFF, false);
            ly += 11;
        }
        gg.m_280137_(mc.f_91062_, "§8按 §fX §8中止", cx, h - 24, TXT_DIM);
        // Plays once per link sequence; resetLinkSound re-arms it.
        if (!linkSoundPlayed) { linkSoundPlayed = true;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11739_, 1.2f)); }
    }
    private static boolean linkSoundPlayed = false;
    /** 下次进入链路动画时重新播放音效。 */
    static void resetLinkSound() { linkSoundPlayed = false; }

    /** 更新水滴速度（格/秒，EMA 平滑）。 */
    private static void updateSpeed(WaterDropEntity d) {
        // The first sample only records the position, so no speed is derived from an empty origin.
        if (!hasLast) { lastPX = d.m_20185_(); lastPY = d.m_20186_(); lastPZ = d.m_20189_(); hasLast = true; return; }
        double dx = d.m_20185_() - lastPX, dy = d.m_20186_() - lastPY, dz = d.m_20189_() - lastPZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);   // 完整 3D：含升降
        // This is an exponential moving average with weight 0.2 on the new sample. It is called
        // once per client tick, so the distance ×20 converts blocks per tick into blocks per
        // second. For example 0.6 per tick gives a 12 sample.
        speedGps = speedGps * 0.8 + (dist * 20) * 0.2;
        // Baseline for the next tick's distance.
        lastPX = d.m_20185_(); lastPY = d.m_20186_(); lastPZ = d.m_20189_();
    }

    private static String shortTime(Minecraft mc) {
        if (mc.f_91073_ == null) return "--:--";
        // Time of day modulo 24000 ticks, 1000 per hour, with tick 0 shown as 06:00: 13500 gives
        // hour 19 and minute 500 × 60 / 1000 = 30, 19:30; the day number is t / 24000 + 1.
        long t = mc.f_91073_.m_46468_(); long tt = t % 24000;
        int h = (int) ((tt / 1000 + 6) % 24); int m = (int) ((tt % 1000) * 60 / 1000);
        return String.format("%02d:%02d · 第%d天", h, m, (t / 24000) + 1);
    }

    /** 时钟 + 第N天 + 昼夜。 */
    public static String dayTime(Minecraft mc) {
        if (mc.f_91073_ == null) return "--:--";
        long t = mc.f_91073_.m_46468_(); long tt = t % 24000;
        int h = (int) ((tt / 1000 + 6) % 24); int m = (int) ((tt % 1000) * 60 / 1000);
        // Same clock as shortTime; 06:00 to 17:59 counts as day, the rest as night.
        String n = (h >= 6 && h < 18) ? "§e白天" : "§9夜晚";
        return String.format("§f%02d:%02d §8(第%d天) %s", h, m, (t / 24000) + 1, n);
    }
}
