// Stand-in for Forge's registry type: a Minecraft registry with Forge's lookup by name.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> extends Registry<T> {
    ForgeRegistry() { super(null); }

    public T getValue(ResourceLocation name) { return m_7745_(name); }
}
