// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.living.LivingDestroyBlockEvent, written for RAD Companion from its calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a living entity is about to destroy a block; cancelling it keeps the block. */
@Cancelable
public class LivingDestroyBlockEvent extends Event {
    private final LivingEntity entity;

    public LivingDestroyBlockEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
