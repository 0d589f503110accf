/*
 * Boots the mod. The constructor hands the block, item, entity-type and creative-tab registers to
 * the mod event bus, registers the network channel and the common config, and on the client only
 * adds a config-screen factory so the mods list can open FoilConfigScreen over itself. The class
 * is also an event-bus subscriber for the mod id, so the static server-tick handler runs on the
 * game bus and lets the water-drop controller item resolve its pending calls against the running
 * server.
 */
package com.selvatro.erxiangbo;

import com.selvatro.erxiangbo.block.ModBlocks;
import com.selvatro.erxiangbo.client.FoilConfigScreen;
import com.selvatro.erxiangbo.entity.ModEntities;
import com.selvatro.erxiangbo.item.ModCreativeTabs;
import com.selvatro.erxiangbo.item.ModItems;
import com.selvatro.erxiangbo.item.WaterDropControllerItem;
import com.selvatro.erxiangbo.network.ModNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二向箔 —— 模组入口：注册方块、物品、实体、创造栏、网络与配置。
 */
@Mod("erxiangbo")
@Mod.EventBusSubscriber(modid = "erxiangbo")
public final class ErXiangBo {
    public static final Logger LOGGER = LoggerFactory.getLogger("erxiangbo");

    public ErXiangBo() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModNetwork.register();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ErXiangBoConfig.COMMON_SPEC);
        // DistExecutor runs the nested supplier only on the client, so the screen classes are
        // never touched on a server; the factory ignores its first argument and keeps the parent
        // screen.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new FoilConfigScreen(parent))));
    }

    /** 每个服务端 tick 处理待召唤的水滴。 */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checking the phase makes the pending calls run once per tick rather than at both the
        // start and the end.
        if (event.phase == TickEvent.Phase.END) WaterDropControllerItem.tickPendingCalls(event.getServer());
    }
}
