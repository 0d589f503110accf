/*
 * Declares the mod's entity types in a Forge DeferredRegister under the erxiangbo namespace. Each
 * register call stores a supplier, so the builder chains only run when the registry fires, and
 * get() on the RegistryObject fields only works after that.
 */
package com.selvatro.erxiangbo.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    private ModEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "erxiangbo");

    /**
     * The numbers 0.7/0.7 and 16 are the only difference from WATER_DROP's 1.0/1.0 and 64; the
     * rest of the chain is identical, ending in the namespaced form of the registered name.
     */
    public static final RegistryObject<EntityType<ErXiangBoEntity>> ER_XIANG_BO = ENTITY_TYPES.register("er_xiang_bo",
            () -> EntityType.Builder.<ErXiangBoEntity>m_20704_(ErXiangBoEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.7F)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("erxiangbo:er_xiang_bo"));

    /**
     * Same builder chain as ER_XIANG_BO with a larger first pair and 64 in place of 16, again
     * finishing with the full namespaced id.
     */
    public static final RegistryObject<EntityType<WaterDropEntity>> WATER_DROP = ENTITY_TYPES.register("water_drop",
            () -> EntityType.Builder.<WaterDropEntity>m_20704_(WaterDropEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("erxiangbo:water_drop"));
}
