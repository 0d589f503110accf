// Stand-in for Minecraft's LookControl: where a mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.phys.Vec3;

public class LookControl {
    private Vec3 wanted;

    public void m_24950_(double x, double y, double z, float yMax, float xMax) { wanted = new Vec3(x, y, z); }

    public Vec3 wanted() { return wanted; }
}
