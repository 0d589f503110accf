// Stand-in for Minecraft's Marker: an entity that only holds a position.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() {}

    /**
     * Reads and writes nothing; Minecraft's Marker keeps a data tag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
