// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.IGuiOverlay, written for RAD Companion from its calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

/** A layer of the in-game HUD, drawn each frame with the screen's size. */
@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
