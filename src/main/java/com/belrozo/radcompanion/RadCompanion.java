/*
 * Forge mod entry point that does the core setup in a fixed order when the mod class is
 * constructed, then hooks later lifecycle and gameplay events. Module toggles and registries are
 * set up before modules are constructed, and the trigger bus is installed after them. The deferred
 * common setup runs module setup and then the trigger compat hooks. Server stop and player logout
 * both clear PacketGuard state, and server stop also notifies the modules.
 */
package com.belrozo.radcompanion;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.module.ModuleLoader;
import com.belrozo.radcompanion.core.network.PacketGuard;
import com.belrozo.radcompanion.core.registry.RadRegistries;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * RAD Companion entry point.
 *
 * <p>Lifecycle, in order:
 * <ol>
 *   <li>{@link ModulesConfig#register()} — module toggles.</li>
 *   <li>{@link RadRegistries#register(IEventBus)} — registries attached to the mod bus.</li>
 *   <li>{@link ModuleLoader#construct()} — module construction.</li>
 *   <li>{@link TriggerBus#install()}.</li>
 *   <li>Common setup — {@link ModuleLoader#commonSetup()} then {@link TriggerBus#installCompat()}
 *       on the work queue.</li>
 * </ol>
 * <p>Commands, server-stop and logout handling are registered on the Forge event bus in the constructor.
 */
@Mod("rad_companion")
public final class RadCompanion {
    public static final Logger LOGGER = LogUtils.getLogger();

    public RadCompanion() {
        // The mod-specific bus gets lifecycle listeners such as common setup; the gameplay
        // listeners below go on the global Forge bus instead.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModulesConfig.register();
        RadRegistries.register(modBus);
        ModuleLoader.construct();
        TriggerBus.install();

        // mod-bus lifecycle wiring
        modBus.addListener(this::onCommonSetup);

        // forge-bus gameplay wiring
        MinecraftForge.EVENT_BUS.addListener(RadCommand::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);

        // The count covers every loaded module, enabled or not, because ModuleLoader.all() is not
        // filtered here.
        LOGGER.info("[RAD] RAD Companion constructed with {} module(s)", ModuleLoader.all().size());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        // Wipes all guard state, so nothing recorded while this server ran is kept after it stops.
        PacketGuard.clear();
        ModuleLoader.serverStopped();
    }

    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops only the leaving player's guard entry, keyed by the value read from the entity, so
        // per-player slots do not pile up across logins.
        PacketGuard.forget(event.getEntity().m_20148_());
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the body later, on the main thread, after the parallel setup phase, so
        // both calls run one after the other.
        event.enqueueWork(() -> {
            ModuleLoader.commonSetup();
            // modules first, then the trigger compat hooks
            TriggerBus.installCompat();
        });
    }
}
