/*
 * Registers CaretakerRenderer for the caretaker entity type during the client's renderer
 * registration event on the mod bus.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.registry.SanctumEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registration for the Sanctum caretaker: entity renderers on the mod bus. */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SanctumClientSetup {

    private SanctumClientSetup() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SanctumEntities.CARETAKER.get(), CaretakerRenderer::new);
    }
}
