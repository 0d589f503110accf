// Stand-in for Minecraft's RenderType: a named layer that vertices are drawn into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType CUTOUT = new RenderType();

    private RenderType() {}

    /** The cutout block layer. */
    public static RenderType m_110463_() { return CUTOUT; }

    /** The opaque entity layer for a texture. */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType(); }

    /** The translucent entity layer for a texture. */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType(); }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Every argument is ignored and a new instance comes back on each call.
        return new RenderType();
    }

    public static final class CompositeState {
        private CompositeState() {}

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private CompositeStateBuilder() {}

            /**
             * Each setter ignores its shard and returns the builder unchanged.
             */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) { return this; }

            public CompositeStateBuilder m_173290_(RenderStateShard.TextureStateShard texture) { return this; }

            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) { return this; }

            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard lightmap) { return this; }

            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard overlay) { return this; }

            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) { return this; }

            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard writeMask) { return this; }

            /** Ends the builder; the flag says whether the layer draws an outline. */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
