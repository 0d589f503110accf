/*
 * Registers the mod's two items in a Forge DeferredRegister under erxiangbo, each from a
 * constructor reference, so no Item is created until the registry runs. ModCreativeTabs reads both
 * fields through get().
 */
package com.selvatro.erxiangbo.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "erxiangbo");

    public static final RegistryObject<Item> ER_XIANG_BO = ITEMS.register("er_xiang_bo", ErXiangBoItem::new);
    public static final RegistryObject<Item> WATER_DROP_CONTROLLER = ITEMS.register("water_drop_controller", WaterDropControllerItem::new);
}
