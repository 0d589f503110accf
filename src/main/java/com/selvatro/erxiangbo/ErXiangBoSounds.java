/*
 * Plays each sound in the flattening device's lifecycle at a world position, always through play.
 * play caps the volume at 1.0 and uses the block sound category. countdown and wave test their
 * tick counters themselves, so a caller can invoke them every tick and still get evenly spaced
 * pulses.
 */
package com.selvatro.erxiangbo;

import com.selvatro.erxiangbo.entity.ErXiangBoEntity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * 二向箔的声音编排 —— 全部借用原版声音，不注册自定义声音。
 */
public final class ErXiangBoSounds {
    private ErXiangBoSounds() {
    }

    private static final float VOL_MAX = 1.0F;

    private static final SoundEvent APPEAR = SoundEvents.f_11736_;
    private static final SoundEvent COUNT_HUM = SoundEvents.f_12375_;
    private static final SoundEvent COUNT_CHARGE = SoundEvents.f_12376_;
    private static final SoundEvent BOOM_DEEP = SoundEvents.f_11860_;
    private static final SoundEvent BOOM_BRIGHT = SoundEvents.f_11767_;
    private static final SoundEvent WAVE_HUM = SoundEvents.f_11737_;

    /** 出现时的提示音 */
    public static void appear(Level level, double x, double y, double z) {
        play(level, APPEAR, x, y, z, 0.55F, 1.4F);
    }

    /**
     * 倒计时的声场。ticksLeft 越小音调越高；最后 80 tick 每 20 tick 额外叠一层蓄能声。
     */
    public static void countdown(Level level, double x, double y, double z, int ticksLeft) {
        // Zero is also a multiple of 24 and of 20, so without this guard the final tick would fire
        // both layers.
        if (ticksLeft <= 0) {
            return;
        }
        if (ticksLeft % 24 == 0) {
            // Urgency rises as time runs out. For example, with a 240-tick countdown and 120 ticks
            // left it is 0.5, which gives a pitch of 0.85 + 0.125 = 0.975.
            float urgency = 1.0F - (float) ticksLeft / Math.max(1, ErXiangBoEntity.countdownTicks());
            play(level, COUNT_HUM, x, y, z, VOL_MAX, 0.85F + urgency * 0.25F);
        }
        if (ticksLeft <= 80 && ticksLeft % 20 == 0) {
            // Volume climbs from 0.95 at 80 ticks left to 0.95 + 60/80 * 0.05 = 0.9875 at 20 ticks
            // left.
            play(level, COUNT_CHARGE, x, y, z, 0.95F + (80 - ticksLeft) / 80.0F * 0.05F, 0.9F);
        }
    }

    /** 起爆：两声叠放 */
    public static void detonate(Level level, double x, double y, double z) {
        play(level, BOOM_DEEP, x, y, z, 0.68F, 0.55F);
        play(level, BOOM_BRIGHT, x, y, z, 0.55F, 0.8F);
    }

    /** 扩散期间每 30 tick 放一次嗡鸣，音调随进度升高 */
    public static void wave(Level level, double x, double y, double z, float progress, int waveTick) {
        if (waveTick % 30 == 0) {
            play(level, WAVE_HUM, x, y, z, 0.4F, 0.5F + progress * 0.3F);
        }
    }

    private static void play(Level level, SoundEvent sound, double x, double y, double z, float volume, float pitch) {
        // Only volume is clamped here; pitch passes through unchanged.
        level.m_6263_(null, x, y, z, sound, SoundSource.BLOCKS, Math.min(volume, VOL_MAX), pitch);
    }
}
