// Stand-in for Minecraft's InventoryMenu: only the block atlas location.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    private InventoryMenu() {}
}
