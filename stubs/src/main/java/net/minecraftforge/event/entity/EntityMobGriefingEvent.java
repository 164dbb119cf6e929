// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.EntityMobGriefingEvent, written for RAD Companion from its calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** Asks whether an entity may grief; a DENY result forbids it, ALLOW permits it, DEFAULT keeps the game rule. */
public class EntityMobGriefingEvent extends Event {
    private final Entity entity;

    public EntityMobGriefingEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
