/*
 * Full-screen console that frees the mouse: each frame it draws the panel in its hot state with a
 * game-time clock, passes left clicks to the panel, and closes on a right click, Escape or the
 * console key.
 */
package com.selvatro.erxiangbo.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * 水滴控制台界面：呼出鼠标后显示 {@link WaterDropConsolePanel} 并把点击交给它处理；
 * ESC、{@link WaterDropHud#KEY_CONSOLE} 或右键关闭。
 */
public class WaterDropConsoleScreen extends Screen {

    public WaterDropConsoleScreen() {
        super(Component.m_237113_("水滴控制台"));
    }

    /** 不暂停单人：控制台是操作水滴的界面而非菜单，游戏继续运行。 */
    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // 游戏时间供扫描带、投影呼吸等缓慢动画使用。
        float t = (f_96541_.f_91073_ == null ? 0f : f_96541_.f_91073_.m_46467_()) + partialTick;
        WaterDropConsolePanel.draw(gg, f_96541_, f_96543_, f_96544_, true, mouseX, mouseY, t);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click that misses every button falls through to the default handling.
        if (button == 0 && WaterDropConsolePanel.click(f_96543_, f_96544_, mouseX, mouseY)) return true;
        if (button == 1) { m_7379_(); return true; }                  // 右键即收回鼠标
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC 或控制台键都关闭界面并收回鼠标。
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || WaterDropHud.KEY_CONSOLE.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
