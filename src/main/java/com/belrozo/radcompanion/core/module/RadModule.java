package com.belrozo.radcompanion.core.module;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;

/**
 * Contract for a module: identity plus lifecycle hooks.
 *
 * <p>Lifecycle: {@link #registerContent()} and {@link #registerPackets()} run during mod
 * construction, always, for every module. Behaviour tied to the module enablement in
 * {@code modules.toml} happens in {@link #onEnable()}, which the loader only calls for
 * enabled modules; disabled modules keep their content registered.</p>
 */
public interface RadModule {
    /** Short module id, e.g. {@code "sanctum"}. Matches {@code modules.toml} keys. */
    String id();

    /** Register this module's content. Runs once, during mod construction. */
    void registerContent();

    /** Bind this module's packets to the shared network channel. Runs right after {@link #registerContent()}. */
    void registerPackets();

    /** Attach this module's literal sub-branches to the given command root. */
    void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root);

    /** Start behaviour. Only called when the module is enabled in {@code modules.toml}. */
    void onEnable();

    /** The server has stopped: clear this module's per-server state. Default: none. */
    default void onServerStopped() {
    }

    /** Emit this module's extra diagnostic lines to {@code out}. Default: nothing extra. */
    default void doctor(Consumer<String> out) {
    }
}
