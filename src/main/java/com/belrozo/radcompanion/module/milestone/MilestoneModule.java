/*
 * Plugs the milestone feature into the mod's module system. It registers the config spec, the
 * network packets in both directions and the command subtree. On enable, it wires MilestoneEvents
 * into the Forge event bus and the TriggerBus. Unlocks flow from TriggerBus events through
 * MilestoneEvents.onTrigger, while lifecycle events keep player state and cosmetics synced. doctor
 * reports registry and cache sizes, and onServerStopped clears the player cache.
 */
package com.belrozo.radcompanion.module.milestone;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.belrozo.radcompanion.module.milestone.command.MilestoneSubcommand;
import com.belrozo.radcompanion.module.milestone.config.MilestoneConfig;
import com.belrozo.radcompanion.module.milestone.data.MilestoneRegistry;
import com.belrozo.radcompanion.module.milestone.data.MilestoneStorage;
import com.belrozo.radcompanion.module.milestone.network.MilestoneActionC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneCosmeticS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneDefsS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneDeleteC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneOpenEditorS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveMasteryC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveRanksC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSyncS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneToastS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;

/**
 * Milestone — ranks, perks, cosmetics and mastery unlocked by trigger events
 * (dimension, entity kill, item find, quest, block break by Y level).
 *
 * Subscribes to the TriggerBus. Persists on player NBT
 * ({@link com.belrozo.radcompanion.module.milestone.data.MilestoneStorage}).
 */
public final class MilestoneModule implements RadModule {

    /**
     * Passed to the config registration, to the subcommand builder and to every registerC2S call.
     */
    public static final String ID = "milestone";

    @Override public String id() { return ID; }

    @Override
    public void registerContent() {
        ConfigHelper.register(MilestoneConfig.SPEC, ID);
    }

    @Override
    public void registerPackets() {
        // Client-to-server packets go through registerC2S with the module ID and an int: 6 for the
        // action packet and 10 for the editor save and delete packets. Server-to-client packets
        // use register with PLAY_TO_CLIENT.
        RadNetwork.registerC2S(ID, 6, MilestoneActionC2SPacket.class, MilestoneActionC2SPacket::decode);
        RadNetwork.register(MilestoneSyncS2CPacket.class, MilestoneSyncS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(MilestoneToastS2CPacket.class, MilestoneToastS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(MilestoneOpenEditorS2CPacket.class, MilestoneOpenEditorS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.registerC2S(ID, 10, MilestoneSaveC2SPacket.class, MilestoneSaveC2SPacket::decode);
        RadNetwork.registerC2S(ID, 10, MilestoneDeleteC2SPacket.class, MilestoneDeleteC2SPacket::decode);
        RadNetwork.registerC2S(ID, 10, MilestoneSaveRanksC2SPacket.class, MilestoneSaveRanksC2SPacket::decode);
        RadNetwork.registerC2S(ID, 10, MilestoneSaveMasteryC2SPacket.class, MilestoneSaveMasteryC2SPacket::decode);
        RadNetwork.register(MilestoneCosmeticS2CPacket.class, MilestoneCosmeticS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(MilestoneDefsS2CPacket.class, MilestoneDefsS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        // The subcommand is attached under the shared root here, while
        // MilestoneEvents.onRegisterCommands registers separate aliases directly on the
        // dispatcher.
        root.then(MilestoneSubcommand.build(ID));
    }

    @Override
    public void onEnable() {
        // All listeners go on the Forge event bus, because login, respawn, tracking and datapack
        // sync are game events posted there.
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(MilestoneEvents::onAddReloadListeners);
        bus.addListener(MilestoneEvents::onRegisterCommands);
        bus.addListener(MilestoneEvents::onPlayerClone);
        bus.addListener(MilestoneEvents::onPlayerLoggedIn);
        bus.addListener(MilestoneEvents::onPlayerLoggedOut);
        bus.addListener(MilestoneEvents::onPlayerRespawn);
        bus.addListener(MilestoneEvents::onStartTracking);
        bus.addListener(MilestoneEvents::onDimensionChanged);
        bus.addListener(MilestoneEvents::onDatapackSync);

        // Only these five trigger types reach onTrigger, so a new trigger type must be added here
        // to take effect. block_break events are remapped to y_level milestones in onTrigger, so
        // y_level itself is never subscribed.
        for (String type : new String[]{"dimension", "entity_kill", "item_find", "quest", "block_break"}) {
            TriggerBus.subscribe(type, MilestoneEvents::onTrigger);
        }
    }

    @Override
    public void doctor(Consumer<String> out) {
        // Reports registry stats and how many players currently sit in the NBT cache.
        out.accept("registry: " + MilestoneRegistry.stats());
        out.accept("milestone NBT cache: " + MilestoneStorage.cacheSize() + " player(s)");
    }

    @Override
    public void onServerStopped() {
        // Clears the milestone storage cache once the server has stopped.
        MilestoneEvents.clearState();
    }
}
