/*
 * Plugs the sanctum feature into the RadModule framework through a set of hooks. registerContent
 * registers the typed config under the module id, the item, entity and sound registries, and an
 * entity-attribute listener on the mod bus. registerPackets registers the two client-to-server
 * packets under the module id and three server-to-client packets. onEnable attaches lifecycle,
 * tick and protection handlers to the Forge event bus. doctor prints a status summary, and
 * onServerStopped clears the static in-memory state held by RevealQueue, CaretakerDialogue and
 * WingReloadListener, so that state does not carry over into the next world.
 */
package com.belrozo.radcompanion.module.sanctum;

import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.sanctum.command.SanctumSubcommand;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.dialogue.CaretakerDialogue;
import com.belrozo.radcompanion.module.sanctum.editor.SanctumEditorIO;
import com.belrozo.radcompanion.module.sanctum.event.SanctumEvents;
import com.belrozo.radcompanion.module.sanctum.event.SanctumProtection;
import com.belrozo.radcompanion.module.sanctum.network.DialogueChoiceC2SPacket;
import com.belrozo.radcompanion.module.sanctum.network.EditorActionC2SPacket;
import com.belrozo.radcompanion.module.sanctum.network.EditorStateS2CPacket;
import com.belrozo.radcompanion.module.sanctum.network.OpenDialogueS2CPacket;
import com.belrozo.radcompanion.module.sanctum.network.SanctumProgressS2CPacket;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumEntities;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumItems;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumSounds;
import com.belrozo.radcompanion.module.sanctum.world.RevealQueue;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The sanctum module: per-player plots with staged room reveals, a caretaker
 * with dialogue, and protection of sealed zones.
 */
public final class SanctumModule implements RadModule {

    /**
     * The same id keys the module toggle checked by SanctumApi.enabled, the config registration
     * and the client-to-server packet registrations.
     */
    public static final String ID = "sanctum";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void registerContent() {
        // Typed config + registries.
        ConfigHelper.register(SanctumConfig.SPEC, ID);
        SanctumItems.init();
        SanctumEntities.init();
        // Content and registries are registered in this hook, separately from the event listeners
        // added in onEnable.
        SanctumSounds.init();
        // Entity attributes ride their own mod-bus listener.
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(SanctumEntities::onAttributes);
    }

    @Override
    public void registerPackets() {
        // C2S packets take a module id and a number; S2C packets register directly.
        RadNetwork.registerC2S(ID, 10, EditorActionC2SPacket.class, EditorActionC2SPacket::decode);
        RadNetwork.register(EditorStateS2CPacket.class, EditorStateS2CPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(OpenDialogueS2CPacket.class, OpenDialogueS2CPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
        // The number passed to registerC2S differs per packet, 10 for editor actions and 5 for
        // dialogue choices; its meaning is defined by RadNetwork.
        RadNetwork.registerC2S(ID, 5, DialogueChoiceC2SPacket.class, DialogueChoiceC2SPacket::decode);
        RadNetwork.register(SanctumProgressS2CPacket.class, SanctumProgressS2CPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        // The sanctum subcommand tree hangs off the shared root command that the caller passes in.
        root.then(SanctumSubcommand.build());
    }

    @Override
    public void onEnable() {
        // Lifecycle and tick handlers.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Forge's addListener infers each event type from the handler's parameter; nothing in this
        // class ever removes these listeners.
        forgeBus.addListener(SanctumEvents::onAddReloadListeners);
        forgeBus.addListener(SanctumEvents::onServerTick);
        forgeBus.addListener(SanctumEvents::onPlayerLoggedIn);
        forgeBus.addListener(SanctumEvents::onPlayerLoggedOut);
        forgeBus.addListener(SanctumEvents::onPlayerTick);
        forgeBus.addListener(SanctumEvents::onServerStarted);
        // Protection handlers.
        forgeBus.addListener(SanctumProtection::onBreak);
        // The protection handlers are attached whatever PROTECTION_ENABLED says; doctor only
        // reports that flag.
        forgeBus.addListener(SanctumProtection::onPlace);
        forgeBus.addListener(SanctumProtection::onMultiPlace);
        forgeBus.addListener(SanctumProtection::onTrample);
        forgeBus.addListener(SanctumProtection::onFluidPlace);
        forgeBus.addListener(SanctumProtection::onExplosion);
        forgeBus.addListener(SanctumProtection::onBucket);
        forgeBus.addListener(SanctumProtection::onLivingDestroy);
        forgeBus.addListener(SanctumProtection::onGriefing);
        forgeBus.addListener(SanctumProtection::onRightClickBlock);
        forgeBus.addListener(SanctumProtection::onEntityInteract);
        forgeBus.addListener(SanctumProtection::onAttackEntity);
        SanctumLog.debug("module enabled");
    }

    @Override
    public void doctor(Consumer<String> out) {
        // The server is null when none is running, and the plot count is then left out of the
        // report.
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        out.accept("rooms: " + WingReloadListener.stats());
        // The editor repo location is printed only while the editor is enabled; an empty Optional
        // prints "not found".
        out.accept("editor: " + (SanctumConfig.EDITOR_ENABLED.get() ? "ENABLED (dev)" : "off")
                + (SanctumConfig.EDITOR_ENABLED.get()
                ? ", repo: " + SanctumEditorIO
                        .repoResources().map(Object::toString).orElse("not found") : ""));
        out.accept("protection: " + (SanctumConfig.PROTECTION_ENABLED.get() ? "on" : "OFF")
                + ", caretaker: " + (SanctumConfig.CARETAKER_ENABLED.get() ? "on" : "off")
                + ", dialogue sessions: "
                + CaretakerDialogue.sessionCount());
        // The queue size comes from static state, while the plot count needs a live server to
        // reach the saved data.
        out.accept("reveal jobs: " + RevealQueue.size()
                + (server == null ? "" : ", plots: "
                + SanctumSavedData.get(server).plotCount()));
    }

    @Override
    public void onServerStopped() {
        // Drop in-memory state so it doesn't leak into the next world.
        RevealQueue.clear();
        // Saved plot data is not touched here; only the static queue, the dialogue sessions and
        // the loaded wing definitions are dropped.
        CaretakerDialogue.clear();
        WingReloadListener.clear();
    }

}
