/*
 * Plugs the monitor feature into the mod's module system. It supplies the config spec, the three
 * packet types, the subcommand and the server-side event listeners. The module host calls these
 * hooks; onEnable is what connects MonitorEvents to the Forge bus, and onServerStopped clears its
 * static state. The doctor hook reports subscriber count and sampler cache age for diagnostics.
 */
package com.belrozo.radcompanion.module.monitor;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.monitor.command.MonitorSubcommand;
import com.belrozo.radcompanion.module.monitor.config.MonitorConfig;
import com.belrozo.radcompanion.module.monitor.data.MonitorSampler;
import com.belrozo.radcompanion.module.monitor.network.MonitorAdminActionC2SPacket;
import com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket;
import com.belrozo.radcompanion.module.monitor.network.MonitorToggleC2SPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Developer Monitor — opt-in telemetry overlay.
 *
 * <p>Registers its config, network packets, the {@code monitor} subcommand and
 * the server tick / logout listeners that feed subscribed players.
 */
public final class MonitorModule implements RadModule {

    public static final String ID = "monitor";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void registerContent() {
        // The config is registered under the module ID, which also names the subcommand and tags
        // the client-to-server packets.
        ConfigHelper.register(MonitorConfig.SPEC, ID);
    }

    @Override
    public void registerPackets() {
        // The toggle and admin-action packets go through the module-scoped client-to-server helper
        // with differing numeric arguments. The sync packet uses the general register call with an
        // explicit play-to-client direction.
        RadNetwork.registerC2S(ID, 2, MonitorToggleC2SPacket.class, MonitorToggleC2SPacket::decode);
        RadNetwork.register(MonitorSyncS2CPacket.class, MonitorSyncS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.registerC2S(ID, 10, MonitorAdminActionC2SPacket.class, MonitorAdminActionC2SPacket::decode);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> rad) {
        rad.then(MonitorSubcommand.build(ID));
    }

    @Override
    public void onEnable() {
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // These listeners are added only when the module is enabled, so a disabled monitor never
        // ticks the watchdog or tracks subscribers.
        forgeBus.addListener(com.belrozo.radcompanion.module.monitor.MonitorEvents::onServerTick);
        forgeBus.addListener(com.belrozo.radcompanion.module.monitor.MonitorEvents::onPlayerLoggedOut);
        // The client overlay listeners register themselves via @Mod.EventBusSubscriber
        // inside the module.monitor.client package — invisible to this class on the
        // DedicatedServer dist.
    }

    @Override
    public void doctor(Consumer<String> out) {
        // The sampler receives the current server value from the lifecycle hook and returns a
        // negative age when its global cache holds nothing.
        long cacheAge = MonitorSampler.globalCacheAgeTicks(
                ServerLifecycleHooks.getCurrentServer().m_129921_());
        // Example: an age of -1 prints "empty", and 40 prints "40 ticks old".
        out.accept("active subscribers: " + MonitorEvents.subscriberCount()
                + ", global scan cache: " + (cacheAge < 0 ? "empty" : (cacheAge + " ticks old")));
    }

    @Override
    public void onServerStopped() {
        // Static state outlives a server instance within one JVM, so it is wiped here before
        // another world starts.
        MonitorEvents.clearState();
    }
}
