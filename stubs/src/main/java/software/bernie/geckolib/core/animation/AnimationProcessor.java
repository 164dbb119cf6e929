// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animation.AnimationProcessor, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** The bones of a model by name; models are never loaded here, so there are none. */
public class AnimationProcessor<T extends GeoAnimatable> {

    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    /** The named bone, or null. */
    public CoreGeoBone getBone(String name) {
        return bones.get(name);
    }
}
