// Stand-in for Minecraft's Font: a fixed width per character (colour codes take none); draws nothing.
package net.minecraft.client.gui;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class Font {
    public int m_92895_(String text) {
        // Every character counts 6 wide here, unlike Minecraft, which uses each glyph's own width.
        return 6 * text.replaceAll("§.", "").length();
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffer,
                         DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH }
}
