/*
 * Registers the milestone chat commands: two standalone aliases that open the milestone screen,
 * and a tree builder whose root literal is chosen by the caller. Each executed node takes the
 * source's ServerPlayer and hands off to MilestoneManager to open the screen or editor, unlock
 * milestones or reset progress. MilestoneRegistry supplies the known ids, both for tab completion
 * and for checking an id before an unlock. The unlock, list and reset branches are gated by
 * RadCommand.isOp, while the root and editor nodes carry no requirement predicate here. Handlers
 * return the number of milestones or players they affected as the command result.
 */
package com.belrozo.radcompanion.module.milestone.command;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;
import com.belrozo.radcompanion.module.milestone.data.MilestoneRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MilestoneSubcommand {

    /**
     * Completion offers every registered milestone id, re-reading MilestoneRegistry each time
     * suggestions are requested, so it reflects the registry's contents at that moment.
     */
    private static final SuggestionProvider<CommandSourceStack> MILESTONE_ID_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82981_(
                    MilestoneRegistry.allMilestones().stream().map(MilestoneDefinition::id), builder);

    private MilestoneSubcommand() {}

    /** Top-level aliases: {@code /rank} and {@code /milestones}. */
    public static void registerAliases(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("rank").executes(ctx -> {
            ServerPlayer sp = ctx.getSource().m_81375_();
            // /rank passes 0 to openScreen and /milestones passes 1; the bare tree root built
            // below also passes 0, so it behaves like /rank.
            MilestoneManager.openScreen(sp, 0);
            return 1;
        }));
        dispatcher.register(Commands.m_82127_("milestones").executes(ctx -> {
            ServerPlayer sp = ctx.getSource().m_81375_();
            MilestoneManager.openScreen(sp, 1);
            return 1;
        }));
    }

    /** Builds the milestone command tree, rooted at {@code literal}. */
    public static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.m_82127_(literal)

                // /<command>  → open the milestone screen.
                .executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_81375_();
                    MilestoneManager.openScreen(sp, 0);
                    return 1;
                })

                /*
                 * /<command> editor [id]
                 * In-game editor for milestones & ranks.
                 */
                .then(Commands.m_82127_("editor")
                        .executes(ctx -> {
                            ServerPlayer sp = ctx.getSource().m_81375_();
                            // With no id argument the editor is opened with an empty id, while the
                            // branch below passes the parsed resource location in its
                            // namespace:path string form.
                            MilestoneManager.openEditor(sp, "");
                            return 1;
                        })
                        .then(Commands.m_82129_("milestone_id", ResourceLocationArgument.m_106984_())
                                .suggests(MILESTONE_ID_SUGGESTIONS)
                                .executes(ctx -> {
                                    ServerPlayer sp = ctx.getSource().m_81375_();
                                    String id = ResourceLocationArgument.m_107011_(ctx, "milestone_id").toString();
                                    MilestoneManager.openEditor(sp, id);
                                    return 1;
                                })))

                // /<command> unlock <targets> <milestone_id>   (admin)
                .then(Commands.m_82127_("unlock").requires(RadCommand::isOp)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("milestone_id", ResourceLocationArgument.m_106984_())
                                        .suggests(MILESTONE_ID_SUGGESTIONS)
                                        .executes(ctx -> executeUnlock(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets"),
                                                ResourceLocationArgument.m_107011_(ctx, "milestone_id").toString())))))

                // /<command> list   (admin — report loaded milestone and rank counts)
                .then(Commands.m_82127_("list").requires(RadCommand::isOp)
                        .executes(ctx -> {
                            // The milestone count is both printed and returned, so the command
                            // result equals the number of loaded milestones; the rank count is
                            // only printed.
                            int count = MilestoneRegistry.allMilestones().size();
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "Loaded " + count + " milestones (" + MilestoneRegistry.allRanks().size() + " ranks).")
                                    .m_130940_(ChatFormatting.GOLD), false);
                            return count;
                        }))

                // /<command> reset <targets>   (admin)
                .then(Commands.m_82127_("reset").requires(RadCommand::isOp)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> {
                                    Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
                                    // Each selected player is reset independently, and the reply
                                    // and return value count every target, not only players that
                                    // had progress.
                                    for (ServerPlayer sp : targets) MilestoneManager.resetPlayer(sp);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Reset milestone progress for " + targets.size() + " player(s).")
                                            .m_130940_(ChatFormatting.YELLOW), true);
                                    return targets.size();
                                })));
    }

    /**
     * Checks the id against MilestoneRegistry before touching any player, so an unknown id sends
     * an error and returns 0 without calling unlock. Otherwise only targets for which
     * MilestoneManager.unlock returns true are counted: with three targets where one call returns
     * false, the reply reads "for 2 player(s)" and the command returns 2.
     */
    private static int executeUnlock(CommandSourceStack src, Collection<ServerPlayer> targets, String id) {
        if (MilestoneRegistry.getMilestone(id) == null) {
            src.m_81352_(Component.m_237113_("Unknown milestone ID: " + id));
            return 0;
        }
        int unlocked = 0;
        for (ServerPlayer sp : targets) {
            if (MilestoneManager.unlock(sp, id)) unlocked++;
        }
        // The feedback lambda below can only capture an effectively final local, so the running
        // count is copied here first.
        int finalUnlocked = unlocked;
        src.m_288197_(() -> Component.m_237113_(
                "Unlocked '" + id + "' for " + finalUnlocked + " player(s).")
                .m_130940_(ChatFormatting.GREEN), true);
        return unlocked;
    }
}
