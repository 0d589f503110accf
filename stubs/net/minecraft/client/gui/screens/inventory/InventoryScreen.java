// Stand-in for Minecraft's InventoryScreen: drawing an entity in the GUI draws nothing here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventoryFollowsAngle(GuiGraphics gg, int x, int y, int size, float angleX, float angleY,
                                                           LivingEntity entity) {}
}
