// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.model.DefaultedItemGeoModel, written for RAD Companion from its calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An item model whose geometry, texture and animations sit under one id (never loaded: art). */
public class DefaultedItemGeoModel<T extends GeoAnimatable> {

    private final ResourceLocation assetSubpath;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        this.assetSubpath = assetSubpath;
    }

    public ResourceLocation getAssetSubpath() {
        return assetSubpath;
    }
}
