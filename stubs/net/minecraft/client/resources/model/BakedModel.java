// Stand-in for Minecraft's BakedModel: a block model's quads by side and its particle sprite.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * A class here; in the game BakedModel is an interface each model implements.
 */
public class BakedModel {
    private final TextureAtlasSprite particle;
    private final Map<Direction, List<BakedQuad>> quadsBySide;

    /** The null side, if given, holds the quads that face no side. */
    public BakedModel(TextureAtlasSprite particle, Map<Direction, List<BakedQuad>> quadsBySide) {
        this.particle = particle;
        this.quadsBySide = new HashMap<>(quadsBySide);
    }

    /** The quads of one side; the state, seed, data and layer do not change them here. */
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType renderType) {
        return quadsBySide.getOrDefault(side, List.of());
    }

    public TextureAtlasSprite getParticleIcon(ModelData data) { return particle; }
}
