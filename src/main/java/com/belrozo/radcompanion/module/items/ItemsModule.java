/*
 * Wires the items feature into the module lifecycle. registerContent registers the items config
 * spec before ItemsRegistry.init runs. registerPackets registers the server-to-client bonk packet.
 * onEnable attaches static handlers from BonkHandler, TigercluckerSet and this class to the Forge
 * event bus. BonkHandler and TigercluckerSet hold static state that is dropped per player on
 * logout and wholesale on server stop, and doctor reports its size.
 */
package com.belrozo.radcompanion.module.items;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.items.config.ItemsConfig;
import com.belrozo.radcompanion.module.items.effect.BonkHandler;
import com.belrozo.radcompanion.module.items.effect.ItemEffectReloadListener;
import com.belrozo.radcompanion.module.items.network.BonkS2CPacket;
import com.belrozo.radcompanion.module.items.registry.ItemsRegistry;
import com.belrozo.radcompanion.module.items.set.TigercluckerSet;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;

/**
 * The items module: bonk effects, the Tigerclucker armour set, and the
 * reloadable item effect definitions.
 */
public final class ItemsModule implements RadModule {

    /**
     * Serves as both the module id and the name the config spec is registered under, so the two
     * always match.
     */
    public static final String ID = "items";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void registerContent() {
        ConfigHelper.register(ItemsConfig.SPEC, ID);
        ItemsRegistry.init();
    }

    @Override
    public void registerPackets() {
        // The decode reference is how the receiving side rebuilds the packet, and PLAY_TO_CLIENT
        // limits it to server-to-client traffic.
        RadNetwork.register(BonkS2CPacket.class, BonkS2CPacket::decode, NetworkDirection.PLAY_TO_CLIENT);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Items has no commands of its own.
    }

    @Override
    public void onEnable() {
        // Listeners are attached only here, so a module that is never enabled reacts to none of
        // these events.
        var bus = MinecraftForge.EVENT_BUS;
        bus.addListener(ItemsModule::onReload);
        bus.addListener(BonkHandler::onAttack);
        bus.addListener(TigercluckerSet::onHurt);
        bus.addListener(TigercluckerSet::onFall);
        bus.addListener(TigercluckerSet::onKnockback);
        bus.addListener(TigercluckerSet::onDeath);
        bus.addListener(TigercluckerSet::onEntityJoin);
        bus.addListener(TigercluckerSet::onPlayerTick);
        // TigercluckerSet and BonkHandler each keep per-player data, so both get their own logout
        // hook to drop it.
        bus.addListener(TigercluckerSet::onLogout);
        bus.addListener(ItemsModule::onLogout);
    }

    private static void onReload(AddReloadListenerEvent event) {
        event.addListener(new ItemEffectReloadListener());
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes BonkHandler's entry for the departing player, keyed by the entity's id.
        BonkHandler.forget(event.getEntity().m_20148_());
    }

    @Override
    public void onServerStopped() {
        // The static state in both classes would otherwise carry over into the next server started
        // in the same process.
        TigercluckerSet.clear();
        BonkHandler.clear();
    }

    @Override
    public void doctor(Consumer<String> out) {
        // Reports the counts on one line: loaded effect definitions, bonks sent and current
        // riders.
        out.accept("item effects: " + ItemEffectReloadListener.all().size()
                + ", bonks sent: " + BonkHandler.sent()
                + ", baby zombie riders: " + TigercluckerSet.riders());
    }
}
