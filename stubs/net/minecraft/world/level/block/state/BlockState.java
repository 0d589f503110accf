// Stand-in for Minecraft's BlockState: a block with property values; one instance per value set.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final StateDefinition<?, ?> definition;
    private final Map<String, Integer> values;

    BlockState(Block block, StateDefinition<?, ?> definition, Map<String, Integer> values) {
        this.block = block;
        this.definition = definition;
        this.values = values;
    }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block b) { return block == b; }

    /**
     * Every tag test gives false in this stub, unlike the game, which checks whether the block is
     * in the tag.
     */
    public boolean m_204336_(TagKey<Block> tag) { return false; }

    /**
     * Any int is accepted here, even outside the property's range, whereas the game throws
     * IllegalArgumentException for such a value too.
     */
    public BlockState m_61124_(IntegerProperty p, int value) {
        if (!values.containsKey(p.name())) throw new IllegalArgumentException("Cannot set property " + p.name() + " on " + block);
        Map<String, Integer> v = new TreeMap<>(values);
        v.put(p.name(), value);
        return definition.state(v);
    }

    public Integer m_61143_(IntegerProperty p) {
        Integer v = values.get(p.name());
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p.name() + " of " + block);
        return v;
    }

    public boolean m_60795_() { return block.properties().air; }

    public FluidState m_60819_() { return new FluidState(block.properties().liquid); }

    public int m_60791_() { return block.properties().light.applyAsInt(this); }

    public boolean m_60815_() { return block.properties().occludes; }

    public boolean m_60804_(Level level, BlockPos pos) { return block.properties().occludes && block.properties().collision; }

    public VoxelShape m_60812_(Level level, BlockPos pos) { return new VoxelShape(!block.properties().collision); }

    public MapColor m_284242_(Level level, BlockPos pos) {
        MapColor c = block.properties().mapColor;
        return c != null ? c : MapColor.NONE;
    }

    public float m_60800_(Level level, BlockPos pos) { return block.properties().strength; }

    @Override
    public String toString() { return block + values.toString(); }
}
