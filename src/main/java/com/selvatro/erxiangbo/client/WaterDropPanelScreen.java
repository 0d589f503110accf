/*
 * Shows a fixed-size control panel centred on the window for the local player's own drop entity.
 * Each frame it looks that entity up through myDrop and prints its name, phase, distance, height,
 * time, nearby creature count, civ progress and clean range, plus a spinning mark. Five
 * TechButtons either send packets to the server, enter control mode, or close the screen. Button
 * labels are rewritten both at setup and on every render through refreshLabels, so they follow
 * state the server changes. The screen does not pause the game, and Esc closes it.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * 水滴控制台：状态读出 + 屏幕上的文字按钮。
 */
public class WaterDropPanelScreen extends Screen {

    /** 控制台总宽 / 高 / 按钮宽 / 行高 / 行距（固定尺寸,居中 panel）。 */
    private static final int PANEL_W = 396, PANEL_H = 164, BW = 180, ROW_H = 20, ROW_GAP = 4;

    public WaterDropPanelScreen() {
        super(Component.m_237113_("智子 · 水滴控制台"));
    }

    /**
     * Kept so refreshLabels can relabel them. They stay null until setup runs, which is why
     * refreshLabels checks each one.
     */
    private TechButton summonBtn, huntBtn, rangeBtn;

    @Override
    protected void m_7856_() {
        // Activates SophonVisual before the panel is laid out and its buttons are added.
        SophonVisual.activate();

        // top sits 82 above the centre, about half of PANEL_H (164), so the panel is vertically
        // centred. left is cx-198.
        int cx = this.f_96543_ / 2, top = this.f_96544_ / 2 - 82;
        // bx2 = bx1+188 and full = 368, so the two row-0 buttons (180+8+180) exactly span the full
        // row width.
        int left = cx - PANEL_W / 2, bx1 = left + 14, bx2 = bx1 + BW + 8, full = PANEL_W - 28;
        WaterDropEntity d = myDrop();
        /* 第 1 行:召唤 + 进入控制(主操作) */
        summonBtn = new TechButton(bx1, rowY(top, 0), BW, ROW_H, Component.m_237113_("召唤"), () -> {
            // Sends CallPacket and then closes, and it sends the same packet whether the label
            // currently reads summon or recall.
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
            m_7379_();
        }, true);
        this.m_142416_(summonBtn);
        this.m_142416_(new TechButton(bx2, rowY(top, 0), BW, ROW_H, Component.m_237113_("进入控制"), () -> {
            WaterDropClientHooks.enterControl();
            m_7379_();
        }, true));
        /* 第 2 行:自动清理(宽) + 范围循环(窄) */
        final int RW = 96;
        // Row 1 splits the 368 width into a 264-wide hunt button, an 8-pixel gap and the 96-wide
        // range button.
        huntBtn = new TechButton(bx1, rowY(top, 1), full - RW - 8, ROW_H, Component.m_237113_("自动清理"), () -> {
            WaterDropEntity cur = myDrop();
            // Toggles the hunt. With no drop, or a drop that is not hunting, it asks for on,
            // otherwise off.
            boolean on = (cur == null) || !cur.isHunting();
            ModNetwork.CHANNEL.sendToServer(WaterDropScan.huntPacket(on, false));
        }, false);
        this.m_142416_(huntBtn);
        // The range is cycled on the server, and the new name appears only once the entity reports
        // it back.
        rangeBtn = new TechButton(bx1 + full - RW, rowY(top, 1), RW, ROW_H, Component.m_237113_("范围"), () ->
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleCleanRangePacket()), false);
        this.m_142416_(rangeBtn);
        this.m_142416_(new TechButton(bx1, rowY(top, 2), full, ROW_H, Component.m_237113_("关闭"), this::m_7379_, false));
        // Uses the drop read before the buttons were made, so labels are right from the first
        // frame.
        refreshLabels(d);
    }

    private static int rowY(int top, int n) {
        // Row 0 is at top+76, row 1 at top+100 and row 2 at top+124, ending at top+144 above the
        // hint line at top+151.
        return top + 76 + n * (ROW_H + ROW_GAP);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg);
        // Must match the geometry in setup, or the text would drift away from the buttons.
        int cx = this.f_96543_ / 2, top = this.f_96544_ / 2 - 82, left = cx - PANEL_W / 2;
        WaterDropEntity d = myDrop();

        TechUi.panel(gg, this.f_96541_, left, top, PANEL_W, PANEL_H, "智子 · 水滴控制台");

        // Falls back to the summon hint when there is no drop or its name value is null.
        String name = (d == null || d.m_7770_() == null) ? "§8（还没召唤 —— 点左边「召唤」）" : "§f" + d.m_7770_().getString();
        // With no drop, phase -1 reaches the switch default and shows the unbound label.
        String st = "§7状态 " + phaseName(d == null ? -1 : d.getPhase())
                + " §8| §7距离 §f" + distText(d) + " §8| §7高度 §f" + yText(d);
        gg.m_280056_(this.f_96547_, name, left + 14, top + 26, 0xFFFFFF, false);
        gg.m_280056_(this.f_96547_, st, left + 14, top + 38, 0xAAAAAA, false);
        /* 第三行:游戏时间 + 周围生物数 */
        gg.m_280056_(this.f_96547_, "§7时间 §f" + WaterDropHud.dayTime(Minecraft.m_91087_())
                + "   §7周围生物 §f" + (WaterDropScan.isEnabled() ? WaterDropScan.count() + " 只" : "§8（扫描关）"),
                left + 14, top + 50, 0xAAAAAA, false);
        /* 第四行:文明进度 + 当前清理范围 */
        gg.m_280056_(this.f_96547_, "§7文明 §f" + (d == null ? "§8—" : d.civsDoneCount() + "§7/§f" + d.civs().size())
                + "   §7清理范围 §f" + (d == null ? "§8—" : d.getCleanRangeName()), left + 14, top + 62, 0xAAAAAA, false);

        /* 右上旋转的智子小标志 + 说明文字 */
        int markX = left + PANEL_W - 44, markY = top + 38;
        // Completes one turn every 6000 ms. For example, 1500 ms into the cycle gives 0.25 × 2π ≈
        // 1.571 rad.
        float spin = (System.currentTimeMillis() % 6000L) / 6000f * 6.2831855f;
        drawSophonMark(gg, markX, markY, 15, spin);
        String cap = "智子·已接管";
        // Subtracts half the caption's width so the text is centred under the mark.
        gg.m_280056_(this.f_96547_, "§b" + cap, markX - this.f_96547_.m_92895_(cap) / 2, markY + 20, 0xFFFFFF, false);

        /* 底部操作提示 */
        gg.m_280056_(this.f_96547_,
                "§8驾驶中：§f左键§8推进 §fZ§8呼出鼠标 §fX§8退出 §8· §7其余开关在底部面板上",
                left + 14, top + PANEL_H - 13, 0x7FA6BC, false);

        // Runs before the widgets are drawn, so labels reflect this frame's entity state.
        refreshLabels(d);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    /** 智子小标志:点状外环 + 半透明芯底 + 亮芯 + 6 条随 spin 旋转的辐条。 */
    private static void drawSophonMark(GuiGraphics gg, int cx, int cy, int r, float spin) {
        final int RING = 0xFF4FC3E8, SPOKE = 0xFF8FE4FF, CORE = 0xFFD9F6FF;
        // Places 32 one-pixel dots on a circle of radius r, with each position rounded to whole
        // pixels.
        for (int i = 0; i < 32; i++) {                                       // 外环:32 个点
            double t = Math.PI * 2 * i / 32.0;
            int x = cx + (int) Math.round(Math.cos(t) * r), y = cy + (int) Math.round(Math.sin(t) * r);
            gg.m_280509_(x, y, x + 1, y + 1, RING);
        }
        gg.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, 0x334FC3E8);   // 半透明芯底
        gg.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, CORE);         // 内芯亮点
        /* 辐条:以芯为原点旋转,每条相隔 60° */
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(cx, cy, 0);
        // Turns the whole spoke set by spin first, so it rotates as a unit over time.
        gg.m_280168_().m_252781_(Axis.f_252403_.m_252961_(spin));            // spin 已是转动角(弧度)
        for (int i = 0; i < 6; i++) {
            // The turn builds up each iteration, so the spokes sit at spin plus 60°, 120° and so
            // on up to 360°. Each spoke is a bar running from x=3 to r-2.
            gg.m_280168_().m_252781_(Axis.f_252403_.m_252977_(60f));
            gg.m_280509_(3, -1, r - 2, 0, SPOKE);
        }
        gg.m_280168_().m_85849_();
    }

    /** 按当前状态刷新按钮文字（召唤/自动清理/范围）。 */
    private void refreshLabels(WaterDropEntity d) {
        // Counts as not hunting whenever there is no drop.
        boolean hunting = (d != null) && d.isHunting();
        if (summonBtn != null) summonBtn.m_93666_(Component.m_237113_(d == null ? "召唤水滴" : "召回"));
        if (huntBtn != null) {
            // While idle, the button shows whether WaterDropScan is set to run once or
            // continuously.
            String how = (WaterDropScan.mode() == WaterDropScan.Mode.ONCE) ? "§b单次" : "§b持续";
            huntBtn.m_93666_(Component.m_237113_("自动清理 " + (hunting ? "§c进行中…" : how)));
        }
        if (rangeBtn != null)
            rangeBtn.m_93666_(Component.m_237113_("范围 " + (d == null ? "—" : d.getCleanRangeName())));
    }

    private String yText(WaterDropEntity d) {
        // Height rounded to a whole number, or "--" with no drop.
        return d == null ? "--" : String.format("%.0f", d.m_20186_());
    }

    /** 我的水滴。 */
    private static WaterDropEntity myDrop() {
        // Returns null when there is no level, no player or no owned drop. Otherwise it returns
        // the first owned drop found in a scan of all client entities, and that scan runs on every
        // render and every hunt click.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player p = Minecraft.m_91087_().f_91074_;
        if (level == null || p == null) return null;
        for (Entity e : level.m_104735_()) {
            if (e instanceof WaterDropEntity drop && drop.isOwnedBy(p)) return drop;
        }
        return null;
    }


    private String distText(WaterDropEntity d) {
        Player p = Minecraft.m_91087_().f_91074_;
        // Takes the square root of the squared distance and prints it in whole blocks.
        return (d == null || p == null) ? "--" : String.format("%.0f 格", Math.sqrt(p.m_20280_(d)));
    }

    private static String phaseName(int phase) {
        // The PHASE_ constants must be compile-time constants for these case labels to compile.
        return switch (phase) {
            case WaterDropEntity.PHASE_HOVER -> "§a悬停待命";
            case WaterDropEntity.PHASE_LAUNCH -> "§e起飞中";
            case WaterDropEntity.PHASE_CRUISE -> "§c打击中";
            case WaterDropEntity.PHASE_STOP -> "§b已停住";
            default -> "§8未绑定";
        };
    }

    /** 打开控制台时不暂停游戏。 */
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Returning true stops the key from being handled again.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { m_7379_(); return true; } /* Esc 关台 */
        // Any key other than Esc falls through to the screen's default handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** 控制台按钮,绘制交给 {@link TechUi#button}。 */
    static final class TechButton extends AbstractWidget {
        private final Runnable action;
        /**
         * Passed to TechUi.button to pick the main-action look used by the row-0 buttons.
         */
        private final boolean primary;

        TechButton(int x, int y, int w, int h, Component label, Runnable action, boolean primary) {
            super(x, y, w, h, label);
            this.action = action;
            this.primary = primary;
        }

        @Override
        protected void m_87963_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            TechUi.button(gg, Minecraft.m_91087_(), this.m_252754_(), this.m_252907_(),
                    this.m_5711_(), this.m_93694_(), this.m_6035_().getString(),
                    this.m_198029_(), primary, this.f_93623_);
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            // A null action makes the click do nothing.
            if (action != null) action.run();
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) { this.m_168802_(out); }
    }

}
