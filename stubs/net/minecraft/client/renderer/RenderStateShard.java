// Stand-in for Minecraft's RenderStateShard: one piece of GL state a render type sets; nothing is set here.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    RenderStateShard() {}

    public static class TransparencyStateShard extends RenderStateShard {
        /**
         * The setup and clear actions are never run here, while Minecraft runs them around each
         * draw.
         */
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) {}
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {}
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {}
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {}
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {}
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {}
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {}
    }
}
