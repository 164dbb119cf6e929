// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.animatable.GeoItem, written for RAD Companion from its calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated item. */
public interface GeoItem extends GeoAnimatable {
}
