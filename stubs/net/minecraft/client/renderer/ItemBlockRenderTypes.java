// Stand-in for Minecraft's ItemBlockRenderTypes: there is no chunk renderer here, so a block's layer is not kept.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {}

    public static void setRenderLayer(Block block, RenderType type) {}
}
