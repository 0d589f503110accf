package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.ErXiangBoEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Screen-space countdown for the nearest armed foil: a large, gently drifting
 * and flickering readout above the crosshair that shifts from pale white to
 * red as release nears. Only shown within {@link #SHOW_DIST} blocks, with the
 * GUI visible and no screen open.
 */
@OnlyIn(Dist.CLIENT)
public final class ErXiangBoHud {
    private ErXiangBoHud() {}

    private static final double SHOW_DIST = 64.0;
    private static final float SCALE = 6.0f; // text scale factor

    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;            // F1
        if (mc.f_91080_ != null) return;             // hidden while a menu is open

        ErXiangBoEntity foil = null;
        double best = Double.MAX_VALUE;
        for (Entity e : mc.f_91073_.m_104735_()) {
            // Only hovering foils count; strict less-than keeps the first of equally near foils.
            if (e instanceof ErXiangBoEntity f && f.getState() == ErXiangBoEntity.STATE_HOVER) {
                double d = mc.f_91074_.m_20270_(f);
                if (d < best) { best = d; foil = f; }
            }
        }
        // Also returns when nothing matched, since best is then still Double.MAX_VALUE.
        if (foil == null || best > SHOW_DIST) return;

        float t = mc.f_91074_.f_19797_ + partialTick;
        // Subtracting partialTick makes the readout fall smoothly between ticks, and the clamp
        // stops negative values. Example: 41 ticks left at partialTick 0.6 shows 2.02.
        double secsLeft = Math.max(0.0, (foil.getTicksLeft() - partialTick) / 20.0);
        // Locale.ROOT keeps a dot as the decimal separator in every language.
        String txt = String.format(Locale.ROOT, "%.2f", secsLeft);

        final int cx = g.m_280182_() / 2;
        final int cy = g.m_280206_() / 2 - 46; // a bit high: never over the crosshair

        // Colour ramps from pale white to red as release nears.
        float total = Math.max(1f, ErXiangBoEntity.countdownTicks() / 20f);
        // Total is in seconds and at least 1, so there is no division by zero. With a 10 s
        // countdown and 2.5 s left, heat is 0.75.
        float heat = Mth.m_14036_(1f - (float) secsLeft / total, 0f, 1f);
        int cr = 255, cg = (int) Mth.m_14179_(heat, 238f, 46f), cb = (int) Mth.m_14179_(heat, 255f, 46f);

        // Holographic life: the whole readout drifts slowly and a soft flicker
        // breathes its opacity.
        float driftX = (float) Math.sin(t * 0.11f) * 2.2f;
        float driftY = (float) Math.cos(t * 0.09f) * 1.6f;
        // Opacity factor swings between 0.68 and 1.0.
        float flick = 0.68f + 0.32f * (float) Math.abs(Math.sin(t * 0.83f));

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx + driftX, cy + driftY, 0);
        pose.m_85841_(SCALE, SCALE, 1f);

        float w = mc.f_91062_.m_92895_(txt) / 2f;

        // Faint wide glow, then the crisp fill, both without a backdrop box.
        pose.m_85836_();
        pose.m_85841_(1.22f, 1.22f, 1f);
        // Offsets are divided by 1.22 so that, after the extra scale, the glow starts at the same
        // left edge and top as the fill.
        g.m_280056_(mc.f_91062_, txt, Math.round(-w / 1.22f), Math.round(-4 / 1.22f),
                ((int) (70 * flick) << 24) | (((cr * 2 / 3) << 16) | ((cg * 2 / 3) << 8) | (cb * 2 / 3)), false);
        pose.m_85849_();
        g.m_280056_(mc.f_91062_, txt, Math.round(-w), -4,
                ((int) (195 * flick) << 24) | (cr << 16) | (cg << 8) | cb, false);

        pose.m_85849_();
    }
}
