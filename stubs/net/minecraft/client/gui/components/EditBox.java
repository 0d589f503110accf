// Stand-in for Minecraft's EditBox: a text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public void m_94199_(int max) { maxLength = max; }

    public void m_94144_(String v) { value = v.length() > maxLength ? v.substring(0, maxLength) : v; }

    public String m_94155_() { return value; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || value.length() >= maxLength) return false;
        // Appends at the end with no character filter, while Minecraft inserts at the cursor and
        // drops disallowed characters.
        value += c;
        return true;
    }

    /** Backspace (259) deletes the last character while focused. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || keyCode != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        gg.m_280056_(font, value, m_252754_() + 4, m_252907_() + 5, 0xE0E0E0, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {}
}
