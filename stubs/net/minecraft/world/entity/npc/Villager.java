// Stand-in for Minecraft's Villager: a living entity with a brain and a look control.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    private final LookControl lookControl = new LookControl();

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level, 20.0F); }

    public LookControl m_21563_() { return lookControl; }
}
