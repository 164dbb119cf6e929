// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer, written for RAD Companion from its calls.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** A layer drawing the glowing parts of a model's texture; nothing is drawn here. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> {

    private final GeoEntityRenderer<?> renderer;

    public AutoGlowingGeoLayer(GeoEntityRenderer<?> renderer) {
        this.renderer = renderer;
    }

    public GeoEntityRenderer<?> getRenderer() {
        return renderer;
    }
}
