// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.model.data.EntityModelData, written for RAD Companion from its calls.
package software.bernie.geckolib.model.data;

/** The head angles of an entity being rendered, in degrees. */
public record EntityModelData(float netHeadYaw, float headPitch) {
}
