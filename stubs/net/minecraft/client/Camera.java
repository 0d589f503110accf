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
    private final Vector3f look = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    /**
     * Follows the entity's eye position and look. The rotation turns +z to the look, +y to up and
     * +x to the left (facing +z, left is +x); yaw 0 looks along +z, yaw -90 along +x, pitch 90 down.
     */
    public void setup(Entity e, float partialTick) {
        // partialTick is ignored and the current eye position used; Minecraft's camera
        // interpolates between ticks and handles third person.
        position = e.m_146892_();
        yRot = e.m_146908_();
        xRot = e.m_146909_();
        rotation.rotationYXZ(-yRot * (float) Math.PI / 180, xRot * (float) Math.PI / 180, 0);
        look.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    public Quaternionf m_253121_() { return rotation; }

    /** The left vector. */
    public Vector3f m_252775_() { return left; }

    /** The up vector. */
    public Vector3f m_253028_() { return up; }

    /** The look vector. */
    public Vector3f m_253058_() { return look; }
}
