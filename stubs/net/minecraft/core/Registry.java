// Stand-in for Minecraft's registries: named entries by ResourceLocation, one registry per key.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();

    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> names = new HashMap<>();
    /** Data registries load an absent entry on demand (null when there is none). */
    private final Function<ResourceLocation, T> loader;

    protected Registry(Function<ResourceLocation, T> loader) { this.loader = loader; }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(null));
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> data(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, T> loader) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(loader));
    }

    /**
     * A name already present is silently overwritten; the game's registry throws on a duplicate
     * key.
     */
    public void register(ResourceLocation name, T value) {
        entries.put(name, value);
        names.put(value, name);
    }

    public T m_7745_(ResourceLocation name) {
        T v = entries.get(name);
        // The game's registries load nothing lazily; all data entries exist once the world has
        // loaded.
        if (v == null && loader != null && (v = loader.apply(name)) != null) register(name, v);
        return v;
    }

    public ResourceLocation m_7981_(T value) { return names.get(value); }

    public Collection<T> values() { return entries.values(); }

    public Optional<Holder<T>> m_203636_(ResourceKey<T> entry) {
        T v = m_7745_(entry.m_135782_());
        return v == null ? Optional.empty() : Optional.of(new Holder<>(v));
    }
}
