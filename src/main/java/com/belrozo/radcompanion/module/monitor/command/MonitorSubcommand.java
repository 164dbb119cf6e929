/*
 * Builds the Brigadier literal tree for the monitor commands. The bare literal and copy ask
 * MonitorEvents to push a snapshot to the issuing player, with an action that tells the client to
 * open the screen or copy a report. The OP-gated purge and dump branches act on the server
 * directly and report back through the command source. The bare literal also subscribes the player
 * before pushing. Each executor's return value becomes the command result.
 */
package com.belrozo.radcompanion.module.monitor.command;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.module.monitor.MonitorEvents;
import com.belrozo.radcompanion.module.monitor.data.MonitorAdminActions;
import com.belrozo.radcompanion.module.monitor.data.MonitorWatchdog;
import com.belrozo.radcompanion.module.monitor.network.MonitorSyncS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the monitor subcommand tree.
 * <p>
 * Surface:
 * <ul>
 *   <li>{@code monitor} — open (or refresh) the monitor screen.</li>
 *   <li>{@code monitor copy} — copy a Markdown diagnostic snapshot
 *       to the issuing player's clipboard.</li>
 *   <li>{@code monitor purge items} — OP-only: purge dropped items.</li>
 *   <li>{@code monitor purge hostiles} — OP-only: purge unnamed hostiles.</li>
 *   <li>{@code monitor dump} — OP-only: write a watchdog spike dump.</li>
 * </ul>
 */
public final class MonitorSubcommand {

    private MonitorSubcommand() {}

    /**
     * The caller supplies the literal, so the tree can be mounted under any name. requires() on
     * purge and dump hides each of those subtrees, children included, from sources that fail
     * RadCommand::isOp.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.m_82127_(literal)
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // The subscription is set before the OPEN_SCREEN push. The copy branch below
                    // sends a single COPY_REPORT push and leaves the subscription unchanged.
                    MonitorEvents.setSubscribed(p, true);
                    MonitorEvents.pushSnapshot(p, MonitorSyncS2CPacket.SyncAction.OPEN_SCREEN);
                    return 1;
                })
                .then(Commands.m_82127_("copy")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            MonitorEvents.pushSnapshot(p, MonitorSyncS2CPacket.SyncAction.COPY_REPORT);
                            return 1;
                        }))
                .then(Commands.m_82127_("purge")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82127_("items")
                                .executes(ctx -> {
                                    // The boolean picks the target set: true for dropped items
                                    // here, false for hostiles below. The removed count is the
                                    // command result, so a purge that removes nothing returns 0.
                                    int removed = MonitorAdminActions.safePurge(
                                            ctx.getSource().m_81377_(), true, null);
                                    // The message is built in a lambda that captures removed,
                                    // which therefore has to stay effectively final.
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("[RAD Monitor] Safely purged " + removed
                                                            + " dropped items.")
                                                    .m_130940_(ChatFormatting.GREEN),
                                            true);
                                    return removed;
                                }))
                        .then(Commands.m_82127_("hostiles")
                                .executes(ctx -> {
                                    int removed = MonitorAdminActions.safePurge(
                                            ctx.getSource().m_81377_(), false, null);
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("[RAD Monitor] Safely purged " + removed
                                                            + " unnamed hostiles.")
                                                    .m_130940_(ChatFormatting.GREEN),
                                            true);
                                    return removed;
                                })))
                .then(Commands.m_82127_("dump")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> {
                            // Passes 0.0 and a fixed reason naming the command. A null return
                            // counts as failure: it is shown in red and yields result 0. On
                            // success the returned file name is echoed under the spikes log
                            // folder.
                            String file = MonitorWatchdog.writeSpikeDump(
                                    ctx.getSource().m_81377_(), 0.0, "Command /rad monitor dump");
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(file != null
                                                    ? "[RAD Monitor] Saved logs/rad_companion/spikes/" + file
                                                    : "[RAD Monitor] Failed to write spike dump.")
                                            .m_130940_(file != null ? ChatFormatting.GREEN : ChatFormatting.RED),
                                    true);
                            return file != null ? 1 : 0;
                        }));
    }
}
