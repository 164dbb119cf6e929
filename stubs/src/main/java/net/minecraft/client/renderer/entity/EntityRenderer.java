// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderer, written for RAD Companion from its calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the stand-in keeps the settings and draws nothing. */
public abstract class EntityRenderer<T extends Entity> {

    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
