// Stand-in for Minecraft's TooltipFlag: the normal tooltip's flag.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = new TooltipFlag() {};
}
