// Stand-in for Minecraft's SpriteContents: the image behind a sprite, known here only by name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    /**
     * Takes only a name; the game's contents also hold the image and its frames.
     */
    public SpriteContents(ResourceLocation name) { this.name = name; }

    public ResourceLocation m_246162_() { return name; }
}
