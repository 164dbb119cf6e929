// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow, written for RAD Companion from its calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED,
        ALLOWED
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }
}
