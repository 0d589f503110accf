// Stand-in for Minecraft's BlockRenderDispatcher: each block's model is a cube whose six sides carry
// the sprite named after the block (<ns>:block/<name>); air has the missing-texture model.
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private final BakedModel missing =
            new BakedModel(new TextureAtlasSprite(MissingTextureAtlasSprite.m_118071_(), 0f, 1f, 0f, 1f), Map.of());
    private final Map<Block, BakedModel> models = new HashMap<>();

    public BakedModel m_110910_(BlockState state) {
        if (state.m_60795_()) return missing;
        // Cached per block, so all states of one block share a model, while Minecraft gives each
        // state its own.
        return models.computeIfAbsent(state.m_60734_(), b -> {
            ResourceLocation key = ForgeRegistries.BLOCKS.m_7981_(b);
            TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation(key.m_135827_(), "block/" + key.m_135815_()), 0f, 1f, 0f, 1f);
            Map<Direction, List<BakedQuad>> sides = new EnumMap<>(Direction.class);
            for (Direction d : Direction.values()) sides.put(d, List.of(new BakedQuad(sprite, -1)));
            return new BakedModel(sprite, sides);
        });
    }
}
