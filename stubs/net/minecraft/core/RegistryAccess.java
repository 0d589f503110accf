// Stand-in for Minecraft's RegistryAccess: hands out the registry for a key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
        // Creates an empty registry for an unknown key, where the game throws.
        return Registry.of(key);
    }
}
