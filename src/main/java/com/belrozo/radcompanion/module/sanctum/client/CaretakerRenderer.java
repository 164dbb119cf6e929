/*
 * Draws the caretaker through CaretakerModel with GeckoLib's auto-glowing layer added, and keeps
 * the body upright when it dies.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Renders the caretaker with its GeckoLib model. */
@OnlyIn(Dist.CLIENT)
public class CaretakerRenderer extends GeoEntityRenderer<CaretakerEntity> {

    public CaretakerRenderer(EntityRendererProvider.Context context) {
        super(context, new CaretakerModel());
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.f_114477_ = 0.5F;
    }

    @Override
    protected float getDeathMaxRotation(CaretakerEntity animatable) {
        // A maximum death rotation of zero means the death animation never tips the model over.
        return 0.0F;
    }
}
