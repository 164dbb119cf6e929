// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animatable.GeoAnimatable, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something animated by GeckoLib: it registers its controllers and keeps an instance cache. */
public interface GeoAnimatable {

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
