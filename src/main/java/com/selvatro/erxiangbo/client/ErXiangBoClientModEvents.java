/*
 * Client-only mod bus handlers that run at startup. Client setup assigns the cutout render layer
 * to three of the five molten stages, key mappings are delegated to WaterDropHud, and renderers
 * are bound to the two mod entity types.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.block.ModBlocks;
import com.selvatro.erxiangbo.entity.ModEntities;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "erxiangbo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ErXiangBoClientModEvents {
    private ErXiangBoClientModEvents() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Setup events can run off the main thread, so enqueueWork defers the render-layer calls
        // to it. The blocks must already be registered for get() to resolve.
        event.enqueueWork(() -> {
            RenderType cutout = RenderType.m_110463_();
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.MOLTEN_BLAZE.get(), cutout);
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.MOLTEN_EMBER.get(), cutout);
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.MOLTEN_CINDER.get(), cutout);
        });
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        WaterDropHud.registerKeys(event);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ER_XIANG_BO.get(), ErXiangBoRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_DROP.get(), WaterDropRenderer::new);
    }
}
