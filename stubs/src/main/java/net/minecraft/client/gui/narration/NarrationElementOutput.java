// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarrationElementOutput, written for RAD Companion from its calls.
package net.minecraft.client.gui.narration;

/** Where a widget describes itself for the screen reader; the stand-in has no narrator. */
public interface NarrationElementOutput {
}
