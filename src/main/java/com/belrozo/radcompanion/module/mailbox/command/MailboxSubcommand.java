/*
 * Builds the Brigadier command trees for the mailbox and codex screens. registerAliases puts
 * standalone /mail and /codex roots straight onto the dispatcher, while build returns a literal
 * tree that the caller registers under a name it chooses. Player branches only open a screen
 * through MailboxManager. Operator branches are each gated by RadCommand::isOp; they resolve
 * targets and ids, then hand them to private execute methods that loop, count successes and echo a
 * summary to the command source. Tab completion comes from the static SuggestionProvider fields,
 * which read EntryRegistry or the caller's stored state each time completions are asked for.
 */
package com.belrozo.radcompanion.module.mailbox.command;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.module.mailbox.CourierBeeHandler;
import com.belrozo.radcompanion.module.mailbox.MailboxEvents;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.EntryRegistry;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.mailbox.data.TriggerDefinition;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mailbox command surface (root /mail and /codex aliases plus the subcommand tree built by {@link #build}).
 *
 * Player-facing:
 *   /mail                                 — open the Mail Tab
 *   /mail <id>                            — open the Mail Tab focused on entry <id>
 *   /codex                                — open the Codex Tab
 *   /codex <id>                           — open the Codex Tab focused on entry <id>
 *   /<alias>                              — open the Mail Tab
 *   /<alias> codex [entry_id]             — open the Codex Tab
 *
 * Operator-facing:
 *   /<alias> send <targets> <entry_id> [force:bool]
 *   /<alias> sendall <targets> [scope:all|mail|codex]
 *   /<alias> list [scope:all|mail|codex]
 *   /<alias> clear <targets> [scope:all|mail|codex]
 *   /<alias> editor [entry_id]            — OP entry editor
 *   /<alias> test ...                     — smoke-test diagnostics
 */
public final class MailboxSubcommand {

    /**
     * Offers every id known to EntryRegistry, whether or not the player owns it, so operators can
     * send or edit any loaded entry.
     */
    private static final SuggestionProvider<CommandSourceStack> ENTRY_ID_SUGGESTIONS = (ctx, builder) -> {
        // The registry stream is rebuilt on every completion request, so entries loaded after
        // startup still appear without re-registering the command.
        return SharedSuggestionProvider.m_82981_(
                com.belrozo.radcompanion.module.mailbox.data.EntryRegistry.all().stream()
                        .map(com.belrozo.radcompanion.module.mailbox.data.EntryDefinition::id),
                builder);
    };

    /**
     * Completes only mail the calling player already holds and has not deleted, so /mail <id>
     * suggests entries that can actually be focused.
     */
    private static final SuggestionProvider<CommandSourceStack> OWNED_MAIL_SUGGESTIONS = (ctx, builder) -> {
        // The source entity may be absent or not a player, for example when the console runs the
        // command, so it is type-checked before any storage is read.
        net.minecraft.world.entity.Entity sourceEntity = ctx.getSource().m_81373_();
        if (sourceEntity instanceof net.minecraft.server.level.ServerPlayer player) {
            // Storage is loaded fresh on each keystroke-driven request rather than cached, so
            // suggestions track deliveries and deletions made moments earlier.
            var data = com.belrozo.radcompanion.module.mailbox.data.MailboxStorage.load(player);
            // Entries flagged deleted are filtered out here, unlike the codex provider below,
            // which lists every stored codex entry.
            return SharedSuggestionProvider.m_82981_(data.mailEntries.stream()
                    .filter(st -> !st.deleted())
                    .map(com.belrozo.radcompanion.module.mailbox.data.EntryState::id), builder);
        }
        // Non-player sources get the builder's future with nothing added, which means an empty
        // completion list rather than an error.
        return builder.buildFuture();
    };

    /**
     * Codex counterpart of the owned-mail provider; it applies no deleted filter, so every stored
     * codex entry id is offered.
     */
    private static final SuggestionProvider<CommandSourceStack> OWNED_CODEX_SUGGESTIONS = (ctx, builder) -> {
        net.minecraft.world.entity.Entity sourceEntity = ctx.getSource().m_81373_();
        // Same player check as the mail provider: without a ServerPlayer there is no per-player
        // storage to read.
        if (sourceEntity instanceof net.minecraft.server.level.ServerPlayer player) {
            var data = com.belrozo.radcompanion.module.mailbox.data.MailboxStorage.load(player);
            return SharedSuggestionProvider.m_82981_(data.codexEntries.stream()
                    .map(com.belrozo.radcompanion.module.mailbox.data.EntryState::id), builder);
        }
        // Falls back to an empty suggestion set for console or command-block sources.
        return builder.buildFuture();
    };

    /**
     * Offered for sendall, list and clear. Those executors treat any value other than mail or
     * codex as all, and the clear path passes the raw text on to MailboxManager.
     */
    private static final SuggestionProvider<CommandSourceStack> SCOPE_SUGGESTIONS = (ctx, builder) -> {
        return SharedSuggestionProvider.m_82970_(List.of("mail", "codex", "all"), builder);
    };

    /**
     * Only two kinds are suggested for the test toast and chat commands; the executors parse the
     * word with EntryKind.parse and fall back to MAIL.
     */
    private static final SuggestionProvider<CommandSourceStack> KIND_SUGGESTIONS = (ctx, builder) -> {
        return SharedSuggestionProvider.m_82970_(List.of("mail", "codex"), builder);
    };

    /**
     * Static-only holder; the constructor is private so no instance is ever made.
     */
    private MailboxSubcommand() {}

    /**
     * Registers two top-level roots open to everyone, with no requires gate. Each has a bare form
     * that opens the tab unfocused, passing an empty id, and an entry_id form that focuses the
     * given entry.
     */
    public static void registerAliases(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("mail")
                .executes(ctx -> {
                    // Resolving the source as a player makes the command fail for non-player
                    // sources before openScreen is reached.
                    net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                    com.belrozo.radcompanion.module.mailbox.data.MailboxManager.openScreen(player, com.belrozo.radcompanion.module.mailbox.data.EntryKind.MAIL, "");
                    // Returning 1 reports one successful execution to the dispatcher.
                    return 1;
                })
                .then(net.minecraft.commands.Commands.m_82129_("entry_id", net.minecraft.commands.arguments.ResourceLocationArgument.m_106984_())
                        .suggests(OWNED_MAIL_SUGGESTIONS)
                        .executes(ctx -> {
                            net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                            // The id is parsed as a resource-location argument and then turned
                            // back into a string, so it arrives in namespace:path text form.
                            String id = net.minecraft.commands.arguments.ResourceLocationArgument.m_107011_(ctx, "entry_id").toString();
                            com.belrozo.radcompanion.module.mailbox.data.MailboxManager.openScreen(player, com.belrozo.radcompanion.module.mailbox.data.EntryKind.MAIL, id);
                            return 1;
                        })));

        // Same shape as /mail, but it opens the CODEX kind and completes from the caller's codex
        // entries.
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("codex")
                .executes(ctx -> {
                    net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                    com.belrozo.radcompanion.module.mailbox.data.MailboxManager.openScreen(player, com.belrozo.radcompanion.module.mailbox.data.EntryKind.CODEX, "");
                    return 1;
                })
                .then(net.minecraft.commands.Commands.m_82129_("entry_id", net.minecraft.commands.arguments.ResourceLocationArgument.m_106984_())
                        .suggests(OWNED_CODEX_SUGGESTIONS)
                        .executes(ctx -> {
                            net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                            String id = net.minecraft.commands.arguments.ResourceLocationArgument.m_107011_(ctx, "entry_id").toString();
                            com.belrozo.radcompanion.module.mailbox.data.MailboxManager.openScreen(player, com.belrozo.radcompanion.module.mailbox.data.EntryKind.CODEX, id);
                            return 1;
                        })));
    }

    /**
     * Builds the aliasable tree. Player branches carry no requires, while each operator literal
     * has its own requires(RadCommand::isOp), which hides it from non-ops in completion and
     * rejects it on execution. The caller owns registration of the returned builder.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.m_82127_(literal)
                /* ----- Player-facing (anyone) ----- */
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // The bare alias calls the two-argument openScreen overload, whereas the codex
                    // branch below passes an explicit empty id.
                    MailboxManager.openScreen(player, EntryKind.MAIL);
                    return 1;
                })
                .then(Commands.m_82127_("codex")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // An empty id opens the Codex tab without focusing any entry, matching
                            // the bare /codex root.
                            MailboxManager.openScreen(player, EntryKind.CODEX, "");
                            return 1;
                        })
                        .then(Commands.m_82129_("entry_id", ResourceLocationArgument.m_106984_())
                                .suggests(OWNED_CODEX_SUGGESTIONS)
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String id = ResourceLocationArgument.m_107011_(ctx, "entry_id").toString();
                                    // For example, /<alias> codex some_ns:entry focuses that
                                    // entry, with completions drawn from the caller's own codex.
                                    MailboxManager.openScreen(player, EntryKind.CODEX, id);
                                    return 1;
                                })))
                /* ----- Operator-only ----- */
                .then(Commands.m_82127_("send")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("entry_id", ResourceLocationArgument.m_106984_())
                                        .suggests(ENTRY_ID_SUGGESTIONS)
                                        .executes(ctx -> executeSend(
                                                ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets"),
                                                ResourceLocationArgument.m_107011_(ctx, "entry_id").toString(),
                                                false))
                                        .then(Commands.m_82129_("force", BoolArgumentType.bool())
                                                .executes(ctx -> executeSend(
                                                        ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        ResourceLocationArgument.m_107011_(ctx, "entry_id").toString(),
                                                        BoolArgumentType.getBool(ctx, "force")))))))
                .then(Commands.m_82127_("sendall")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> executeSendAll(
                                        ctx.getSource(),
                                        EntityArgument.m_91477_(ctx, "targets"),
                                        "all"))
                                .then(Commands.m_82129_("scope", StringArgumentType.word())
                                        .suggests(SCOPE_SUGGESTIONS)
                                        .executes(ctx -> executeSendAll(
                                                ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets"),
                                                StringArgumentType.getString(ctx, "scope"))))))
                .then(Commands.m_82127_("list")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> executeList(ctx.getSource(), "all"))
                        .then(Commands.m_82129_("filter", StringArgumentType.word())
                                .suggests(SCOPE_SUGGESTIONS)
                                .executes(ctx -> executeList(ctx.getSource(), StringArgumentType.getString(ctx, "filter")))))
                .then(Commands.m_82127_("clear")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> executeClear(
                                        ctx.getSource(),
                                        EntityArgument.m_91477_(ctx, "targets"),
                                        "all"))
                                .then(Commands.m_82129_("scope", StringArgumentType.word())
                                        .suggests(SCOPE_SUGGESTIONS)
                                        .executes(ctx -> executeClear(
                                                ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets"),
                                                StringArgumentType.getString(ctx, "scope"))))))
                .then(Commands.m_82127_("editor")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            MailboxManager.openEditor(player, "");
                            return 1;
                        })
                        .then(Commands.m_82129_("entry_id", ResourceLocationArgument.m_106984_())
                                .suggests(ENTRY_ID_SUGGESTIONS)
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    MailboxManager.openEditor(player, ResourceLocationArgument.m_107011_(ctx, "entry_id").toString());
                                    return 1;
                                })))
                /* ----- Smoke-test subcommands ----- */
                .then(buildTestSubcommand());
    }

    /** OP-only diagnostics for manual smoke testing of mail paths. */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTestSubcommand() {
        // The requires on the test literal gates every nested diagnostic at once, so the children
        // do not repeat the check.
        return Commands.m_82127_("test")
                .requires(RadCommand::isOp)
                .then(Commands.m_82127_("bee")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Spawns the courier bee for the calling player and then confirms to
                            // the source only; the false flag keeps the message from being
                            // broadcast to other operators.
                            CourierBeeHandler.spawnForPlayer(player);
                            ctx.getSource().m_288197_(
                                    () -> net.minecraft.network.chat.Component.m_237113_("[RAD Mailbox] Spawned Post-Courier Bee.")
                                            .m_130940_(net.minecraft.ChatFormatting.AQUA), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("toast")
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests(KIND_SUGGESTIONS)
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // An unrecognised kind word falls back to MAIL instead of
                                    // failing the command.
                                    EntryKind kind = EntryKind.parse(StringArgumentType.getString(ctx, "kind"), EntryKind.MAIL);
                                    // With no title given, a fixed sample title is chosen per
                                    // kind. The greedy title branch below instead takes the rest
                                    // of the line, spaces included.
                                    String title = kind == EntryKind.CODEX ? "The Great Hunt" : "Test Dispatch";
                                    MailboxManager.sendTestToast(player, kind, title);
                                    return 1;
                                })
                                .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            EntryKind kind = EntryKind.parse(StringArgumentType.getString(ctx, "kind"), EntryKind.MAIL);
                                            String title = StringArgumentType.getString(ctx, "title");
                                            MailboxManager.sendTestToast(player, kind, title);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("chat")
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests(KIND_SUGGESTIONS)
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    EntryKind kind = EntryKind.parse(StringArgumentType.getString(ctx, "kind"), EntryKind.MAIL);
                                    // Builds a throwaway EntryDefinition of the chosen kind, using
                                    // a fixed id, sender and icon and a MANUAL trigger. It is only
                                    // handed to the chat notifier and is never put into
                                    // EntryRegistry here.
                                    com.belrozo.radcompanion.module.mailbox.data.EntryDefinition dummy =
                                            new com.belrozo.radcompanion.module.mailbox.data.EntryDefinition(
                                                    "rad_companion:test", kind, "Test Sender", "caretaker",
                                                    kind == EntryKind.CODEX ? "Test Codex Entry" : "Test Letter",
                                                    "minecraft:paper", "general", 1, 0, "", "", "", "",
                                                    java.util.List.of(), TriggerDefinition.MANUAL, java.util.List.of());
                                    // Exercises the clickable chat notice on its own, without
                                    // delivering anything into the player's storage.
                                    MailboxManager.sendClickableChatNotification(player, dummy);
                                    return 1;
                                })))
                .then(Commands.m_82127_("trigger")
                        .then(Commands.m_82127_("login_once")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // Runs the login trigger path on demand. The delivered count n
                                    // is reported and also returned as the command result, so it
                                    // can be read by anything that reads command results.
                                    int n = MailboxEvents.fireLoginTriggers(player);
                                    reportTrigger(ctx.getSource(), "login_once", "", n);
                                    return n;
                                }))
                        .then(Commands.m_82127_("deaths")
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            int val = IntegerArgumentType.getInteger(ctx, "count");
                                            // Evaluates threshold triggers of type deaths against
                                            // the supplied value; for example, count 5 reports
                                            // "(5)" with however many entries were delivered.
                                            int n = MailboxManager.evaluateThresholdTrigger(player, "deaths", val);
                                            reportTrigger(ctx.getSource(), "deaths", String.valueOf(val), n);
                                            return n;
                                        })))
                        .then(Commands.m_82127_("playtime")
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            int val = IntegerArgumentType.getInteger(ctx, "seconds");
                                            int n = MailboxManager.evaluateThresholdTrigger(player, "playtime", val);
                                            // The seconds value is shown with an s suffix, for
                                            // example 600 becomes "(600s)" in the report.
                                            reportTrigger(ctx.getSource(), "playtime", val + "s", n);
                                            return n;
                                        })))
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .suggests(TRIGGER_TYPE_SUGGESTIONS)
                                .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            String type = StringArgumentType.getString(ctx, "type");
                                            // The greedy target is trimmed so trailing spaces
                                            // typed at the end of the line do not take part in the
                                            // exact match.
                                            String target = StringArgumentType.getString(ctx, "target").trim();
                                            int n = MailboxManager.evaluateExactTrigger(player, type, target);
                                            reportTrigger(ctx.getSource(), type, target, n);
                                            return n;
                                        }))));
    }

    /**
     * Declared after buildTestSubcommand but used inside it. This works because that method only
     * runs once build is called, after static initialisation has finished.
     */
    private static final SuggestionProvider<CommandSourceStack> TRIGGER_TYPE_SUGGESTIONS = (ctx, builder) -> {
        return SharedSuggestionProvider.m_82970_(List.of(
                "login_once", "dimension", "deaths", "entity_kill", "entity_interact", "entity_observe",
                "item_find", "structure", "playtime", "game_stage", "quest", "counter", "date"), builder);
    };

    /**
     * Shared reporter for the trigger tests. An empty value drops the parenthesised part, and the
     * colour is green when anything was delivered, yellow otherwise. For example, type login_once,
     * value "" and 0 deliveries give "Trigger 'login_once' -> delivered 0 entry/entries." in
     * yellow.
     */
    private static void reportTrigger(CommandSourceStack source, String type, String value, int delivered) {
        String msg = "[RAD Mailbox Test] Trigger '" + type + "'" + (value.isEmpty() ? "" : " (" + value + ")")
                + " -> delivered " + delivered + " entry/entries.";
        // Sent with broadcast off, so only the operator who ran the test sees it.
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(msg)
                .m_130940_(delivered > 0 ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.YELLOW), false);
    }

    /* -------------------- Operator Execution -------------------- */

    private static int executeSend(CommandSourceStack source,
                                   Collection<ServerPlayer> targets,
                                   String entryId,
                                   boolean force) {
        // Looks up the id first so an unknown id stops the command with an error before any player
        // is touched.
        EntryDefinition def = EntryRegistry.get(entryId);
        if (def == null) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unknown Mailbox/Codex entry ID: " + entryId));
            // Returning 0 marks the command as having done nothing.
            return 0;
        }

        // Counts only targets for which deliver reported success. Without force, deliver may
        // decline some targets, so the count can be below the number of targets.
        int delivered = 0;
        for (ServerPlayer target : targets) {
            if (MailboxManager.deliver(target, entryId, force)) {
                delivered++;
            }
        }
        // Copied into a new local because delivered is reassigned in the loop and so cannot be
        // captured by the message lambda.
        int count = delivered;
        // The true flag broadcasts the summary to other operators. For example, three targets with
        // two accepted deliveries reads "to 2/3 player(s)".
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("[RAD Mailbox] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(net.minecraft.network.chat.Component.m_237113_("Delivered '" + def.title() + "' (" + def.kind() + ") to " + count + "/" + targets.size() + " player(s).").m_130940_(ChatFormatting.GREEN)), true);
        return delivered;
    }

    /**
     * Delivers a whole set of definitions to each target, always with force set to true. The
     * returned total counts successful player-entry pairs, so two players and five entries yield
     * at most 10.
     */
    private static int executeSendAll(CommandSourceStack source,
                                      Collection<ServerPlayer> targets,
                                      String scope) {
        // Lower-casing lets MAIL or Codex match. Any other word, including a typo, falls to the
        // default branch and sends every entry, while the summary still echoes the word as typed.
        String s = scope.toLowerCase();
        Collection<EntryDefinition> entries = switch (s) {
            case "mail" -> EntryRegistry.allMail();
            // Codex entries come from the sorted accessor, so they are delivered in that order;
            // mail uses the unsorted one.
            case "codex" -> EntryRegistry.allCodexSorted();
            default -> EntryRegistry.all();
        };

        int totalDelivered = 0;
        for (ServerPlayer target : targets) {
            for (EntryDefinition def : entries) {
                if (MailboxManager.deliver(target, def.id(), true)) {
                    totalDelivered++;
                }
            }
        }
        // Effectively-final copy of the running total, needed because the lambda below captures
        // it.
        int count = totalDelivered;
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("[RAD Mailbox] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(net.minecraft.network.chat.Component.m_237113_("Delivered " + count + " total '" + s + "' entries to " + targets.size() + " player(s).").m_130940_(ChatFormatting.GREEN)), true);
        return totalDelivered;
    }

    /**
     * Prints a header with the entry count, then one gray line per definition. The command result
     * is that same count. The filter follows the same mail/codex/all rule as sendall, with unknown
     * words listing everything.
     */
    private static int executeList(CommandSourceStack source, String filter) {
        String f = filter.toLowerCase();
        Collection<EntryDefinition> list = switch (f) {
            case "mail" -> EntryRegistry.allMail();
            case "codex" -> EntryRegistry.allCodexSorted();
            default -> EntryRegistry.all();
        };

        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("[RAD Mailbox] Loaded entries (" + list.size() + "):").m_130940_(ChatFormatting.GOLD), false);
        for (EntryDefinition def : list) {
            // The trigger target is appended only when it is not blank. For example, type deaths
            // with target 5 prints deaths:5, while a blank target prints just the type.
            String trig = def.trigger().type() + (def.trigger().target().isBlank() ? "" : ":" + def.trigger().target());
            String line = " - [" + def.kind().name() + "] " + def.id() + " (" + def.title() + ") [" + trig + "]";
            // Each line is its own message, sent without broadcast, so a long registry produces
            // one chat line per entry for the caller only.
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(line).m_130940_(ChatFormatting.GRAY), false);
        }
        return list.size();
    }

    /**
     * Clears stored data per target. Unlike the other executors, the scope text is passed on
     * exactly as typed, without lower-casing, so any interpretation of it happens in clearPlayer.
     */
    private static int executeClear(CommandSourceStack source,
                                    Collection<ServerPlayer> targets,
                                    String scope) {
        // Every target is passed on; this loop does not check whether clearPlayer found anything
        // to remove.
        for (ServerPlayer target : targets) {
            MailboxManager.clearPlayer(target, scope);
        }
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("[RAD Mailbox] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(net.minecraft.network.chat.Component.m_237113_("Cleared '" + scope + "' data for " + targets.size() + " player(s).").m_130940_(ChatFormatting.YELLOW)), true);
        // The result is the number of targets processed, not the number of entries removed.
        return targets.size();
    }
}
