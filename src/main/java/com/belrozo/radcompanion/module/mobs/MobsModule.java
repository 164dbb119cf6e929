/*
 * Plugs the mobs into the module lifecycle. registerContent registers the config and forces mob
 * registration, then hooks the attribute event on the mod bus and the delayed-task tick on the
 * Forge bus. registerPackets adds the server-to-client telegraph packet, onServerStopped resets
 * telegraph and task state, and doctor reports counts from all three.
 */
package com.belrozo.radcompanion.module.mobs;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mobs.network.MobTelegraphS2CPacket;
import com.belrozo.radcompanion.module.mobs.util.Later;
import com.belrozo.radcompanion.module.mobs.util.Warn;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;

/**
 * Adds the module's custom mobs: their config, entity types, attributes, delayed tasks and the
 * telegraph packet that shows clients where attacks will land.
 */
public final class MobsModule implements RadModule {

    public static final String ID = "mobs";

    @Override public String id() { return ID; }

    @Override
    public void registerContent() {
        ConfigHelper.register(MobsConfig.SPEC, ID);
        // Calling init loads MobsEntities, whose static fields register every mob and fill ALL;
        // the attribute listener added next reads that list.
        MobsEntities.init();
        // The mod-bus attribute event gives each mob its attributes so the entities can be spawned at all.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(MobsEntities::onAttributes);
        // Run pending delayed tasks each server tick.
        MinecraftForge.EVENT_BUS.addListener(Later::onServerTick);
    }

    @Override
    public void registerPackets() {
        // Server tells the client exactly where to paint a telegraph.
        RadNetwork.register(MobTelegraphS2CPacket.class,
                MobTelegraphS2CPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Adds nothing to the command root.
     */
    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
    }

    @Override
    public void onEnable() {
    }

    /** On server stop, clear telegraph state and pending delayed tasks. */
    @Override
    public void onServerStopped() {
        Warn.clear();
        // Both are cleared so telegraphs and pending tasks from one server run do not carry into
        // the next.
        Later.clear();
    }

    @Override
    public void doctor(Consumer<String> out) {
        // The mob count is the length of ALL, one entry per mob call, so twelve with the holders
        // shown.
        out.accept("mobs registered: " + MobsEntities.ALL.size()
                + ", telegraphs sent: " + Warn.sent()
                + ", delayed tasks: " + Later.size());
    }
}
