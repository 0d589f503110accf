/*
 * Client-only Forge bus handlers. At the end of each client tick they advance CollapseVisual and
 * apply saved water drop preferences once per world session. While piloting they hide the local
 * player's body and first-person hand, and after the GUI renders they draw the mod HUD on top.
 */
package com.selvatro.erxiangbo.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "erxiangbo", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ErXiangBoClientForgeEvents {
    private ErXiangBoClientForgeEvents() {
    }

    private static boolean prefsApplied = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires for both phases, so limiting it to END steps the visual once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        CollapseVisual.tick();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // The flag is cleared while no world is loaded, so joining a world again reapplies the
            // preferences.
            prefsApplied = false;
        } else if (!prefsApplied) {
            prefsApplied = true;
            WaterDropClientPrefs.apply();
        }
    }

    /** 驾驶中不渲染自己 */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (!WaterDropClientHooks.isPiloting()) {
            return;
        }
        // Only the local player's own model is cancelled; other players still render.
        if (event.getEntity() == Minecraft.m_91087_().f_91074_) {
            event.setCanceled(true);
        }
    }

    /** 驾驶中不渲染第一人称手臂 */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (WaterDropClientHooks.isPiloting()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        ErXiangBoHud.render(event.getGuiGraphics(), Minecraft.m_91087_().m_91296_());
    }
}
