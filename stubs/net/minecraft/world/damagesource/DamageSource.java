// Stand-in for Minecraft's DamageSource: a damage type and the entity that caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity entity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public DamageType type() { return type.m_203334_(); }

    public Holder<DamageType> typeHolder() { return type; }

    @Nullable
    public Entity m_7639_() { return entity; }
}
