// Stand-in for Minecraft's Gui: keeps the action-bar (overlay) message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlay;

    /**
     * The animate flag is ignored.
     */
    public void m_93063_(Component message, boolean animate) { overlay = message; }

    public Component overlayMessage() { return overlay; }
}
