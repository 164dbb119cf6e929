/*
 * Draws a RAD mob through GeckoLib with the model, texture and animations found under the mob's
 * own id, and the shadow radius given for it.
 */
package com.belrozo.radcompanion.module.mobs.client;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.mobs.entity.RadMob;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for one mob id. */
@OnlyIn(Dist.CLIENT)
public class RadGeoRenderer<T extends RadMob> extends GeoEntityRenderer<T> {

    public RadGeoRenderer(EntityRendererProvider.Context context, String id, float shadow) {
        super(context, new DefaultedEntityGeoModel<>(RadIds.id(id)));
        this.f_114477_ = shadow;
    }
}
