// Stand-in for GeckoLib 4 (Forge 1.20.1)'s software.bernie.geckolib.core.animation.AnimationController, written for RAD Companion from its calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * One animation channel: a name, a transition length, a state handler that picks the animation,
 * and named triggerable animations. It remembers the animation last set and the one last
 * triggered; nothing is played, as models and animations are art and never loaded here.
 */
public class AnimationController<T extends GeoAnimatable> {

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    /** Registers an animation that triggerAnim can play by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Notes the named triggerable animation as triggered; false when no such name was registered. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        return true;
    }

    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    public RawAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    /** Drops the current and triggered animations, so the next one starts from its beginning. */
    public void forceAnimationReset() {
        currentAnimation = null;
        triggeredAnimation = null;
    }

    /** Runs the state handler for the given state (with this controller attached). */
    public PlayState handle(AnimationState<T> state) {
        state.withController(this);
        return stateHandler.handle(state);
    }

    /** Picks the animation for the current state. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
