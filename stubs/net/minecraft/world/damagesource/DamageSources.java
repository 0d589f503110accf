// Stand-in for Minecraft's DamageSources: the plain damage sources the mod takes.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    private static DamageSource of(String name) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_, new ResourceLocation(name));
        return new DamageSource(new Holder<>(new DamageType(name, 0f), key), null);
    }

    /** generic damage */
    public DamageSource m_269264_() { return of("generic"); }

    /** magic damage */
    public DamageSource m_269425_() { return of("magic"); }
}
