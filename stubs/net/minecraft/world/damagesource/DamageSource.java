// Stand-in for Minecraft's DamageSource: a damage type.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    /**
     * The entity is ignored; Minecraft keeps it as the source's cause.
     */
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this.type = type; }

    public DamageType type() { return type.m_203334_(); }
}
