// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType, written for RAD Companion from its calls.
package net.minecraft.client.renderer;

/** A kind of geometry to draw; only its name is kept. */
public class RenderType {

    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
