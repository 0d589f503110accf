// Stand-in for Minecraft's AbstractWidget: a rectangle with a label that is drawn and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int f_93618_, f_93619_;
    private Component message;
    public boolean f_93623_ = true;
    protected boolean f_93622_;
    private boolean focused;

    protected AbstractWidget(int x, int y, int w, int h, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = w;
        this.f_93619_ = h;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return f_93618_; }

    public int m_93694_() { return f_93619_; }

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    public boolean m_93696_() { return focused; }

    public void m_93692_(boolean focused) { this.focused = focused; }

    public boolean m_198029_() { return f_93622_ || focused; }

    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(gg, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics gg, int mouseX, int mouseY, float partialTick);

    /**
     * Ignores f_93623_; Minecraft's check also needs the widget active and visible.
     */
    public boolean m_5953_(double mx, double my) { return mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_; }

    public boolean m_6375_(double mx, double my, int button) {
        // No click sound plays, unlike Minecraft.
        if (!f_93623_ || button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean m_5534_(char c, int modifiers) { return false; }

    protected abstract void m_168797_(NarrationElementOutput out);

    protected void m_168802_(NarrationElementOutput out) {}
}
