package com.selvatro.erxiangbo.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.settings.IKeyConflictContext;

/**
 * Key conflict context for the pilot bindings: active only while piloting or
 * linking a foil and no screen is open.
 */
public final class PilotKeyContext implements IKeyConflictContext {
    public static final PilotKeyContext INSTANCE = new PilotKeyContext();

    private PilotKeyContext() {}

    @Override
    public boolean isActive() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return false;          // inactive while any screen is open
        // Either pilot mode or link mode enables the bindings.
        return WaterDropClientHooks.isPiloting() || WaterDropClientHooks.isLinking();
    }

    /** Only this same instance opts in; anything else sees no conflict. */
    public boolean conflicts(IKeyConflictContext other) {
        // Identity check. The private constructor makes INSTANCE the only object that can match.
        return this == other;
    }
}
