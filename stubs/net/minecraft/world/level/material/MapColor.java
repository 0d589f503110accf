// Stand-in for Minecraft's MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283816_ = new MapColor(0xFCEE4B);
    public static final MapColor NONE = new MapColor(0);

    /** the colour as RGB */
    public final int f_283871_;

    private MapColor(int col) { this.f_283871_ = col; }
}
