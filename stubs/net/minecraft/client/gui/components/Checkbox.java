// Stand-in for Minecraft's Checkbox: a labelled box that a click toggles.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A click flips the flag that m_93840_ reports; nothing is drawn here.
 */
public class Checkbox extends AbstractWidget {
    private boolean selected;

    public Checkbox(int x, int y, int w, int h, Component message, boolean selected) {
        super(x, y, w, h, message);
        this.selected = selected;
    }

    public boolean m_93840_() { return selected; }

    @Override
    public void m_5716_(double mouseX, double mouseY) { selected = !selected; }

    @Override
    protected void m_87963_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput out) {}
}
