// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.renderer.GeoEntityRenderer, written for RAD Companion from its calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Renders an animated entity through its model and layers; nothing is drawn here. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {

    private final DefaultedEntityGeoModel<T> model;
    private final List<AutoGlowingGeoLayer<T>> layers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public DefaultedEntityGeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(AutoGlowingGeoLayer<T> layer) {
        layers.add(layer);
        return this;
    }

    public List<AutoGlowingGeoLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(layers);
    }

    /** How far (in degrees) a dying entity tips over. */
    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }
}
