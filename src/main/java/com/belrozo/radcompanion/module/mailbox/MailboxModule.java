/*
 * Connects the mailbox and lore codex to the shared module lifecycle: its config spec, the book's
 * action packet and the editor's save and delete packets to the server, the sync, toast and editor
 * packets to the client, the subcommand under the shared root, the Forge listeners, the trigger
 * subscriptions that deliver entries, diagnostics and the per-server state cleared at stop.
 */
package com.belrozo.radcompanion.module.mailbox;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.belrozo.radcompanion.module.mailbox.command.MailboxSubcommand;
import com.belrozo.radcompanion.module.mailbox.config.MailboxConfig;
import com.belrozo.radcompanion.module.mailbox.data.EntryRegistry;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.mailbox.data.MailboxStorage;
import com.belrozo.radcompanion.module.mailbox.network.MailboxActionC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxDeleteEntryC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxOpenEditorS2CPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxSaveEntryC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxSyncS2CPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxToastS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;

/** Mailbox & Lore Codex module entry: config, packets, commands, listeners and triggers. */
public final class MailboxModule implements RadModule {
    public static final String ID = "mailbox";

    @Override public String id() { return ID; }

    @Override
    public void registerContent() {
        ConfigHelper.register(MailboxConfig.SPEC, ID);
    }

    @Override
    public void registerPackets() {
        // MARK_READ on a row click and CLAIM share the action packet, so its interval stays short.
        RadNetwork.registerC2S(ID, 2, MailboxActionC2SPacket.class, MailboxActionC2SPacket::decode);
        RadNetwork.register(MailboxSyncS2CPacket.class, MailboxSyncS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(MailboxToastS2CPacket.class, MailboxToastS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(MailboxOpenEditorS2CPacket.class, MailboxOpenEditorS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.registerC2S(ID, 10, MailboxSaveEntryC2SPacket.class, MailboxSaveEntryC2SPacket::decode);
        RadNetwork.registerC2S(ID, 10, MailboxDeleteEntryC2SPacket.class, MailboxDeleteEntryC2SPacket::decode);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(MailboxSubcommand.build(ID));
    }

    @Override
    public void onEnable() {
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(MailboxEvents::onAddReloadListeners);
        bus.addListener(MailboxEvents::onRegisterCommands);
        bus.addListener(MailboxEvents::onPlayerClone);
        bus.addListener(MailboxEvents::onPlayerLoggedIn);
        bus.addListener(MailboxEvents::onPlayerLoggedOut);
        bus.addListener(MailboxEvents::onLivingDeath);
        bus.addListener(MailboxEvents::onEntityInteract);
        bus.addListener(MailboxEvents::onRightClickItem);
        bus.addListener(MailboxEvents::onServerTick);

        // counter carries a threshold, so it goes to onCounter and never to onTrigger.
        for (String type : new String[]{"dimension", "entity_kill", "item_find", "quest", "game_stage"}) {
            TriggerBus.subscribe(type, MailboxEvents::onTrigger);
        }
        TriggerBus.subscribe("counter", MailboxEvents::onCounter);
    }

    @Override
    public void doctor(Consumer<String> out) {
        out.accept("registry: " + EntryRegistry.stats());
        out.accept("mailbox NBT cache: " + MailboxStorage.cacheSize() + " player(s)");
        out.accept("pending logins: " + MailboxEvents.pendingLoginCount()
                + ", pending notifications: " + MailboxManager.pendingNotificationCount()
                + ", courier bees: " + CourierBeeHandler.activeCount());
    }

    @Override
    public void onServerStopped() {
        MailboxEvents.clearState();
        CourierBeeHandler.clearAll();
    }
}
