// Stand-in for Minecraft's IntegerProperty: a named block-state property over a range of ints.
package net.minecraft.world.level.block.state.properties;

public record IntegerProperty(String name, int min, int max) {
    /**
     * There is no range check here, whereas the game throws when min is negative or max is not
     * above min.
     */
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
}
