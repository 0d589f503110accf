// Stand-in for Mojang's InputConstants: the kinds of input a key mapping binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /**
     * Minecraft's Type also has SCANCODE, left out here.
     */
    public enum Type { KEYSYM, MOUSE }
}
