// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

/**
 * All three are empty objects here; Minecraft's list vertex elements.
 */
public class DefaultVertexFormat {
    /** Position and colour. */
    public static final VertexFormat f_85815_ = new VertexFormat();
    /** The entity layout: position, colour, texture, overlay, light and normal. */
    public static final VertexFormat f_85812_ = new VertexFormat();
    /** Position, colour and normal, used for lines. */
    public static final VertexFormat f_166851_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
