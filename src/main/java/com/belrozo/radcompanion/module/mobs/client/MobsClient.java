/*
 * When the renderer event fires on the client, registers one renderer for each Def in ALL, passing
 * in that mob's id and shadow radius.
 */
package com.belrozo.radcompanion.module.mobs.client;

import com.belrozo.radcompanion.module.mobs.MobsEntities;
import com.belrozo.radcompanion.module.mobs.entity.RadMob;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side wiring for the mobs: each mob listed in {@link MobsEntities#ALL} gets a
 * {@link RadGeoRenderer} configured with its id and shadow radius.
 */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MobsClient {

    private MobsClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        for (MobsEntities.Def d : MobsEntities.ALL) {
            // The unchecked cast holds only if every registered mob class is a RadMob.
            @SuppressWarnings("unchecked")
            EntityType<RadMob> t =
                    (EntityType<RadMob>) d.type().get();
            // The lambda captures d, so each renderer factory keeps its own mob's id and shadow.
            event.registerEntityRenderer(t, ctx -> new RadGeoRenderer<>(ctx, d.id(), d.shadow()));
        }
    }
}
