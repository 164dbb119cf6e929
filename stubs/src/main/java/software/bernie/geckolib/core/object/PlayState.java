// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.object.PlayState, written for RAD Companion from its calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
