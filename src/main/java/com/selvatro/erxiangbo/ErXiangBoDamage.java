/*
 * Builds the damage source for the flatten effect by looking up a mod damage type in the level's
 * damage-type registry. When the key is absent it falls back to a built-in generic source, so
 * callers always get a non-null source.
 */
package com.selvatro.erxiangbo;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * 二向箔专用伤害源。
 *
 * 注册表里找不到该伤害类型时退回原版通用伤害，至少不崩、只是死因不对。
 */
public final class ErXiangBoDamage {
    private ErXiangBoDamage() {
    }

    /** 二向箔的伤害类型键 */
    public static final ResourceKey<DamageType> FLATTEN =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("erxiangbo", "flatten"));

    public static final float FLATTEN_DAMAGE = 10_000_000f;

    /** 取二向箔的伤害源；伤害类型不存在时退回原版通用伤害 */
    public static DamageSource flatten(Level level, Entity source) {
        // The lookup yields an empty Optional when no erxiangbo:flatten entry is loaded from data
        // packs, and orElse(null) routes that case into the fallback branch below.
        Holder<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_).m_203636_(FLATTEN).orElse(null);
        if (holder == null) {
            ErXiangBo.LOGGER.warn("[二向箔] 找不到伤害类型 {} —— 退回原版通用伤害（死亡信息会不对）", FLATTEN.m_135782_());
            return level.m_269111_().m_269264_();
        }
        return new DamageSource(holder, source);
    }
}
