/*
 * Plugs the raid feature into the RadModule lifecycle. It registers the config spec under the
 * module ID, then the action packet and the sync packet. It attaches the raid subcommand to the
 * caller's root builder and adds the RaidEvents handlers when enabled. On server stop it clears
 * RaidManager's runtime state, and it reports that state's stats for diagnostics.
 */
package com.belrozo.radcompanion.module.raid;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.raid.command.RaidSubcommand;
import com.belrozo.radcompanion.module.raid.config.RaidConfig;
import com.belrozo.radcompanion.module.raid.data.RaidManager;
import com.belrozo.radcompanion.module.raid.network.RaidActionC2SPacket;
import com.belrozo.radcompanion.module.raid.network.RaidSyncS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;

/**
 * The {@code raid} module: registers the raid config, its packets, the
 * {@code raid} subcommand and the event handlers in {@link RaidEvents}.
 */
public final class RaidModule implements RadModule {

    public static final String ID = "raid";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void registerContent() {
        ConfigHelper.register(RaidConfig.SPEC, ID);
    }

    @Override
    public void registerPackets() {
        // The action packet goes through the C2S helper, while the sync packet is registered for
        // the play-to-client direction only, matching RaidClientHandler on the receiving side.
        RadNetwork.registerC2S("raid", 10, RaidActionC2SPacket.class, RaidActionC2SPacket::decode);
        RadNetwork.register(RaidSyncS2CPacket.class, RaidSyncS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        // RaidSubcommand.build("raid") is also registered on its own by
        // RaidEvents.onRegisterCommands, so the same tree exists both under this root and as a
        // top-level command.
        root.then(RaidSubcommand.build("raid"));
    }

    @Override
    public void onEnable() {
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // addListener infers each handler's event type from its method parameter, so every handler
        // must keep a single event parameter.
        forgeBus.addListener(RaidEvents::onRegisterCommands);
        forgeBus.addListener(RaidEvents::onPlayerClone);
        forgeBus.addListener(RaidEvents::onPlayerTick);
        forgeBus.addListener(RaidEvents::onPlayerChangedDimension);
        forgeBus.addListener(RaidEvents::onPlayerLoggedIn);
        forgeBus.addListener(RaidEvents::onPlayerLoggedOut);
    }

    @Override
    public void onServerStopped() {
        // Drop per-player raid runtime state across server stop.
        RaidManager.clearState();
    }

    @Override
    public void doctor(Consumer<String> out) {
        // Writes a single line prefixed "runtime: " with whatever RaidManager.stats() returns.
        out.accept("runtime: " + RaidManager.stats());
    }
}
