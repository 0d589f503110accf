// Stand-in for Minecraft's Axis: rotations about the positive X, Y and Z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    /** A rotation by an angle in radians. */
    Quaternionf m_252961_(float rad);

    /** A rotation by an angle in degrees. */
    default Quaternionf m_252977_(float deg) { return m_252961_((float) Math.toRadians(deg)); }
}
