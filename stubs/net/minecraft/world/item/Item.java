// Stand-in for Minecraft's Item: use, tooltip and foil glint hooks, with its properties.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    /**
     * The properties are ignored, so stack size set there has no effect.
     */
    public Item(Properties properties) {}

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {}

    public boolean m_5812_(ItemStack stack) { return false; }

    public static class Properties {
        /** stacksTo: the stand-in's stacks hold what they are made with */
        public Properties m_41487_(int size) { return this; }
    }
}
