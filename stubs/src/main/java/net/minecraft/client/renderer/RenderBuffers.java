// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderBuffers, written for RAD Companion from its calls.
package net.minecraft.client.renderer;

/** The client's render buffers. */
public class RenderBuffers {

    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
