// Stand-in for Minecraft's Mth: the small math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }

    public static int m_14045_(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    /**
     * Exact Math.sin here; Minecraft's Mth reads sine and cosine from a 65536-entry lookup table
     * instead.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }

    public static float m_14089_(float a) { return (float) Math.cos(a); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
