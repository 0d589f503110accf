// Stand-in for Minecraft's BufferUploader: drawing a finished buffer does nothing here.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
