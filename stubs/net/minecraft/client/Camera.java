// Stand-in for Minecraft's Camera: placed at the camera entity's eyes with its rotation.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    /** Follows the entity's eye position and look. */
    public void setup(Entity e, float partialTick) {
        position = e.m_146892_();
        yRot = e.m_146908_();
        xRot = e.m_146909_();
        rotation.rotationYXZ((float) Math.PI - yRot * (float) Math.PI / 180, -xRot * (float) Math.PI / 180, 0);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    public Quaternionf m_253121_() { return rotation; }

    public Vector3f m_252775_() { return forwards; }

    public Vector3f m_253028_() { return up; }

    public Vector3f m_253058_() { return left; }
}
