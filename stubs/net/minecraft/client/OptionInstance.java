// Stand-in for Minecraft's OptionInstance: one option's value.
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * Fixed here; Minecraft's option can also be set.
     */
    private final T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }
}
