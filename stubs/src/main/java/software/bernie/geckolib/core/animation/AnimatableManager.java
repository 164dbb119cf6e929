// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animation.AnimatableManager, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable, by name. */
public class AnimatableManager<T extends GeoAnimatable> {

    private final GeoAnimatable animatable;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    void addController(AnimationController<?> controller) {
        controllers.put(controller.getName(), controller);
    }

    /** Triggers the named animation on the named controller, if both exist. */
    public void triggerAnimation(String controllerName, String animName) {
        AnimationController<?> controller = controllers.get(controllerName);
        if (controller != null) controller.tryTriggerAnimation(animName);
    }

    /** Where an animatable adds its controllers. */
    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        public ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            manager.addController(controller);
            return this;
        }
    }
}
