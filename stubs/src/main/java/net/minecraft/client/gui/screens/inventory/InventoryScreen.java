// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen, written for RAD Companion from its calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** The inventory screen; the mod only uses its entity preview, which draws nothing here. */
public class InventoryScreen {

    /** Draws an entity looking toward the mouse: rendering, so nothing happens. */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
    }
}
