/*
 * Hooks the monitor's client-side trackers into Forge client events. Each displayed frame, if the
 * module is enabled, it makes sure the log error appender is installed and then records a frame
 * time. On logout it hands cleanup to MonitorClientHandler.
 */
package com.belrozo.radcompanion.module.monitor.client;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.module.monitor.MonitorModule;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side plumbing for the overlay: pumps the FrameTimeTracker, installs the
 * log error tracker, and clears client monitor state on logout.
 *
 * <p>Registers itself on Forge's {@code MinecraftForge.EVENT_BUS} via the
 * {@link Mod.EventBusSubscriber} annotation — the {@code value = Dist.CLIENT}
 * argument ensures the listeners are only registered on the client, never on a
 * {@link Dist#DEDICATED_SERVER} install.
 */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MonitorClientEvents {

    private MonitorClientEvents() {
    }

    /**
     * Render tick — the tightest cadence we have on the client. The
     * {@code RenderTickEvent.Phase.START} event fires once per displayed frame,
     * which is exactly the cadence we want for FrameTimeTracker.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Returning on END keeps recording to one sample per displayed frame, because both phases
        // fire for every frame.
        if (event.phase != TickEvent.Phase.START) return;
        // While disabled, recordFrame isn't called and its last timestamp goes stale. The first
        // delta after re-enabling is discarded only if it reaches 1000 ms.
        if (!ModulesConfig.isEnabled(MonitorModule.ID)) return;

        // Called before recording on every frame. After the first successful compareAndSet this
        // costs a single atomic check.
        com.belrozo.radcompanion.module.monitor.client.LogErrorTracker.installOnce();
        com.belrozo.radcompanion.module.monitor.client.FrameTimeTracker.recordFrame();
    }

    /** Clears the client-side monitor state when leaving a server. */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        MonitorClientHandler.clear();
    }
}
