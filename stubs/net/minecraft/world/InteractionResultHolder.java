// Stand-in for Minecraft's InteractionResultHolder: the result of using an item, and the stack.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final boolean success;
    private final boolean swing;
    private final T object;

    private InteractionResultHolder(boolean success, boolean swing, T object) {
        this.success = success;
        this.swing = swing;
        this.object = object;
    }

    /** sidedSuccess: success, swinging on the client side only */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(true, clientSide, object);
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) { return new InteractionResultHolder<>(false, false, object); }

    public boolean success() { return success; }

    public boolean swing() { return swing; }

    public T m_19095_() { return object; }
}
