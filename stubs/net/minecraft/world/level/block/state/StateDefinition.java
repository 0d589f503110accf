// Stand-in for Minecraft's StateDefinition: a block's properties and its one state per value set.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StateDefinition<O, S> {
    private final Block owner;
    private final List<IntegerProperty> properties;
    private final Map<Map<String, Integer>, BlockState> states = new HashMap<>();

    private StateDefinition(Block owner, List<IntegerProperty> properties) {
        this.owner = owner;
        this.properties = properties;
    }

    /** any: the state with every property at its lowest value */
    public BlockState m_61090_() {
        Map<String, Integer> values = new TreeMap<>();
        for (IntegerProperty p : properties) values.put(p.name(), p.min());
        return state(values);
    }

    BlockState state(Map<String, Integer> values) {
        return states.computeIfAbsent(values, v -> new BlockState(owner, this, v));
    }

    public static class Builder<O, S> {
        private final Block owner;
        private final List<IntegerProperty> properties = new ArrayList<>();

        public Builder(Block owner) { this.owner = owner; }

        /**
         * Repeated names are simply added here, while the game's builder throws
         * IllegalArgumentException for a property name it already has.
         */
        public Builder<O, S> m_61104_(IntegerProperty... props) {
            properties.addAll(List.of(props));
            return this;
        }

        public StateDefinition<Block, BlockState> m_61101_() { return new StateDefinition<>(owner, properties); }
    }
}
