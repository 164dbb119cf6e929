// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture, written for RAD Companion from its calls.
package net.minecraft.client.renderer.texture;

/** The damage-flash overlay texture; only the "no overlay" coordinates are used. */
public class OverlayTexture {

    /** NO_OVERLAY */
    public static final int f_118083_ = 0;
}
