// Stand-in for Minecraft's PostChain: reads the post-effect JSON from the classpath; applying it draws nothing.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    /** Throws IOException when assets/<namespace>/<path> is missing, and a JSON error when it is not an object. */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation id)
            throws IOException {
        String file = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        try (InputStream in = PostChain.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new FileNotFoundException(file);
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // Only checks that the file is a JSON object; unlike Minecraft, the passes and
                // targets it names are neither read nor checked.
                JsonParser.parseReader(r).getAsJsonObject();
            }
        }
    }

    public void m_110025_(int width, int height) {}

    public void m_110023_(float partialTick) {}

    @Override
    public void close() {}
}
