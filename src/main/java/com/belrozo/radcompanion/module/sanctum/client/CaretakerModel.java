/*
 * GeckoLib model for the caretaker that takes its assets from one subpath and, after the base
 * animation pass each frame, adds head tracking on top of the animated pose. Tracking fades as the
 * caretaker's book opens, and the beard is tilted against part of the head pitch.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/** GeckoLib model for the caretaker, with head tracking layered over the animations. */
@OnlyIn(Dist.CLIENT)
public class CaretakerModel extends DefaultedEntityGeoModel<CaretakerEntity> {

    public CaretakerModel() {
        // Passing false keeps the base class from turning the head itself, so all head rotation
        // comes from setCustomAnimations below.
        super(RadIds.id("sanctum/caretaker"), false);
    }

    @Override
    public void setCustomAnimations(CaretakerEntity animatable, long instanceId, AnimationState<CaretakerEntity> state) {
        super.setCustomAnimations(animatable, instanceId, state);

        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        // Without entity model data or a head bone, tracking is skipped entirely, including the
        // beard.
        if (data == null || head == null) return;

        // Head tracking, eased out as the book opens; the beard counters part of the pitch.
        float look = 1.0F - animatable.bookOpen(state.getPartialTick());
        // Degrees to radians, then scaled by look: a 20 degree pitch with bookOpen at 0.5 adds
        // about 0.349 * 0.5 = 0.175 rad.
        float pitch = data.headPitch() * 0.017453292F * look;
        // Added to the current rotation rather than set, so the animated pose stays underneath.
        head.setRotX(head.getRotX() + pitch);
        head.setRotY(head.getRotY() + data.netHeadYaw() * 0.017453292F * look);
        CoreGeoBone beard = getAnimationProcessor().getBone("beard");
        // The beard takes back three quarters of the pitch, e.g. -0.131 rad for 0.175.
        if (beard != null) beard.setRotX(beard.getRotX() - pitch * 0.75F);
    }
}
