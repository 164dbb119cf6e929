// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animatable.model.CoreGeoBone, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animatable.model;

/** A bone of a loaded model, with its rotation in radians. */
public interface CoreGeoBone {

    float getRotX();

    float getRotY();

    void setRotX(float value);

    void setRotY(float value);
}
