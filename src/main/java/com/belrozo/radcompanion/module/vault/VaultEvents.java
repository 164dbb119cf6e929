/*
 * Handles the vault's Forge events. A main-hand right-click with the configured trigger item plays
 * a sound, sends the vault to the player and consumes the click. Login runs two migrations in a
 * fixed order. A clone copies the vault compound to the new player entity, and command
 * registration adds a standalone vault command.
 */
package com.belrozo.radcompanion.module.vault;

import com.belrozo.radcompanion.module.vault.command.VaultSubcommand;
import com.belrozo.radcompanion.module.vault.config.VaultConfig;
import com.belrozo.radcompanion.module.vault.data.VaultManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge-bus entry points for the vault: item-trigger opening, login/clone data
 * upkeep, and the `vault` command registration.
 */
public final class VaultEvents {
	private VaultEvents() { }

	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getLevel().m_5776_()) return;
		// Handling only the main hand stops a single use from firing twice when the event is also
		// raised for the off hand.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		String triggerId = VaultConfig.TRIGGER_ITEM.get();
		// An unset or blank trigger setting turns the item trigger off entirely.
		if (triggerId == null || triggerId.isBlank()) return;
		ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
		// The comparison uses the full string form of the registry id, so the configured value
		// must include the namespace.
		if (heldId == null || !heldId.toString().equals(triggerId)) return;

		player.m_6330_(SoundEvents.f_11889_, SoundSource.PLAYERS, 0.8f, 1.2f);
		VaultManager.syncToPlayer(player, true);
		// Cancelling with SUCCESS stops the item's own use behavior from running as well.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		VaultManager.migrateLegacyRaidVault(player);
		VaultManager.migrateKubeJsVault(player, true);
	}

	public static void onPlayerClone(PlayerEvent.Clone event) {
		CompoundTag oldData = event.getOriginal().getPersistentData();
		// No clone flag is checked, so the vault carries over on every clone; only this one
		// compound is copied across.
		if (oldData.m_128425_("cloudVault", 10)) {
			event.getEntity().getPersistentData().m_128365_("cloudVault",
					oldData.m_128469_("cloudVault").m_6426_());
		}
	}

	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Registers the subcommand tree as its own top-level command, apart from the copy under
		// the module root.
		event.getDispatcher().register(VaultSubcommand.build("vault"));
	}
}
