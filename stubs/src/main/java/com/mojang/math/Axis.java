// Stand-in for Mojang's com.mojang.math.Axis (Minecraft 1.20.1), written for RAD Companion from its calls.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Rotation about +Y (f_252436_). */
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    /** Rotation about +Z (f_252403_). */
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
