// Stand-in for Minecraft's KeyMapping: a named key that counts clicks and knows if it is down,
// while its conflict context is active.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final IKeyConflictContext UNIVERSAL = () -> true;

    private final IKeyConflictContext context;
    private final int key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.context = context;
        this.key = key;
        ALL.add(this);
    }

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this(name, UNIVERSAL, type, key, category); }

    public boolean m_90857_() { return down && context.isActive(); }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * Compares only the key code; scanCode and the type are ignored, so a MOUSE binding with the
     * same number matches too, unlike Minecraft's.
     */
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }

    public void m_7249_(boolean down) { this.down = down; }

    /** A key press or release reaches each mapping of that key whose context is active. */
    public static void set(int key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key != key || !m.context.isActive()) continue;
            m.down = down;
            if (down) m.clicks++;
        }
    }
}
