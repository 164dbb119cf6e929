// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera, written for RAD Companion from its calls.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

/** The camera: a position, a yaw and a rotation. */
public class Camera {

    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera. */
    public void set(Vec3 position, float yRot) {
        this.position = position;
        this.yRot = yRot;
        rotation.rotationY((float) Math.toRadians(-yRot));
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
