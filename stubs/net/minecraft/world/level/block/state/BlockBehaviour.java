// Stand-in for Minecraft's BlockBehaviour: a block's properties and its hooks.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}

    /** tick: a scheduled block tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rnd) {}

    /** animateTick: client-side effects */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {}

    public static class Properties {
        MapColor mapColor;
        /**
         * A block that never calls m_60978_ has strength 1.0 in this stub, whereas the game's
         * properties start at 0.
         */
        float strength = 1.0F;
        ToIntFunction<BlockState> light = s -> 0;
        boolean collision = true;
        boolean occludes = true;
        boolean air;
        boolean liquid;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties m_60978_(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }

        public Properties m_60910_() {
            collision = false;
            return this;
        }

        public Properties m_60955_() {
            occludes = false;
            return this;
        }

        /**
         * This also turns off collision, which in the game takes a separate call.
         */
        public Properties m_278788_() {
            liquid = true;
            collision = false;
            return this;
        }

        /**
         * This clears collision, occlusion and strength as well, while the game's air() sets only
         * the air flag.
         */
        public Properties air() {
            air = true;
            collision = false;
            occludes = false;
            strength = 0;
            return this;
        }
    }
}
