// Stand-in for Forge's registry type: a Minecraft registry with Forge's lookup by name.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> extends Registry<T> {
    ForgeRegistry(String name) { super(ResourceKey.createRegistryKey(new ResourceLocation(name)), null); }

    public T getValue(ResourceLocation name) { return m_7745_(name); }
}
