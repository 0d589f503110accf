/*
 * Keeps a client-only on/off switch for a post-processing chain built from a JSON shader
 * definition. toggle and setOn flip the flag and build the chain the first time it is turned on,
 * and render runs the chain every frame while the switch is on. Any failure while loading or
 * rendering sets broken, which forces the switch off and turns toggle and setOn into no-ops for
 * the rest of the session.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

/**
 * 夜视热成像（客户端独立开关）。
 *
 * PostChain + 纯 JSON 着色器：加载 → toggle → render → 异常兜底。
 */
public final class WaterDropThermal {

    private WaterDropThermal() {
    }

    private static final ResourceLocation SHADER =
            new ResourceLocation("erxiangbo", "shaders/post/thermal.json");

    private static PostChain chain;
    private static boolean on = false;
    /**
     * One-way latch: nothing here ever resets it to false.
     */
    private static boolean broken = false;

    public static boolean isOn() {
        return on && chain != null;
    }

    public static void toggle() {
        if (broken) {
            // 加载曾失败，不再切换
            return;
        }
        // Turning off keeps the built chain, and load returns early when one exists, so a later
        // toggle reuses it.
        on = !on;
        if (on) load();
        ErXiangBo.LOGGER.info("[二向箔] 夜视 {}", on ? "开" : "关");
        // If load failed, on is already false here, so both the log line and the saved preference
        // record off.
        WaterDropClientPrefs.save();
    }

    /**
     * 客户端偏好：设为「开」时马上加载热成像链。
     */
    public static void setOn(boolean v) {
        if (broken) return;
        // Unchanged values return early, and unlike toggle this never saves preferences.
        if (on == v) return;
        on = v;
        if (on) {
            load();
        }
    }

    public static boolean rawOn() {
        return on;
    }

    private static void load() {
        if (chain != null || broken) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            chain = new PostChain(mc.m_91097_(), mc.m_91098_(),
                    mc.m_91385_(), SHADER);
            chain.m_110025_(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
            ErXiangBo.LOGGER.info("[二向箔] 夜视后处理已加载");
        } catch (Throwable t) {
            broken = true;
            on = false;
            chain = null;
            ErXiangBo.LOGGER.warn("[二向箔] 夜视后处理加载失败，已自动关闭：{}", t.toString());
        }
    }

    /** 每帧调用；出错时关闭并不再启用。 */
    public static void render() {
        if (!on || chain == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        try {
            chain.m_110025_(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
            chain.m_110023_(mc.m_91296_());
        } catch (Throwable t) {
            // Close is guarded so a second failure cannot skip the state reset below.
            try { chain.close(); } catch (Throwable ignored) {}
            chain = null;
            on = false;
            broken = true;
            ErXiangBo.LOGGER.warn("[二向箔] 夜视后处理异常，已自动关闭：{}", t.toString());
        }
    }
}
