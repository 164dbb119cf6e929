// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions, written for RAD Companion from its calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width;
    public final float f_20378_;
    public final boolean fixed;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.width = width;
        this.f_20378_ = height;
        this.fixed = fixed;
    }

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    public EntityDimensions scale(float factor) {
        if (fixed || factor == 1.0F) return this;
        return new EntityDimensions(width * factor, f_20378_ * factor, false);
    }
}
