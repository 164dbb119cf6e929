// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem, written for RAD Companion from its calls.
package com.mojang.blaze3d.systems;

/** Render state switches: nothing is rendered by the stand-in, so these do nothing. */
public class RenderSystem {

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
