// Stand-in for Minecraft's BlockRenderDispatcher: every block state has the missing-texture model here.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BakedModel missing =
            new BakedModel(new TextureAtlasSprite(MissingTextureAtlasSprite.m_118071_(), 0f, 1f, 0f, 1f), Map.of());

    public BakedModel m_110910_(BlockState state) { return missing; }
}
