/*
 * Registers the Caretaker entity type through the shared entity register and supplies its
 * attributes. The type is built lazily by the supplier once init has loaded the class, and
 * onAttributes needs CARETAKER to be registered before the attribute event fires.
 */
package com.belrozo.radcompanion.module.sanctum.registry;

import com.belrozo.radcompanion.core.registry.RadRegistries;
import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/** The Sanctum module's entity types. */
public final class SanctumEntities {
    /**
     * A misc-category mob with a 0.6 by 1.95 hitbox and a client tracking range of 8.
     */
    public static final RegistryObject<EntityType<CaretakerEntity>> CARETAKER =
            RadRegistries.ENTITIES.register("caretaker",
                    () -> EntityType.Builder.m_20704_(CaretakerEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(8)
                            .m_20712_("caretaker"));

    private SanctumEntities() {}

    /** Forces class loading so the registry entries exist. */
    public static void init() {}

    /** Registers the Caretaker's attributes. */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(CARETAKER.get(), CaretakerEntity.createAttributes().m_22265_());
    }
}
