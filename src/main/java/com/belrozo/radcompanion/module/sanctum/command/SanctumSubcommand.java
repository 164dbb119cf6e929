/*
 * Builds the Brigadier tree for the sanctum subcommand and routes each branch to a private
 * handler, which reads saved plot data, loaded wings or teleport results and answers in chat. When
 * the player argument is left out, a branch acts on the sender. Permission checks sit on the
 * nodes: info and wings are open for yourself but need op for another player, tp, rebuild and
 * debug need op throughout, and editor needs level 4. Each handler's int return is the command
 * result, with 0 meaning nothing was done.
 */
package com.belrozo.radcompanion.module.sanctum.command;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.editor.SanctumEditor;
import com.belrozo.radcompanion.module.sanctum.world.RevealQueue;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;
import com.belrozo.radcompanion.module.sanctum.world.TrophyManager;
import com.belrozo.radcompanion.module.sanctum.world.WingTemplate;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /rad sanctum ...}. */
public final class SanctumSubcommand {

    /**
     * The wing list is read each time suggestions are asked for, so the suggestions follow
     * whatever WingReloadListener currently holds after a reload.
     */
    private static final SuggestionProvider<CommandSourceStack> WING_IDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(
                    WingReloadListener.all().stream().map(w -> w.def().id()).toList(), builder);

    private SanctumSubcommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // A requires check on a literal also gates every child under it, so tp's op check covers
        // its player and owner forms too. The owner argument is nested under player, so an owner
        // can only be given together with an explicit traveler.
        return Commands.m_82127_("sanctum")
                .then(Commands.m_82127_("info")
                        .executes(ctx -> info(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(RadCommand::isOp)
                                .executes(ctx -> info(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("tp")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> tp(ctx.getSource(), ctx.getSource().m_81375_(), null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> tp(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), null))
                                .then(Commands.m_82129_("owner", EntityArgument.m_91466_())
                                        .executes(ctx -> tp(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"),
                                                EntityArgument.m_91474_(ctx, "owner"))))))
                .then(Commands.m_82127_("leave")
                        .executes(ctx -> leave(ctx.getSource(), ctx.getSource().m_81375_())))
                .then(Commands.m_82127_("wings")
                        .executes(ctx -> wings(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(RadCommand::isOp)
                                .executes(ctx -> wings(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("rebuild")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> rebuild(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player"), null))
                                .then(Commands.m_82129_("wing", StringArgumentType.word())
                                        .suggests(WING_IDS)
                                        .executes(ctx -> rebuild(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "wing"))))))
                .then(Commands.m_82127_("editor")
                        .requires(src -> src.m_6761_(4))
                        .executes(ctx -> editor(ctx.getSource())))
                .then(Commands.m_82127_("debug")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> {
                            // The message reports the state that the toggle returns, not the state
                            // before the toggle.
                            boolean now = SanctumLog.toggleDebug();
                            send(ctx.getSource(), "§b[Sanctum] §7debug logging "
                                    + (now ? "§aON" : "§cOFF") + " §8(until restart)");
                            return 1;
                        }));
    }

    /** The editor is a dev tool and only opens when enabled in the config. */
    private static int editor(CommandSourceStack source) throws CommandSyntaxException {
        // When the editor is disabled, the command sends an error and returns 0 without opening
        // anything.
        if (!SanctumEditor.enabled()) {
            source.m_81352_(Component.m_237113_("[Sanctum] The room editor is a dev tool and is off. "
                    + "Set [editor] enabled = true in config/rad_companion/sanctum.toml and restart."));
            return 0;
        }
        SanctumEditor.open(source.m_81375_());
        return 1;
    }

    /** Lists each loaded wing with its paint and trophy progress for the target. */
    private static int wings(CommandSourceStack source, ServerPlayer target) {
        // The plot is null for a player with no saved plot yet. The loop below then reports 0
        // painted, not current and 0 trophies for every wing instead of failing.
        PlotData plot = SanctumSavedData.get(source.m_81377_()).getPlot(target.m_20148_());
        send(source, "§b--- Wings: §f" + target.m_36316_().getName() + " §b---");
        // With no wings loaded, the command returns 0, which matches the number of rows listed.
        if (WingReloadListener.all().isEmpty()) {
            send(source, "§7No wings loaded §8(data/<ns>/sanctum_wings/*.json)");
            return 0;
        }
        for (WingReloadListener.Wing wing : WingReloadListener.all()) {
            WingDefinition def = wing.def();
            WingTemplate t = wing.template();
            int painted = plot == null ? 0 : plot.painted.getOrDefault(def.id(), 0);
            // A wing counts as current only when its stored template version equals the
            // definition's version. For example, a stored 2 against a defined 3 adds "(not painted
            // at v3 yet)". A wing never painted defaults to -1 and so is never current, unless the
            // definition's version is itself -1.
            boolean current = plot != null
                    && plot.templateVersion.getOrDefault(def.id(), -1) == def.templateVersion();
            int pedestals = t.exhibits().size();
            int shown = 0;
            if (plot != null) {
                // The "#" in the prefix keeps wings with a shared start apart: for wing "east",
                // the key "east#1" counts but "eastern#1" does not.
                for (String key : plot.trophies) // trophy keys of this wing start with "wingId#"
                    if (key.startsWith(def.id() + "#")) shown++;
            }
            String where = def.hasOffset()
                    ? "@" + def.offX() + "," + def.offY() + "," + def.offZ() + " rot " + def.rotation()
                    : "slot " + def.slot(); // wings without an offset are placed by slot
            send(source, "§7[" + where + "] §f" + def.id() + " §7| painted §f"
                    + painted + "/" + t.cellCount()
                    + (current ? "" : " §8(not painted at v" + def.templateVersion() + " yet)")
                    + " §7| trophies §f" + shown + "/" + pedestals
                    + " §8(" + TrophyManager.relicsOf(def.codexWing()).size() + " relic entries)"
                    + (wing.placeholder() ? " §8placeholder" : ""));
        }
        // The result is the number of wing rows sent.
        return WingReloadListener.all().size();
    }

    /** The wing for {@code id}, or null after telling the sender it is unknown. */
    private static WingReloadListener.Wing requireWing(CommandSourceStack source, String id) {
        // Callers must check for null. The error has already been sent by then, so a caller only
        // needs to stop.
        WingReloadListener.Wing wing = WingReloadListener.get(id);
        if (wing == null) {
            source.m_81352_(Component.m_237113_("[Sanctum] Unknown wing '" + id + "'."));
        }
        return wing;
    }

    /**
     * Queues a repaint of a player's Sanctum wing, or of all wings when
     * {@code wingId} is null; it runs while the target is inside the Sanctum.
     */
    private static int rebuild(CommandSourceStack source, ServerPlayer target, String wingId) {
        // An unknown wing id stops the command before anything is queued. With no id given, the
        // filter below passes every loaded wing.
        if (wingId != null && requireWing(source, wingId) == null) return 0;
        int n = 0;
        for (WingReloadListener.Wing wing : WingReloadListener.all()) {
            // For example, with four wings loaded, no id queues all four and returns 4, while a
            // valid id queues only that wing and returns 1.
            if (wingId != null && !wing.def().id().equals(wingId)) continue;
            // This only queues the repaint. The message below tells the sender that it runs while
            // the target is inside the Sanctum.
            RevealQueue.rebuild(source.m_81377_(), target.m_20148_(), wing.def().id());
            n++;
        }
        send(source, "§b[Sanctum] §7Repainting §f" + n + "§7 room(s) for §f"
                + target.m_36316_().getName() + " §8(runs while they are inside the Sanctum)");
        return n;
    }

    private static int info(CommandSourceStack source, ServerPlayer target) {
        SanctumSavedData data = SanctumSavedData.get(source.m_81377_());
        PlotData plot = data.getPlot(target.m_20148_());
        String name = target.m_36316_().getName();
        // A missing plot still returns 1, because reporting that there is no plot counts as a
        // successful query.
        if (plot == null) {
            send(source, "§b[Sanctum] §f" + name + " §7has no plot yet §8(created on first entry)");
            return 1;
        }
        BlockPos origin = SanctumTeleporter.plotOrigin(plot);
        send(source, "§b--- Sanctum: §f" + name + " §b---");
        send(source, "§7Plot: §f#" + plot.plotIndex + " §8(origin " + origin.m_123344_() + ")");
        send(source, "§7Intro seen: §f" + plot.introSeen
                + " §7| In Sanctum now: §f" + SanctumTeleporter.isInSanctum(target));
        send(source, "§7Wings: §f" + WingReloadListener.all().size() + " §8(details: /rad sanctum wings)");
        send(source, "§7Trophies: §f" + plot.trophies.size()
                + (plot.trophies.isEmpty() ? "" : " §8" + plot.trophies));
        return 1;
    }

    private static int tp(CommandSourceStack source, ServerPlayer traveler, ServerPlayer owner) {
        // Without an owner, the traveler is sent to their own plot.
        UUID ownerId = (owner == null ? traveler : owner).m_20148_();
        SanctumTeleporter.Result result = SanctumTeleporter.enter(traveler, ownerId);
        return report(source, result, "Sent §f" + traveler.m_36316_().getName() + " §7to the Sanctum.");
    }

    private static int leave(CommandSourceStack source, ServerPlayer player) {
        SanctumTeleporter.Result result = SanctumTeleporter.leave(player);
        return report(source, result, "§7Returned from the Sanctum.");
    }

    private static int report(CommandSourceStack source, SanctumTeleporter.Result result, String okMessage) {
        // Only OK returns 1. Every known failure sends an error and falls through to return 0, and
        // any other result returns 0 without a message.
        switch (result) {
            case OK -> {
                send(source, "§b[Sanctum] §7" + okMessage);
                return 1;
            }
            case MOUNTED -> source.m_81352_(Component.m_237113_("[Sanctum] Dismount (or drop passengers) first."));
            case NO_DIMENSION -> source.m_81352_(Component.m_237113_("[Sanctum] Dimension rad_companion:sanctum is "
                    + "not loaded. Check the datapack JSON and latest.log."));
            case NOT_IN_SANCTUM -> source.m_81352_(Component.m_237113_("[Sanctum] You are not in the Sanctum."));
            default -> {
            }
        }
        return 0;
    }

    private static void send(CommandSourceStack source, String message) {
        // All normal chat output from the handlers passes through here, built from the same
        // §-formatted strings. Errors are sent directly through m_81352_ instead.
        source.m_288197_(() -> Component.m_237113_(message), false);
    }
}
