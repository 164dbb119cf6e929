// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.animatable.GeoEntity, written for RAD Companion from its calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated entity. */
public interface GeoEntity extends GeoAnimatable {

    /** Plays a triggerable animation registered on the named controller (noted on the controller). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().triggerAnimation(controllerName, animName);
    }
}
