// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/**
 * The animation state kept for one animatable: its manager, whose controllers are registered by
 * the animatable the first time the manager is asked for.
 */
public class AnimatableInstanceCache {

    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager, made (and the controllers registered) on first use. */
    public synchronized AnimatableManager<?> getManager() {
        if (manager == null) {
            AnimatableManager<?> m = new AnimatableManager<>(animatable);
            animatable.registerControllers(new AnimatableManager.ControllerRegistrar(m));
            manager = m;
        }
        return manager;
    }
}
