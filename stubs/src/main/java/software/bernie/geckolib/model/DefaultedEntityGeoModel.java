// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.model.DefaultedEntityGeoModel, written for RAD Companion from its calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/**
 * An entity model whose geometry, texture and animations sit under one id. It holds the id and
 * whether it turns the head itself; the files are art and are never loaded, so it has no bones.
 */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> {

    private final ResourceLocation assetSubpath;
    private final boolean turnsHead;
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this(assetSubpath, false);
    }

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        this.assetSubpath = assetSubpath;
        this.turnsHead = turnsHead;
    }

    public ResourceLocation getAssetSubpath() {
        return assetSubpath;
    }

    public boolean turnsHead() {
        return turnsHead;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** Adjusts bones after the animations of a frame; there are no bones to turn here. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
