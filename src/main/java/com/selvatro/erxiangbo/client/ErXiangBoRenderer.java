package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.entity.ErXiangBoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Renders one translucent jade sheet that tilts, spins and bobs in the air,
 * growing brighter and more opaque as the timer runs out. On detonation the
 * same sheet folds flat while shrinking and fading, and the collapse visual
 * takes over.
 */
@OnlyIn(Dist.CLIENT)
public class ErXiangBoRenderer extends EntityRenderer<ErXiangBoEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("erxiangbo", "textures/item/er_xiang_bo.png");

    // Sheet size in world blocks.
    private static final float SHEET = 0.90f;
    private static final float DIM = 0.55f;
    private static final float ALPHA_MIN = 0.40f;
    private static final float ALPHA_MAX = 1.00f;

    public ErXiangBoRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(ErXiangBoEntity entity) { return TEX; }

    @Override
    public void m_7392_(ErXiangBoEntity foil, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int state = foil.getState();
        // Age plus partialTick keeps every animation smooth between ticks.
        float t = foil.f_19797_ + partialTick;

        if (state == ErXiangBoEntity.STATE_HOVER) {
            // --- Tilted, spinning, gently bobbing sheet ---
            float bob = (float) Math.sin(t * 0.09f) * 0.055f;
            float spin = t * 1.4f;             // fast continuous spin Y
            float wobble = (float) Math.sin(t * 0.045f) * 12f;  // slow wobble
            float lean = 16f;                  // permanent lean so it never reads as flat

            int ticksLeft = foil.getTicksLeft();
            float total = Math.max(1f, ErXiangBoEntity.countdownTicks());
            // 0 when the countdown starts and 1 at release. The floor of 1 avoids division by
            // zero.
            float freeze = Mth.m_14036_(1f - ticksLeft / total, 0f, 1f);

            // Last 2s: the foil destabilizes - jitter grows, foreshadowing the collapse.
            float near = ticksLeft < 40 ? 1f - ticksLeft / 40f : 0f;
            // near stays 0 until fewer than 40 ticks (2 s) remain, then rises linearly. With 10
            // ticks left, near is 0.75 and the jitter is 0.0165 blocks.
            float jitter = near * 0.022f;

            pose.m_85836_();
            // Different frequencies on X and Z keep the jitter from tracing a straight line.
            pose.m_85837_(Math.sin(t * 9f) * jitter, 0.75 + bob,
                    Math.cos(t * 7f) * jitter);
            // Order matters: lean and wobble tilt the sheet first, and the spin then carries that
            // tilt around. Reordering changes the motion.
            pose.m_252781_(Axis.f_252436_.m_252977_(spin));
            pose.m_252781_(Axis.f_252403_.m_252977_(wobble));
            pose.m_252781_(Axis.f_252529_.m_252977_(lean));

            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEX));
            float brightness = DIM + (1f - DIM) * freeze;
            // Halfway through, brightness is 0.775 and alpha is 0.7.
            float alpha = ALPHA_MIN + (ALPHA_MAX - ALPHA_MIN) * freeze;
            emitSheet(pose, vc, SHEET, brightness, alpha);
            pose.m_85849_();

            // Drawn outside the sheet transform so the digits do not spin or tilt with it.
            drawGhostCountdown(foil, t, partialTick, pose, buffer, ticksLeft);
        }

        if (state == ErXiangBoEntity.STATE_WAVE) {
            float p = foil.getProgress();
            // fade reaches 0 at progress 1/6, when the fold is only 15 degrees. At progress 0.1
            // the sheet is 0.36 blocks wide with alpha 0.248.
            float fade = Math.max(0f, 1f - p * 6f);
            if (fade > 0.01f) {
                pose.m_85836_();
                pose.m_85837_(0, 0.75, 0);
                pose.m_252781_(Axis.f_252436_.m_252977_(t * 1.4f));
                pose.m_252781_(Axis.f_252529_.m_252977_(-90f * p)); // unfold flat
                VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEX));
                emitSheet(pose, vc, SHEET * fade, 1f, 0.62f * fade);
                pose.m_85849_();
            }
        }

        // Any state other than hover, not just the wave, gets the collapse visual.
        if (state != ErXiangBoEntity.STATE_HOVER) {
            CollapseVisual.render(pose, buffer, foil, partialTick);
        }
    }

    /**
     * Countdown floating above the foil, facing the camera and drawn through
     * walls, with a faint enlarged glow pass behind the digits. Skipped beyond
     * 96 blocks.
     */
    private void drawGhostCountdown(ErXiangBoEntity foil, float t, float partialTick,
                                    PoseStack pose, MultiBufferSource buffer, int ticksLeft) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91074_.m_20270_(foil) > 96) return;

        // Same formula as the HUD, using the tick count the caller read once.
        double secsLeft = Math.max(0.0, (ticksLeft - partialTick) / 20.0);
        String txt = String.format(Locale.ROOT, "%.2f", secsLeft);

        // Same heat ramp as the HUD so the two never disagree visually.
        float total = Math.max(1f, ErXiangBoEntity.countdownTicks() / 20f);
        float heat = Mth.m_14036_(1f - (float) secsLeft / total, 0f, 1f);
        int cr = 255, cg = (int) Mth.m_14179_(heat, 238f, 46f), cb = (int) Mth.m_14179_(heat, 255f, 46f);

        pose.m_85836_();
        // Hover above the sheet with a slight drift.
        pose.m_85837_(Math.sin(t * 0.13f) * 0.05, 1.35, Math.cos(t * 0.11f) * 0.05);
        pose.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        float sc = 0.032f;
        // Negative X and Y turn font coordinates, whose Y grows downward, upright in world space.
        // One font unit is 0.032 blocks.
        pose.m_85841_(-sc, -sc, sc);

        Font font = mc.f_91062_;
        Component comp = Component.m_237113_(txt);
        int w = font.m_92852_(comp);
        // Taken before the glow's extra scale, so the body is drawn at normal size.
        Matrix4f mat = pose.m_85850_().m_252922_();

        final int y = -4;
        float flick = 0.72f + 0.28f * (float) Math.abs(Math.sin(t * 0.9f));

        // Dimmer glow colour and full body colour; both flicker together so the
        // halo never de-syncs from the digits.
        int glow = (((int) (90 * flick)) << 24) | (((cr * 2 / 3) << 16) | ((cg * 2 / 3) << 8) | (cb * 2 / 3));
        int body = (((int) (215 * flick)) << 24) | (cr << 16) | (cg << 8) | cb;

        // Slightly enlarged glow pass, then the body on top.
        pose.m_85836_();
        pose.m_85841_(1.25f, 1.25f, 1f);
        // Placed at -w/2, the scaled glow stays centred on the digits. 0xF000F0 draws it at full
        // light.
        font.m_272077_(comp, -w / 2f, y, glow, false, pose.m_85850_().m_252922_(),
                buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        pose.m_85849_();
        font.m_272077_(comp, -w / 2f, y, body, false, mat,
                buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);

        pose.m_85849_();
    }

    private static void emitSheet(PoseStack pose, VertexConsumer vc, float size,
                                  float brightness, float alpha) {
        float h = size / 2f;
        // Clamping keeps each value within a single 0..255 colour channel.
        int c = Math.max(0, Math.min(255, (int) (brightness * 255f)));
        int a = Math.max(0, Math.min(255, (int) (alpha * 255f)));
        quad(vc, pose.m_85850_().m_252922_(), h, c, a);
    }

    /** Single full-bright quad facing +Z. */
    private static void quad(VertexConsumer vc, Matrix4f mat, float h, int c, int a) {
        // Corners run counter-clockwise as seen from +Z. The lower corners take v=1 so the texture
        // is not upside down.
        vc.m_252986_(mat, -h, -h, 0f).m_6122_(c, c, c, a).m_7421_(0f, 1f)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
          .m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(mat, h, -h, 0f).m_6122_(c, c, c, a).m_7421_(1f, 1f)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
          .m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(mat, h, h, 0f).m_6122_(c, c, c, a).m_7421_(1f, 0f)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
          .m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(mat, -h, h, 0f).m_6122_(c, c, c, a).m_7421_(0f, 0f)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
          .m_5601_(0f, 0f, 1f).m_5752_();
    }
}
