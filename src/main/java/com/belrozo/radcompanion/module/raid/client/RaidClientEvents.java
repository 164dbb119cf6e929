/*
 * Hooks the raid HUD into the client event buses. On the mod bus the overlay is registered above
 * the crosshair. On the Forge bus RaidClientState is cleared on logout, so one world's raid state
 * does not carry into the next.
 */
package com.belrozo.radcompanion.module.raid.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the raid HUD overlay and clears the cached raid snapshot on logout. */
public final class RaidClientEvents {

    private RaidClientEvents() {}

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "raid_hud", RaidHudOverlay.HUD);
        }
    }

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            RaidClientState.clear();
        }
    }
}
