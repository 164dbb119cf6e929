/*
 * Builds the player vault command tree, where every branch works on the player from the command
 * source and hands the work to VaultManager. The bare literal and gui both push a full sync,
 * balance reports in chat, deposit takes the held item or, with all, every coin in the inventory,
 * and withdraw takes everything or an amount of one coin chosen by nickname. Each branch returns 1
 * when something happened and 0 otherwise.
 */
package com.belrozo.radcompanion.module.vault.command;

import com.belrozo.radcompanion.module.vault.config.VaultConfig;
import com.belrozo.radcompanion.module.vault.data.VaultManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class VaultSubcommand {

    private VaultSubcommand() {}

    /**
     * Returns a builder instead of registering it, so the caller picks the literal and where the
     * tree is attached.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.m_82127_(literal)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    VaultManager.syncToPlayer(player, true);
                    return 1;
                })
                .then(Commands.m_82127_("gui")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            VaultManager.syncToPlayer(player, true);
                            return 1;
                        }))
                .then(Commands.m_82127_("balance")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            VaultManager.sendChatBalance(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("deposit")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // The count from depositHeld becomes the result: positive gives 1,
                            // anything else 0, and this branch sends no chat line of its own.
                            return VaultManager.depositHeld(player) > 0 ? 1 : 0;
                        })
                        .then(Commands.m_82127_("all")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // This branch writes its own feedback from the returned total,
                                    // so 12 gives a success line naming 12 coins and 0 gives the
                                    // no-coins line.
                                    int total = VaultManager.depositAll(player, null);
                                    if (total > 0) {
                                        player.m_213846_(Component.m_237113_(
                                                "§b§lVAULT: §7Successfully deposited §f" + total + " §7coins."));
                                        return 1;
                                    }
                                    player.m_213846_(Component.m_237113_("§cNo coins found in inventory."));
                                    return 0;
                                })))
                .then(Commands.m_82127_("withdraw")
                        .then(Commands.m_82127_("all")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // Unlike deposit all, no message is sent here; only the
                                    // returned count chooses 1 or 0.
                                    return VaultManager.withdrawAll(player) > 0 ? 1 : 0;
                                }))
                        .then(Commands.m_82129_("coin", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are built from getCoins on every request, so
                                    // they follow the coin list after a config change.
                                    return SharedSuggestionProvider.m_82970_(
                                            VaultConfig.getCoins().stream().map(VaultConfig.CoinDef::nick).collect(Collectors.toList()), 
                                            builder
                                    );
                                })
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            String nick = StringArgumentType.getString(ctx, "coin");
                                            // IntegerArgumentType.integer(1) rejects anything
                                            // below 1 before this runs, so amount is at least 1.
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // Suggestions are only hints, so the typed word may
                                            // match no coin; byNick lowercases it, so IRON and
                                            // iron both find the iron entry.
                                            VaultConfig.CoinDef def = VaultConfig.byNick(nick);
                                            if (def == null) {
                                                player.m_213846_(Component.m_237113_("§cInvalid coin: " + nick));
                                                return 0;
                                            }
                                            // VaultManager gets the coin's id, not its nickname,
                                            // and the message reports the returned count rather
                                            // than the requested amount.
                                            int withdrawn = VaultManager.withdrawCoin(player, def.id(), amount);
                                            if (withdrawn > 0) {
                                                player.m_213846_(Component.m_237113_(
                                                        "§bWithdrew §f" + withdrawn + "x §b" + def.displayName() + " COIN"));
                                                return 1;
                                            }
                                            // A zero result sends no message from this branch.
                                            return 0;
                                        }))));
    }
}
