// Stand-in for Minecraft's TextureAtlasSprite: a named sprite and its UV rectangle on the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    /**
     * Takes UVs directly; the game derives them from atlas size and position.
     */
    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.contents = new SpriteContents(name);
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents m_245424_() { return contents; }

    public float m_118409_() { return u0; }

    public float m_118410_() { return u1; }

    public float m_118411_() { return v0; }

    public float m_118412_() { return v1; }
}
