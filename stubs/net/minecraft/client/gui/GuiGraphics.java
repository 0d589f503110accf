// Stand-in for Minecraft's GuiGraphics: records each string drawn with its position and colour, and
// counts fills and blits; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** A string drawn at a GUI position, in ARGB colour. */
    public record Text(String text, int x, int y, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public int fills;
    public int blits;
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }

    public int m_280182_() { return Minecraft.m_91087_().m_91268_().m_85445_(); }

    public int m_280206_() { return Minecraft.m_91087_().m_91268_().m_85446_(); }

    /**
     * The shadow flag is not recorded in the Text.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280056_(font, text.getString(), x, y, color, true);
    }

    public void m_280137_(Font font, String text, int cx, int y, int color) {
        m_280056_(font, text, cx - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int cx, int y, int color) { m_280137_(font, text.getString(), cx, y, color); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills++; }

    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        blits++;
    }

    /** Every string drawn so far, one per line. */
    public String allText() {
        StringBuilder sb = new StringBuilder();
        for (Text t : texts) sb.append(t.text()).append('\n');
        return sb.toString();
    }
}
