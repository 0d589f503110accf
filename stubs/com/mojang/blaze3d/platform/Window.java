// Stand-in for Minecraft's Window: a fixed 854x480 window
// at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    public int m_85441_() { return 854; }

    public int m_85442_() { return 480; }

    public int m_85445_() { return 427; }

    public int m_85446_() { return 240; }
}
