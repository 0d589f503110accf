/*
 * Registers one creative tab, main, through a DeferredRegister on the creative-tab registry,
 * titled by a translation key. Its icon and contents are lambdas that only call ModItems get()
 * when they are evaluated, so the items are looked up after their own registration rather than
 * when this class loads.
 */
package com.selvatro.erxiangbo.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "erxiangbo");

    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.erxiangbo.main"))
                    .m_257737_(() -> new ItemStack(ModItems.ER_XIANG_BO.get()))
                    .m_257501_((params, output) -> {
                        // Items are listed in this order: the thrown item first, then the water
                        // drop controller.
                        output.m_246326_(ModItems.ER_XIANG_BO.get());
                        output.m_246326_(ModItems.WATER_DROP_CONTROLLER.get());
                    })
                    .m_257652_());
}
