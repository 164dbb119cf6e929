// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer, written for RAD Companion from its calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Receives vertices; the stand-in draws nothing, so every call just returns this consumer. */
public interface VertexConsumer {

    /** Vertex position, transformed by the given matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** Vertex color. */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    /** Vertex normal, transformed by the given matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }

    /** Ends the vertex. */
    default void m_5752_() {
    }
}
