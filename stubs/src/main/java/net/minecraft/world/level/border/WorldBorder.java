// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder, written for RAD Companion from its calls.
package net.minecraft.world.level.border;

/** The world border: everything is inside it here. */
public class WorldBorder {
    public boolean m_156093_(double x, double z) {
        return true;
    }
}
