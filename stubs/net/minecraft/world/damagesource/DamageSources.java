// Stand-in for Minecraft's DamageSources: the plain damage sources the mod takes.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    /**
     * Makes a new source on every call; Minecraft builds each source once, from the registry.
     */
    private static DamageSource of(String name) {
        return new DamageSource(new Holder<>(new DamageType(name, 0f)), null);
    }

    /** generic damage */
    public DamageSource m_269264_() { return of("generic"); }

    /** magic damage */
    public DamageSource m_269425_() { return of("magic"); }
}
