// Stand-in for Minecraft's BufferBuilder: keeps no vertex data, only counts the vertices ended.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    /** Every vertex ended (m_5752_) on any BufferBuilder since start-up. */
    public static long vertices;

    private boolean building;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        // The returned buffer carries nothing, unlike Minecraft's, which holds the built vertices
        // and draw state for the upload.
        return new RenderedBuffer();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) { return this; }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override
    public VertexConsumer m_86008_(int overlay) { return this; }

    @Override
    public VertexConsumer m_85969_(int light) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() { vertices++; }

    public static final class RenderedBuffer {
        RenderedBuffer() {}
    }
}
