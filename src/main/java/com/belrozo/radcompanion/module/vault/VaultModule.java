/*
 * Connects the vault to the shared module lifecycle: its config spec, a client-to-server action
 * packet and a server-to-client sync packet, the subcommand under the shared root, a diagnostic
 * line and the Forge listeners.
 */
package com.belrozo.radcompanion.module.vault;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.vault.command.VaultSubcommand;
import com.belrozo.radcompanion.module.vault.config.VaultConfig;
import com.belrozo.radcompanion.module.vault.network.VaultActionC2SPacket;
import com.belrozo.radcompanion.module.vault.network.VaultSyncS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;

/** Cloud vault module entry: config, packets, commands and event listeners. */
public final class VaultModule implements RadModule {
	public static final String ID = "vault";

	@Override
	public String id() {
		return ID;
	}

	@Override
	public void registerContent() {
		ConfigHelper.register(VaultConfig.SPEC, ID);
	}

	@Override
	public void registerPackets() {
		RadNetwork.registerC2S(ID, 4, VaultActionC2SPacket.class, VaultActionC2SPacket::decode);
		RadNetwork.register(VaultSyncS2CPacket.class, VaultSyncS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
	}

	@Override
	public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
		// The same tree is also registered on its own by VaultEvents.onRegisterCommands, so it can
		// be reached both ways.
		root.then(VaultSubcommand.build(ID));
	}

	@Override
	public void doctor(Consumer<String> out) {
		// Reports how many coin definitions the config currently holds.
		out.accept("coins configured: " + VaultConfig.getCoins().size()
				+ " (synced to clients with every vault packet)");
	}

	@Override
	public void onEnable() {
		// Listeners are attached only when onEnable runs, so while the module stays disabled none
		// of the vault event handlers are called.
		IEventBus forgeBus = MinecraftForge.EVENT_BUS;
		forgeBus.addListener(VaultEvents::onRightClickItem);
		forgeBus.addListener(VaultEvents::onPlayerLoggedIn);
		forgeBus.addListener(VaultEvents::onPlayerClone);
		forgeBus.addListener(VaultEvents::onRegisterCommands);
	}
}
