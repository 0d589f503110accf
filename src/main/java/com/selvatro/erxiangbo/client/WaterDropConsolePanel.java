/*
 * Builds and runs the drop console's bottom bar, where one table of fourteen buttons, kept in
 * insertion order, drives both drawing and click hit-testing through the same left/top/btnX/btnY
 * arithmetic. Each draw first calls refresh, which fills the table if it is empty and rewrites
 * every button's value text, dimmed flag and lit flag from the piloted drop, the scan mode and the
 * visual toggles. Drawing layers a breathing blue projection, the panel face, scan lines, a grid,
 * a timed sweep, trim and then the buttons. A click is mapped back to a button, whose action runs
 * only when it is not dimmed.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 水滴控制台底部横条：面板几何、按钮定义、绘制与点击命中共用同一份布局。
 */
final class WaterDropConsolePanel {

    /**
     * The grid is seven columns by two rows of 56×14 buttons with 2 px gaps, and HEAD reserves
     * room for the title line above the first row.
     */
    static final int COLS = 7, ROWS = 2, BW = 56, BH = 14, GAP = 2;
    static final int HEAD = 12, PAD = 5;
    static final int BOTTOM_MARGIN = 5;
    /**
     * Width is one leading gap plus seven button-and-gap steps: 2 + 7 × 58 = 408 px, so the last
     * button ends 2 px inside the right edge.
     */
    static final int PANEL_W = GAP + COLS * (BW + GAP);
    /**
     * Height is fixed rather than derived: PAD 5 + HEAD 12 + 14 + 2 + 14 ends the second row at
     * 47, leaving 5 px below it.
     */
    static final int PANEL_H = 52;

    // 机身/按钮/文字色；蓝调为投影专属。
    private static final int FACE = 0xDC061420, FACE_IDLE = 0x9C061420;
    private static final int BTN = 0x24C8F4FF, BTN_ON = 0x4622C8EE, BTN_DIM = 0x10FFFFFF, BTN_HOT = 0x7A4FE3FF;
    private static final int TXT = 0xFFDCEEF8, TXT_DIM = 0x66707A82;
    private static final int GLOW_RGB = 0x002FA8FF;           // 投影光晕（专属蓝调）
    private static final int CONE_RGB = 0x005FC8FF;           // 投影梯形光锥（专属）

    private WaterDropConsolePanel() {}

    /**
     * Centres the bar horizontally; on an 854-wide screen left is (854 − 408) / 2 = 223.
     */
    static int left(int screenW) { return (screenW - PANEL_W) / 2; }
    /**
     * Keeps the bar BOTTOM_MARGIN above the screen bottom; on a 480-high screen top is 480 − 52 −
     * 5 = 423.
     */
    static int top(int screenH) { return screenH - PANEL_H - BOTTOM_MARGIN; }
    /**
     * Column 6 starts at left + 2 + 6 × 58 = left + 350.
     */
    private static int btnX(int left, int col) { return left + GAP + col * (BW + GAP); }
    private static int btnY(int top, int row) { return top + PAD + HEAD + row * (BH + GAP); }

    // ---------- 按钮定义（单一来源）----------

    private static final class Btn {
        /**
         * val is the state text appended to the label and rewritten on each refresh; it must stay
         * non-null because drawBtn calls isEmpty on it.
         */
        final String label; String val = ""; final Runnable action;
        /**
         * dim greys the button, drops its frame and makes a click do nothing; on lights it, and
         * set keeps on false whenever dim is true.
         */
        final int col, row; boolean dim, on;
        Btn(String label, int col, int row, Runnable action) {
            this.label = label; this.col = col; this.row = row; this.action = action;
        }
    }

    /**
     * Insertion order fixes the draw and hit-test order; because no two buttons share a col/row
     * cell, at most one can contain a given point.
     */
    private static final Map<String, Btn> BUTTONS = new LinkedHashMap<>();
    private static void build() {
        // The empty check makes build idempotent, so refresh and hit can both call it and
        // whichever runs first fills the table.
        if (!BUTTONS.isEmpty()) return;
        add("speed", "速度", 0, 0, () -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleSpeedPacket()));
        add("view", "视角", 1, 0, WaterDropClientHooks::cycleView);
        // Break and hunt read the piloted drop at click time and send the inverse of its current
        // flag; with no piloted drop the click does nothing.
        add("break", "破坏", 2, 0, () -> { WaterDropEntity d = WaterDropClientHooks.piloted();
            if (d != null) ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetBreakPacket(!d.isBreakMode())); });
        add("brange", "范围", 3, 0, () -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleBreakRangePacket()));
        add("crange", "清理域", 4, 0, () -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleCleanRangePacket()));
        add("hilite", "遮蔽", 5, 0, WaterDropScan::cycleHighlight);
        add("thermal", "夜视", 6, 0, WaterDropThermal::toggle);
        add("scanOnce", "扫描单次", 0, 1, WaterDropScan::toggleOnce);
        add("scanCont", "扫描持续", 1, 1, WaterDropScan::toggleCont);
        add("hunt", "清理", 2, 1, () -> { WaterDropEntity d = WaterDropClientHooks.piloted();
            if (d != null) ModNetwork.CHANNEL.sendToServer(WaterDropScan.huntPacket(!d.isHunting(), true)); });
        add("probe", "探测", 3, 1, WaterDropHud::probeCivil);
        add("civil", "文明", 4, 1, () -> Minecraft.m_91087_().m_91152_(new CivilScreen()));
        add("orb", "黑球", 5, 1, SophonVisual::toggleBall);
        add("figure", "人形", 6, 1, WaterDropHud::toggleSophonHuman);
    }
    private static void add(String id, String label, int col, int row, Runnable a) {
        BUTTONS.put(id, new Btn(label, col, row, a));
    }

    /**
     * Returns the first drop in the client level owned by the local player, or null before a level
     * and player exist.
     */
    private static WaterDropEntity myDrop() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Player p = mc.f_91074_;
        if (level == null || p == null) return null;
        for (Entity e : level.m_104735_())
            if (e instanceof WaterDropEntity wd && wd.isOwnedBy(p)) return wd;
        return null;
    }

    /**
     * Pilot-only buttons get empty values and are dimmed when nothing is piloted, while scan,
     * highlight, night vision, orb, figure and probe stay enabled.
     */
    static void refresh() {
        build();
        WaterDropEntity d = WaterDropClientHooks.piloted();
        boolean pilot = d != null;
        // own prefers the piloted drop and otherwise searches the level; only the civil button
        // uses it, showing done/total such as 2/5 and staying enabled only while that list is
        // non-empty.
        WaterDropEntity own = pilot ? d : myDrop();
        WaterDropScan.Mode sm = WaterDropScan.mode();
        set("speed", pilot ? "×" + d.getSpeedScale() : "", pilot, false);
        set("view", pilot ? WaterDropClientHooks.viewName() : "", pilot, false);
        set("break", pilot ? onOff(d.isBreakMode()) : "", pilot, pilot && d.isBreakMode());
        set("brange", pilot ? d.getBreakRadiusName() : "", pilot, false);
        set("crange", pilot ? d.getCleanRangeName() : "", pilot, false);
        set("hunt", pilot ? (d.isHunting() ? "§c进行中" : (sm == WaterDropScan.Mode.ONCE ? "§b单次" : "§7待命")) : "",
                pilot, pilot && d.isHunting());
        set("scanOnce", onOff(sm == WaterDropScan.Mode.ONCE), true, sm == WaterDropScan.Mode.ONCE);
        set("scanCont", onOff(sm == WaterDropScan.Mode.CONT), true, sm == WaterDropScan.Mode.CONT);
        set("hilite", WaterDropScan.highlightName(), true, WaterDropScan.highlight() != WaterDropScan.Highlight.OFF);
        set("thermal", onOff(WaterDropThermal.isOn()), true, WaterDropThermal.isOn());
        set("orb", onOff(SophonVisual.ballShown()), true, SophonVisual.ballShown());
        set("figure", onOff(WaterDropHud.humanShown()), true, WaterDropHud.humanShown());
        set("probe", "", true, false);
        set("civil", own == null ? "" : own.civsDoneCount() + "/" + own.civs().size(), own != null && !own.civs().isEmpty(), false);
    }
    /**
     * Ids missing from the table are ignored, and a null value becomes an empty string.
     */
    private static void set(String id, String val, boolean enabled, boolean on) {
        Btn b = BUTTONS.get(id); if (b == null) return;
        b.val = val == null ? "" : val; b.dim = !enabled; b.on = enabled && on;
    }
    /**
     * The § codes colour on green and off grey; drawBtn strips them only when measuring width.
     */
    private static String onOff(boolean on) { return on ? "§a开" : "§7关"; }

    // ---------- 绘制 ----------

    static void draw(GuiGraphics gg, Minecraft mc,
                     int screenW, int screenH, boolean hot, int mouseX, int mouseY, float time) {
        // Refreshing every frame keeps button text in step with state changed by the server or by
        // other keys.
        refresh();
        int left = left(screenW), top = top(screenH);
        // The projection goes down before the face, so the face covers the glow's interior and
        // only the halo and cone show around it.
        drawProjection(gg, left, top, hot, time);
        // The idle face is more transparent than the hot one.
        gg.m_280509_(left, top, left + PANEL_W, top + PANEL_H, hot ? FACE : FACE_IDLE); // panel face
        // 细扫描线
        for (int y = top + 2; y < top + PANEL_H - 2; y += 3)
            gg.m_280509_(left + 1, y, left + PANEL_W - 1, y + 1, 0x0AA8E8FF);
        // 竖向栅格
        for (int gx = left + 10; gx < left + PANEL_W - 10; gx += 12)
            gg.m_280509_(gx, top + 2, gx + 1, top + PANEL_H - 2, 0x104FE3FF);
        drawSweep(gg, left, top, time);                                 // data read-in sweep
        gg.m_280509_(left + 2, top, left + PANEL_W - 2, top + 1, 0x604FE3FF); // top filament
        gg.m_280509_(left + 2, top + PANEL_H - 1, left + PANEL_W - 2, top + PANEL_H,
                hot ? 0xFF4FE3FF : 0x904FE3FF);                         // full-width sky base bar
        // Accent segments start every 26 px from offset 10 and stop before PANEL_W − 16, giving
        // fifteen segments at offsets 10, 36, … 374.
        for (int x = left + 10; x < left + PANEL_W - 16; x += 26) {     //   + sky scan-segment accents
            gg.m_280509_(x, top + PANEL_H - 2, x + 7, top + PANEL_H - 1,
                    hot ? 0xFF4FE3FF : 0x804FE3FF);
        }
        TechUi.rectCorners(gg, left, top, left + PANEL_W, top + PANEL_H, hot ? 0xFF4FE3FF : 0x704FE3FF);
        gg.m_280056_(mc.f_91062_, head(hot), left + PAD + 2, top + PAD - 1, 0xFF7FA6BC, false);
        for (Btn b : BUTTONS.values()) {
            int x = btnX(left, b.col), y = btnY(top, b.row);
            // Hover can only light while hot, and the half-open bounds match those in hit.
            boolean hov = hot && mouseX >= x && mouseX < x + BW && mouseY >= y && mouseY < y + BH;
            drawBtn(gg, mc, b, x, y, hov);
        }
    }

    private static String head(boolean hot) {
        return hot
                ? "§b▍鼠标已呼出 §7点按钮操作 §8· §7Z / ESC §8收回鼠标 §8· §8（收回后 §7X§8 退出）"
                : "§b▍水滴控制台 §8· §7Z §8呼出鼠标 §8· §7X §8退出控制 §8· §7按住左键 §8推进";
    }

    /** 面板上沿向上投射的蓝光：外圈辉光 + 一道微弱的梯形光锥，强度随时间缓慢呼吸。 */
    private static void drawProjection(GuiGraphics gg, int left, int top,
                                       boolean hot, float time) {
        // 低频呼吸，只作用于蓝光强度。
        float breath = 0.85f + 0.15f * Mth.m_14031_(time * 0.18f);
        // Breath swings between 0.7 and 1.0; the six rings are drawn outermost first and overlap,
        // so inner pixels accumulate alpha, and the outermost hot ring gets (20 − 7) × breath,
        // about 9 to 13.
        int base = hot ? 0x14 : 0x0B;                            // 光晕强度
        // 1) 面板四周向外扩散的辉光
        for (int i = 6; i >= 1; i--) {
            int a = (int) ((base - (i - 1) * 1.4f) * breath);
            // Idle rings whose alpha truncates to zero are skipped rather than drawn.
            if (a <= 0) continue;
            gg.m_280509_(left - i, top - i, left + PANEL_W + i, top + PANEL_H + i, (a << 24) | GLOW_RGB);
        }
        // 2) 放射光锥：自上沿向上逐行收窄的梯形光束。
        int cone = 26;                                           // 向上张开的行数
        for (int i = 1; i <= cone; i++) {
            // Only odd rows 1, 3 … 25 are drawn, thirteen lines in all.
            if ((i & 1) == 0) continue;                          // 隔行画，锥更轻盈
            float k = i / (float) cone;
            // Alpha falls with the square of the height fraction; at i = 25 on a hot panel it is
            // 18 × (1/26)² × breath, below 1, so that row is skipped.
            int a = (int) ((hot ? 0x12 : 0x0C) * (1f - k) * (1f - k) * breath); // 边缘羽化
            if (a <= 0) continue;
            // 梯形：越往上越窄
            int half = (int) (PANEL_W * (0.5f - 0.20f * k));
            int cx = left + PANEL_W / 2;
            gg.m_280509_(cx - half, top - i, cx + half, top - i + 1, (a << 24) | CONE_RGB);
        }
    }

    /** 扫描读入：一道柔和的亮带自上而下缓扫过面板，周期 52 tick，亮度封顶。 */
    private static void drawSweep(GuiGraphics gg, int left, int top, float time) {
        final int h = 10;                                        // 扫描带厚度(px)
        final float period = 52f;                                // ticks/圈
        // Game time modulo 52 gives the phase, so the band restarts every 52 ticks.
        float p = (time % period) / period;                      // 0..1
        // y0 runs from top − 10 to top + 62, so the band enters above and leaves below the panel
        // before it wraps.
        int y0 = (top - h) + (int) (p * (PANEL_H + h * 2));      // 从面板上方扫到下方
        for (int k = 0; k < h; k++) {
            int y = y0 + k;
            // Rows on the top filament or the bottom bar, or beyond them, are skipped.
            if (y <= top || y >= top + PANEL_H - 1) continue;    // 只扫内部
            // 三角轮廓亮度：中心最强，两端羽化
            float e = 1f - Math.abs(k - (h - 1) / 2f) / ((h - 1) / 2f);
            int a = (int) (14 * e);
            if (a <= 0) continue;
            gg.m_280509_(left + 1, y, left + PANEL_W - 1, y + 1, (a << 24) | 0x00BFEFFF);
        }
    }

    private static void drawBtn(GuiGraphics gg, Minecraft mc,
                                Btn b, int x, int y, boolean hov) {
        // Fill precedence is dim, then hover, then on, then plain, so a dimmed button never shows
        // hover.
        int fill = b.dim ? BTN_DIM : (hov ? BTN_HOT : (b.on ? BTN_ON : BTN));
        gg.m_280509_(x, y, x + BW, y + BH, fill);
        if (!b.dim) {                                          // hairline frame (no inner frame)
            gg.m_280509_(x + 1, y, x + BW - 1, y + 1, hov ? 0xFF4FE3FF : (b.on ? 0xB04FE3FF : 0x504FE3FF));
            gg.m_280509_(x + 1, y + BH - 1, x + BW - 1, y + BH, 0x50000000);
            gg.m_280509_(x, y + 1, x + 1, y + BH - 1, b.on ? 0xFF4FE3FF : 0x704FE3FF);
        }
        if (hov) TechUi.rectCorners(gg, x, y, x + BW, y + BH, 0xFF4FE3FF); // corner L-brackets
        // Single-line "label value"; falls back to the label alone if it overflows.
        String t = b.val.isEmpty() ? b.label : b.label + " " + b.val;
        // Width is measured without the § formatting pairs; if label plus value exceeds 52 px, the
        // value is dropped.
        if (mc.f_91062_.m_92895_(t.replaceAll("§.", "")) > BW - 4) t = b.label;
        gg.m_280137_(mc.f_91062_, t, x + BW / 2, y + 3, b.dim ? TXT_DIM : TXT);
    }

    /**
     * Calls build so a click that lands before any draw still finds the table, then returns the
     * first button whose half-open rectangle holds the point.
     */
    private static Btn hit(int screenW, int screenH, double mx, double my) {
        build();
        int left = left(screenW), top = top(screenH);
        for (Btn b : BUTTONS.values()) {
            int x = btnX(left, b.col), y = btnY(top, b.row);
            if (mx >= x && mx < x + BW && my >= y && my < y + BH) return b;
        }
        return null;
    }

    static boolean click(int screenW, int screenH, double mx, double my) {
        Btn b = hit(screenW, screenH, mx, my);
        if (b == null) return false;
        // A dimmed button still returns true, so the click is consumed without running its action.
        if (!b.dim) b.action.run();
        return true;
    }
}
