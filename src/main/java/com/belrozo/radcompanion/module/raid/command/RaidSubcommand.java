/*
 * Builds a Brigadier literal tree where every branch gets the calling source as a ServerPlayer and
 * hands it to RaidManager. The bare literal and gui push a snapshot with OPEN_SCREEN, summary uses
 * OPEN_SUMMARY and hud uses TOGGLE_HUD, while status and debug answer through RaidManager without
 * a sync mode. The caller picks the literal name and registers the returned builder, since nothing
 * is registered here and no state is kept between runs.
 */
package com.belrozo.radcompanion.module.raid.command;

import com.belrozo.radcompanion.module.raid.data.RaidManager;
import com.belrozo.radcompanion.module.raid.network.RaidSyncS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the {@code /raid} command subtree: the bare literal (opens the raid
 * screen) plus {@code gui}, {@code summary}, {@code status}, {@code hud},
 * and {@code debug}.
 */
public final class RaidSubcommand {

    /**
     * Holds only a static factory, so the private constructor keeps it from being instantiated.
     */
    private RaidSubcommand() {}

    /**
     * Builds the {@code /raid} command subtree under {@code literal}.
     *
     * @param literal literal name to use
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        // The root name comes from the caller, so the same subtree can be mounted under any alias.
        // Every handler returns 1, Brigadier's success count, whatever RaidManager does.
        return Commands.m_82127_(literal)
                .executes(ctx -> {
                    // The bare literal and the gui child run the same code, so typing the root
                    // alone opens the screen.
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.OPEN_SCREEN);
                    return 1;
                })
                .then(Commands.m_82127_("gui").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.OPEN_SCREEN);
                    return 1;
                }))
                .then(Commands.m_82127_("summary").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.OPEN_SUMMARY);
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // status builds no sync packet and leaves the whole reply to
                    // RaidManager.sendChatStatus.
                    RaidManager.sendChatStatus(player);
                    return 1;
                }))
                .then(Commands.m_82127_("hud").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.TOGGLE_HUD);
                    return 1;
                }))
                .then(Commands.m_82127_("debug").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RaidManager.sendDebugInfo(player);
                    return 1;
                }));
    }
}
