// Stand-in for Minecraft's GlStateManager: only the blend factors the mod names.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private GlStateManager() {}

    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
