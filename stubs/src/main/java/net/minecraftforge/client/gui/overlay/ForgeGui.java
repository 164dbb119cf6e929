// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.ForgeGui, written for RAD Companion from its calls.
package net.minecraftforge.client.gui.overlay;

/** The in-game HUD handed to each overlay; the mod's overlays read nothing from it. */
public class ForgeGui {
    public ForgeGui() {
    }
}
