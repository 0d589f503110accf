/*
 * Ring buffer of recent positions for one entity in one level, read from oldest to newest through
 * indices 0 to count-1. push stores at most one point per tick, and only when it is at least
 * MIN_STEP from the last stored point. Once the buffer is full, each new point overwrites the
 * oldest.
 */
package com.selvatro.erxiangbo.client;

import net.minecraft.world.phys.Vec3;

/**
 * 二向箔自身位置的环形轨迹（仅客户端、仅供渲染读取）。
 */
final class WaterDropTrail {

    private static final int MAX = 240;
    private static final double MIN_STEP = 3.0;

    private static final double[] XS = new double[MAX];
    private static final double[] YS = new double[MAX];
    private static final double[] ZS = new double[MAX];
    private static int head;
    private static int count;
    /** 每个 tick 至多采样一次 */
    private static long lastTick = Long.MIN_VALUE;
    private static int entityId = Integer.MIN_VALUE;
    /**
     * Compared by reference identity, not equals.
     */
    private static Object levelToken;

    private WaterDropTrail() {}

    /**
     * 自身位置。当实体换了或维度换了时自动 {@link #clear()}。
     */
    static void push(Vec3 p, long gt, int id, Object level) {
        if (id != entityId || level != levelToken) {
            clear();
            entityId = id;
            levelToken = level;
        }
        // lastTick advances only when a point is stored, so a push rejected for distance can be
        // retried in the same tick.
        if (gt == lastTick) return;
        if (count > 0) {
            int last = idx(count - 1);
            double dx = p.f_82479_ - XS[last];
            double dy = p.f_82480_ - YS[last];
            double dz = p.f_82481_ - ZS[last];
            // Compares squared distances, avoiding a square root: anything closer than 3 units is
            // dropped.
            if (dx * dx + dy * dy + dz * dz < MIN_STEP * MIN_STEP) return;
        }
        lastTick = gt;
        XS[head] = p.f_82479_;
        YS[head] = p.f_82480_;
        ZS[head] = p.f_82481_;
        head = (head + 1) % MAX;
        if (count < MAX) count++;
    }

    /**
     * The arrays are not zeroed, because count 0 hides the stale values.
     */
    static void clear() {
        head = 0;
        count = 0;
        lastTick = Long.MIN_VALUE;
    }

    static int count() {
        return count;
    }

    static double x(int i) {
        return XS[idx(i)];
    }

    static double z(int i) {
        return ZS[idx(i)];
    }

    private static int idx(int i) {
        // The outer modulo fixes negative remainders: head 5, count 240, i 0 gives -235 % 240 =
        // -235, then (−235 + 240) % 240 = 5, the oldest slot.
        return ((head - count + i) % MAX + MAX) % MAX;
    }
}
