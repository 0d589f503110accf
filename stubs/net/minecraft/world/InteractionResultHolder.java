// Stand-in for Minecraft's InteractionResultHolder: the result of using an item, which nothing here reads.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private InteractionResultHolder() {}

    /** sidedSuccess: success, swinging on the client side only */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        // Both arguments are dropped, unlike Minecraft, whose holder keeps the result and the
        // object.
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) { return new InteractionResultHolder<>(); }
}
