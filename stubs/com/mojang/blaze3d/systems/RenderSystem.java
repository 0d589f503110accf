// Stand-in for Minecraft's RenderSystem: GL state calls do nothing; the values read back are kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final float[] shaderFogColor = {0f, 0f, 0f, 0f};
    /**
     * Nothing here changes it, so it stays identity; Minecraft's is replaced when the model-view
     * stack is applied.
     */
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static float shaderFogStart;
    private static float shaderFogEnd = 1f;

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void depthMask(boolean write) {}

    public static void lineWidth(float width) {}

    public static void clear(int mask, boolean checkError) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}

    /**
     * Stores at once on any thread; Minecraft's queues the call off the render thread.
     */
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static float[] getShaderFogColor() { return shaderFogColor; }

    public static float getShaderFogStart() { return shaderFogStart; }

    public static void setShaderFogStart(float start) { shaderFogStart = start; }

    public static float getShaderFogEnd() { return shaderFogEnd; }

    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
}
