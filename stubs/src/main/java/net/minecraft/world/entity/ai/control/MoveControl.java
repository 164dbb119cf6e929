// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.MoveControl, written for RAD Companion from its calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Moves a mob toward a wanted position; no movement is simulated here. */
public class MoveControl {
    protected final Mob mob;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }
}
