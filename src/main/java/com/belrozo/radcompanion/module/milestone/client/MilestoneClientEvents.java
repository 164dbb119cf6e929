/*
 * Hooks the milestone client classes into the client event buses: the FTB Library badge bridge at
 * client setup, the cosmetic particles once per client tick, and the client state cleared on
 * logout so nothing carries into the next server.
 */
package com.belrozo.radcompanion.module.milestone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-side plumbing for the milestone tracker: badge bridge, aura particles, logout cleanup. */
public final class MilestoneClientEvents {

    private MilestoneClientEvents() {}

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(FtbMilestoneBadgeBridge::registerIfPresent);
        }
    }

    @Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                MilestoneCosmeticRenderer.onClientTick();
            }
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            MilestoneClientState.clear();
        }
    }
}
