/*
 * Lists the locations recorded by the local player's own water drop as clickable rows; picking one
 * sends a cruise request to the server and closes the screen. init and render compute rows, top
 * and left with the same formulas, so the buttons built once in init sit inside the panel that
 * render redraws each frame. Changing one formula without the other misaligns them. The drop is
 * found by scanning client entities each time, and with no drop the list is empty.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * 文明记录 —— 列出已探测到的村庄，点一条让水滴自动巡航过去。
 */
public class CivilScreen extends Screen {
    private static final int PANEL_W = 330;
    private static final int ROW_H = 18;
    private static final int GAP = 3;

    /** 列表里最多摆几条 */
    private static final int MAX_ROWS = 8;

    public CivilScreen() {
        super(Component.m_237113_("文明记录"));
    }

    @Override
    protected void m_7856_() {
        WaterDropEntity drop = myDrop();
        List<BlockPos> civs = drop == null ? List.of() : drop.civs();
        // Only the first MAX_ROWS entries get buttons, while the header drawn in render still
        // reports the full count.
        int rows = Math.min(MAX_ROWS, civs.size());

        int top = (f_96544_ - panelH(rows)) / 2;
        int left = (f_96543_ - PANEL_W) / 2;

        for (int i = 0; i < rows; i++) {
            BlockPos p = civs.get(i);
            // i is the position in the full list, which is what civDone expects.
            m_142416_(new WaterDropPanelScreen.TechButton(
                    left + 12, rowY(top, i), PANEL_W - 24, ROW_H,
                    Component.m_237113_(label(p, i)),
                    () -> cruise(p), true));
        }

        // The close button takes the slot after the last row. When the list is empty it takes slot
        // 1, which leaves slot 0 free for the empty-list hint.
        m_142416_(new WaterDropPanelScreen.TechButton(
                left + 12, rowY(top, Math.max(rows, 1)), PANEL_W - 24, ROW_H,
                Component.m_237113_("关闭"), this::m_7379_, false));
    }

    private void cruise(BlockPos p) {
        // The target is the block centre three blocks above the recorded position, and the current
        // piloting flag is sent along with it.
        ModNetwork.CHANNEL.sendToServer(
                new ModNetwork.CivilCruisePacket(p.m_123341_() + 0.5, p.m_123342_() + 3.0, p.m_123343_() + 0.5,
                        WaterDropClientHooks.isPiloting()));
        WaterDropHud.lockCruise(600);
        m_7379_();
    }

    private String label(BlockPos p, int idx) {
        WaterDropEntity drop = myDrop();
        // 到水滴的距离
        double dist = drop == null ? 0
                : Math.sqrt(drop.m_20275_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5));
        // 已完成的条目划掉显示
        if (drop != null && drop.civDone(idx)) {
            String s = "村庄 #" + (idx + 1) + "  · " + String.format("%.0f", dist) + " 格"
                    + "  · Y " + p.m_123342_() + "  · " + p.m_123341_() + ", " + p.m_123343_();
            return "§a✔ §7§m" + s + "§r";
        }
        return "村庄 #" + (idx + 1) + "  §8·§f " + String.format("%.0f", dist) + " 格"
                + "  §8·§7 Y " + p.m_123342_() + "  §8·§7 " + p.m_123341_() + ", " + p.m_123343_();
    }

    private static int panelH(int rows) {
        // One extra row slot is reserved for the close button, so 3 rows give 58 + 4 * 21 + 26 =
        // 168 pixels.
        return 58 + (rows + 1) * (ROW_H + GAP) + 26;
    }

    private static int rowY(int top, int n) {
        // Rows start 48 pixels below the top and step by ROW_H + GAP = 21.
        return top + 48 + n * (ROW_H + GAP);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        WaterDropEntity drop = myDrop();
        List<BlockPos> civs = drop == null ? List.of() : drop.civs();
        int rows = Math.min(MAX_ROWS, civs.size());

        int top = (f_96544_ - panelH(rows)) / 2;
        int left = (f_96543_ - PANEL_W) / 2;

        TechUi.panel(g, f_96541_, left, top, PANEL_W, panelH(rows), "文明记录");

        g.m_280056_(f_96547_, "§7已探测 §f" + civs.size() + " §7处"
                + (civs.size() > MAX_ROWS ? "§8（只列最近 " + MAX_ROWS + " 条）" : ""), left + 12, top + 26, 0xAAAAAA, false);

        if (civs.isEmpty()) {
            g.m_280056_(f_96547_, "§8还没探测过 —— 驾驶时按 §fJ§8 探测最近的村庄", left + 12, rowY(top, 0) + 5, 0x7FA6BC, false);
        }

        g.m_280056_(f_96547_, "§8点一条 = 让它自己巡航过去（推杆可随时接管）", left + 12, top + panelH(rows) - 14, 0x7FA6BC, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returns the first owned drop met in the scan, or null when no world or player is loaded.
     */
    private static WaterDropEntity myDrop() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player p = Minecraft.m_91087_().f_91074_;
        if (level == null || p == null) {
            return null;
        }
        // 遍历客户端世界里的实体，找自己名下的水滴
        for (Entity e : level.m_104735_()) {
            if (e instanceof WaterDropEntity d && d.isOwnedBy(p)) {
                return d;
            }
        }
        return null;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Esc
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
