// Stand-in for Minecraft's ItemCooldowns: ticks left before an item may be used again.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ticks = new HashMap<>();

    public void m_41524_(Item item, int duration) { ticks.put(item, duration); }

    public boolean m_41519_(Item item) { return ticks.getOrDefault(item, 0) > 0; }

    public int ticksLeft(Item item) { return ticks.getOrDefault(item, 0); }

    public void m_41518_() { ticks.replaceAll((item, t) -> Math.max(0, t - 1)); }
}
