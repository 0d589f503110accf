// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod shows, named by their fields.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Each name here is its field's own name, not the game's registry id.
     */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("f_123744");
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("f_123755");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("f_123756");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("f_123762");
    public static final SimpleParticleType f_175834_ = new SimpleParticleType("f_175834");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("f_123794");
}
