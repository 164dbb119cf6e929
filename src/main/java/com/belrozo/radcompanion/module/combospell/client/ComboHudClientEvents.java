/*
 * Hooks the combo HUD into the client event buses. On the mod bus the overlay is registered only
 * when Apotheosis is loaded. On the Forge bus ComboHudState is advanced once per client tick and
 * cleared on logout, so no cooldown or combo count carries into the next session.
 */
package com.belrozo.radcompanion.module.combospell.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Wires the combo HUD in when Apotheosis is loaded: registers the overlay above the crosshair,
 * ticks the client-side HUD state and resets it on logout.
 */
public final class ComboHudClientEvents {

    private ComboHudClientEvents() {}

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // Matches the APOTHEOSIS check in ComboHudState.clientTick, so without Apotheosis
            // neither the overlay nor the state updates run.
            if (ModList.get().isLoaded("apotheosis")) {
                event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "combo_pip_hud", ComboHudOverlay.INSTANCE);
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client tick events fire in both START and END phases; filtering to END advances the
            // state once per tick, which keeps ComboHudState's tick-based windows at their
            // intended length.
            if (event.phase == TickEvent.Phase.END) {
                ComboHudState.clientTick();
            }
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            ComboHudState.reset();
        }
    }
}
