// Stand-in for Minecraft's Holder: a registry value.
package net.minecraft.core;

/**
 * A plain class here; the game's Holder is an interface.
 */
public class Holder<T> {
    private final T value;

    public Holder(T value) { this.value = value; }

    public T m_203334_() { return value; }
}
