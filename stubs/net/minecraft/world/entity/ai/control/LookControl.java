// Stand-in for Minecraft's LookControl: turning a mob's head, which only draws here.
package net.minecraft.world.entity.ai.control;

public class LookControl {
    /** setLookAt: turning the head only draws */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {}
}
