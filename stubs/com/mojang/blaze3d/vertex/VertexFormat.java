// Stand-in for Minecraft's VertexFormat: a vertex layout, and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    VertexFormat() {}

    /**
     * Only two of Minecraft's modes.
     */
    public enum Mode {
        LINES, QUADS
    }
}
