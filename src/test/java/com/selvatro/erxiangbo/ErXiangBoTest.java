/*
 * Loads the mod once through ModLoader and checks everything the entry class sets up: the five
 * molten block stages, both items, both entity types, the order of the main creative tab, the
 * network channel and the config file written at load.
 */
package com.selvatro.erxiangbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.selvatro.erxiangbo.block.ModBlocks;
import com.selvatro.erxiangbo.entity.ModEntities;
import com.selvatro.erxiangbo.item.ModCreativeTabs;
import com.selvatro.erxiangbo.item.ModItems;
import com.selvatro.erxiangbo.network.ModNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.ModLoader;

/** J1: the mod loads through the stand-in loader and registers its parts. */
class ErXiangBoTest {
    @Test
    void loadsAndRegistersEverything() throws Exception {
        ModLoader.load();
        // Each molten stage must be registered under its own name in the erxiangbo namespace.
        for (String b : List.of("molten_blaze", "molten_gold", "molten_ember", "molten_scorch", "molten_cinder")) {
            assertNotNull(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("erxiangbo", b)), b);
        }
        assertEquals(ModItems.ER_XIANG_BO.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("erxiangbo", "er_xiang_bo")));
        assertEquals(ModItems.WATER_DROP_CONTROLLER.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("erxiangbo", "water_drop_controller")));
        assertEquals(ModEntities.ER_XIANG_BO.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("erxiangbo", "er_xiang_bo")));
        assertEquals(ModEntities.WATER_DROP.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("erxiangbo", "water_drop")));
        // nextOf(0) must give the stage after the first one, MOLTEN_GOLD, the same order the decay
        // test sees.
        assertEquals(ModBlocks.MOLTEN_GOLD.get(), ModBlocks.nextOf(0));

        List<ItemStack> tab = ModCreativeTabs.MAIN.get().m_260957_();
        assertEquals(List.of(ModItems.ER_XIANG_BO.get(), ModItems.WATER_DROP_CONTROLLER.get()),
                tab.stream().map(ItemStack::m_41720_).toList());

        assertEquals(new ResourceLocation("erxiangbo", "main"), ModNetwork.CHANNEL.name());
        // The channel must carry exactly 14 message ids, so adding or removing a packet type
        // changes this count.
        assertEquals(14, ModNetwork.CHANNEL.messageIds().size());

        // Loading writes the common config, so its section header and each key listed here must be
        // present, with countdownSeconds at its default of 10.
        String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve("erxiangbo-common.toml"));
        assertTrue(toml.contains("[erxiangbo]"), toml);
        for (String key : List.of("waveSpeed", "maxRadius", "countdownSeconds", "lingerSeconds", "planeAllBlocks")) {
            assertTrue(toml.contains(key), key);
        }
        assertEquals(10, ErXiangBoConfig.countdownSeconds());
    }
}
