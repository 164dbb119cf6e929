// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource, written for RAD Companion from its calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out vertex consumers per render type; nothing is drawn. */
public interface MultiBufferSource {

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The client's buffer source: its consumers take vertices and drop them. */
    class BufferSource implements MultiBufferSource {

        private final VertexConsumer sink = new VertexConsumer() {};

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return sink;
        }

        /** endBatch of everything */
        public void m_109911_() {
        }

        /** endBatch of one render type */
        public void m_109912_(RenderType type) {
        }
    }
}
