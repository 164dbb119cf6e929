// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction, written for RAD Companion from its calls.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN("down", Axis.Y, 0, -1, 0, 0.0F),
    UP("up", Axis.Y, 0, 1, 0, 0.0F),
    NORTH("north", Axis.Z, 0, 0, -1, 180.0F),
    SOUTH("south", Axis.Z, 0, 0, 1, 0.0F),
    WEST("west", Axis.X, -1, 0, 0, 90.0F),
    EAST("east", Axis.X, 1, 0, 0, 270.0F);

    private final String name;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final float yRot;

    Direction(String name, Axis axis, int stepX, int stepY, int stepZ, float yRot) {
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.yRot = yRot;
    }

    /** byName: the direction with that lower-case name, or null. */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            if (d.name.equals(name.toLowerCase(Locale.ROOT))) return d;
        }
        return null;
    }

    /** getAxis */
    public Axis m_122434_() {
        return axis;
    }

    /** getStepX */
    public int m_122429_() {
        return stepX;
    }

    /** getStepZ */
    public int m_122431_() {
        return stepZ;
    }

    /** toYRot: the yaw facing this way (south 0, west 90, north 180, east 270; 0 for up and down). */
    public float m_122435_() {
        return yRot;
    }

    /** Stand-in helper: the step along Y. */
    public int stepY() {
        return stepY;
    }

    public enum Axis {
        X,
        Y,
        Z;

        /** isHorizontal */
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
