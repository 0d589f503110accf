/*
 * Makes villagers near an ErXiangBoEntity react to it through two static calls. spreadCuriosity
 * collects entities in a box around the foil, then gives each villager that passes its checks a
 * walk target toward the foil and a look target just above it. cheer scans a wider box, sends
 * event 14 on server levels and turns each villager that passes its check to face the foil. It
 * also sets an upward velocity on those that pass the m_20096_ check. Neither method keeps state,
 * so the caller decides how often each one runs.
 */
package com.selvatro.erxiangbo.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Villagers react to the foil itself:
 * - curiosity: awake villagers walk toward it
 * - cheer: nearby villagers throw particles + hop around
 */
public final class FoilAwareness {
    private FoilAwareness() {}

    /**
     * Half-width of the curiosity box on the two horizontal AABB axes; with the fixed 16 on the
     * middle axis, the box measures 56 by 32 by 56 blocks.
     */
    private static final double CURIOUS_RANGE = 28.0;
    private static final int CURIOUS_CLOSE_ENOUGH = 4;
    private static final float CURIOUS_SPEED = 0.55F;

    public static final int CHEER_TICKS = 50;
    /**
     * Half-width of the cheer box; with the same 16 on the middle axis, it spans 96 blocks
     * horizontally, wider than the curiosity box.
     */
    private static final double CHEER_RANGE = 48.0;

    public static void spreadCuriosity(ErXiangBoEntity foil) {
        Level world = foil.m_9236_();
        AABB area = new AABB(foil.m_20185_() - CURIOUS_RANGE, foil.m_20186_() - 16, foil.m_20189_() - CURIOUS_RANGE,
                foil.m_20185_() + CURIOUS_RANGE, foil.m_20186_() + 16, foil.m_20189_() + CURIOUS_RANGE);
        // Passing the foil as the excluded entity keeps it out of its own result list, and any
        // entity that is not a Villager is skipped on the next line.
        for (Entity e : world.m_45933_(foil, area)) {
            if (!(e instanceof Villager v) || !v.m_6084_() || v.m_5803_()) continue;
            // The WalkTarget gets speed 0.55 and stop distance 4, so the villager heads for the
            // foil and stops once within 4 blocks of it. Because the target is the foil entity
            // rather than a fixed point, it keeps following the foil if the foil moves.
            v.m_6274_().m_21879_(MemoryModuleType.f_26370_,
                    new WalkTarget(foil, CURIOUS_SPEED, CURIOUS_CLOSE_ENOUGH));
            // The look point is raised 0.3 on the middle coordinate above the foil, while cheer
            // aims at the foil's exact position with the same two 30.0F arguments.
            v.m_21563_().m_24950_(foil.m_20185_(), foil.m_20186_() + 0.3, foil.m_20189_(), 30.0F, 30.0F);
        }
    }

    public static void cheer(ErXiangBoEntity foil) {
        Level world = foil.m_9236_();
        AABB area = new AABB(foil.m_20185_() - CHEER_RANGE, foil.m_20186_() - 16, foil.m_20189_() - CHEER_RANGE,
                foil.m_20185_() + CHEER_RANGE, foil.m_20186_() + 16, foil.m_20189_() + CHEER_RANGE);
        for (Entity e : world.m_45933_(foil, area)) {
            if (!(e instanceof Villager v) || !v.m_6084_()) continue;
            // The event is only sent from a ServerLevel; on any other Level the villagers still
            // turn and hop.
            if (world instanceof ServerLevel server) {
                server.m_7605_(v, (byte) 14); // villager happy particles
            }
            v.m_21563_().m_24950_(foil.m_20185_(), foil.m_20186_(), foil.m_20189_(), 30.0F, 30.0F);
            // quick celebratory hop
            if (v.m_20096_()) {
                // Only the middle component is replaced: a villager moving at (0.1, 0, -0.05) ends
                // up at (0.1, 0.42, -0.05), so the hop keeps any sideways motion.
                double mx = v.m_20184_().f_82479_;
                double mz = v.m_20184_().f_82481_;
                v.m_20334_(mx, 0.42, mz);
                v.f_19812_ = true;
            }
        }
    }
}
