// Stand-in for Minecraft's Direction: the six axis directions and their steps.
package net.minecraft.core;

/**
 * Only steps here; the game adds axes and opposites.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int sx, sy, sz;

    Direction(int sx, int sy, int sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public int m_122429_() { return sx; }

    public int m_122430_() { return sy; }

    public int m_122431_() { return sz; }
}
