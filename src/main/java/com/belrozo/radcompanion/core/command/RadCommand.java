/*
 * Builds the /rad command tree on each command-registration event: two built-in literals first,
 * then literals from every module enabled at that moment, and finally the whole tree is registered
 * on the dispatcher. The modules listing reports each loaded module's toggle. The OP-only doctor
 * prints a server header, each enabled module's own doctor lines, and core stats from Reflect,
 * TriggerBus and PacketGuard. A failure in one module's command attachment or doctor output is
 * logged and reported without stopping the rest.
 */
package com.belrozo.radcompanion.core.command;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.compat.Reflect;
import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.module.ModuleLoader;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.PacketGuard;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * The {@code /rad} command root. Enabled modules contribute sub-literals
 * via {@code RadModule#registerCommands}.
 *
 * <ul>
 *   <li>{@code /rad modules} — visible to everyone: which modules are enabled.</li>
 *   <li>{@code /rad doctor} — OP-only introspection: per-module state plus
 *       the {@link com.belrozo.radcompanion.core.compat.Reflect}, trigger and packet-guard stats.</li>
 * </ul>
 */
public final class RadCommand {

    private RadCommand() {}

    /** OP permission level 2. */
    public static final int PERM_OP = 2;

    /**
     * Used as the requires predicate of doctor, so sources below level 2 can neither see nor run
     * that literal.
     */
    public static boolean isOp(CommandSourceStack source) {
        return source.m_6761_(PERM_OP);
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("rad");

        // view modules — open to all
        root.then(Commands.m_82127_("modules").executes(ctx -> {
            for (RadModule module : ModuleLoader.all()) {
                boolean enabled = ModulesConfig.isEnabled(module.id());
                ctx.getSource().m_288197_(() -> Component.m_237113_("§7" + module.id() + ": "
                        + (enabled ? "§aenabled" : "§cdisabled")), false);
            }
            // The command result is the module count, disabled modules included, because all() is
            // not filtered.
            return ModuleLoader.all().size();
        }));

        // doctor — OP only
        root.then(Commands.m_82127_("doctor").requires(RadCommand::isOp)
                .executes(ctx -> runDoctor(ctx.getSource())));

        // module-contributed literals
        for (RadModule module : ModuleLoader.all()) {
            // The toggle is read only when the tree is built, so a module's literals follow its
            // state at registration time.
            if (!ModulesConfig.isEnabled(module.id())) continue;
            try {
                module.registerCommands(root);
            } catch (RuntimeException | LinkageError e) {
                RadCompanion.LOGGER.error("[RAD] failed to attach commands of module '{}'", module.id(), e);
            }
        }

        // Registered last, once every module literal has been attached to the root.
        event.getDispatcher().register(root);
    }

    private static int runDoctor(CommandSourceStack src) {
        Consumer<String> out = s -> src.m_288197_(() -> Component.m_237113_(s), false);

        out.accept("§6§l[RAD doctor]§r §7tick " + src.m_81377_().m_129921_()
                + ", " + src.m_81377_().m_7416_() + " player(s) online");

        for (RadModule module : ModuleLoader.all()) {
            boolean enabled = ModulesConfig.isEnabled(module.id());
            out.accept("§e" + module.id() + "§7: " + (enabled ? "§aenabled" : "§cdisabled"));
            if (!enabled) continue;
            try {
                // Each module line is indented and prefixed before it is sent to the source.
                module.doctor(line -> out.accept("  §7" + line));
            } catch (RuntimeException e) {
                out.accept("  §cdoctor failed: " + e);
                RadCompanion.LOGGER.error("[RAD] doctor failed for module '{}'", module.id(), e);
            }
        }

        // core-level audits — always shown
        out.accept("§ereflection§7: " + Reflect.stats());
        out.accept("§etriggers§7: " + TriggerBus.stats());
        out.accept("§eguard§7: " + PacketGuard.totalDrops() + " drop(s), "
                + PacketGuard.trackedPlayers() + " rate-limit slot(s)");
        // One indented line per drop tag, with its count.
        PacketGuard.dropCounts().forEach((tag, n) -> out.accept("  §7" + n + "x " + tag));
        List<String> recent = PacketGuard.recentDrops();
        if (!recent.isEmpty()) {
            out.accept("  §7last drops (newest first):");
            for (String r : recent) out.accept("   §8" + r);
        }
        // Always returns 1, however many lines were printed.
        return 1;
    }
}
