// Stand-in for Minecraft's ParticleOptions: a particle to show, by name.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String name();
}
