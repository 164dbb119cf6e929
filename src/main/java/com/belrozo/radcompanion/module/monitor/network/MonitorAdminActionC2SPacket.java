/*
 * Carries one admin request from client to server: an action plus a target string and two ints,
 * whose meaning depends on the action. decode reads the fields in exactly the order encode writes
 * them, and the target is capped at 128 characters on both sides. On the server, handle drops
 * requests whose sender fails MonitorAdminActions.isAdmin. Otherwise it runs the action and
 * reports purge, raid-reset and dump results in chat, then pushes a fresh snapshot to the admin.
 */
package com.belrozo.radcompanion.module.monitor.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.monitor.MonitorEvents;
import com.belrozo.radcompanion.module.monitor.data.MonitorAdminActions;
import com.belrozo.radcompanion.module.monitor.data.MonitorWatchdog;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record MonitorAdminActionC2SPacket(
        Action action,
        String target,
        int x,
        int z
) implements RadPacket {

    public enum Action { TP_CHUNK, TP_PLAYER, PURGE_ITEMS, PURGE_HOSTILES, RESET_RAID, DUMP_NOW }

    public static MonitorAdminActionC2SPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in the same
        // order as the writes in encode.
        return new MonitorAdminActionC2SPacket(buf.m_130066_(Action.class), buf.m_130136_(128), buf.m_130242_(), buf.m_130242_());
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(this.action); buf.m_130072_(this.target, 128);
        buf.m_130130_(this.x); buf.m_130130_(this.z);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        ServerPlayer admin = context.getSender();
        // Requests with no sender or from a non-admin are dropped silently, and no snapshot is
        // pushed back.
        if (admin == null || !MonitorAdminActions.isAdmin(admin)) return;
        MinecraftServer server = admin.m_20194_();
        if (server == null) return;

        switch (this.action) {
            // x and z are used only by TP_CHUNK; target is passed to every action except DUMP_NOW.
            case TP_CHUNK -> MonitorAdminActions.teleportToChunk(admin, this.target, this.x, this.z);
            case TP_PLAYER -> MonitorAdminActions.teleportToPlayer(admin, this.target);
            case PURGE_ITEMS -> {
                // true asks safePurge for items and false for hostiles; the returned count is
                // shown to the admin either way.
                int removed = MonitorAdminActions.safePurge(server, true, this.target);
                admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("Safely purged " + removed + " dropped items.").m_130940_(ChatFormatting.GREEN)));
            }
            case PURGE_HOSTILES -> {
                int removed = MonitorAdminActions.safePurge(server, false, this.target);
                admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("Safely purged " + removed + " unnamed hostiles (bosses/pets/raid protected).").m_130940_(ChatFormatting.GREEN)));
            }
            case RESET_RAID -> {
                // A false result is always reported as the named player being offline.
                boolean ok = MonitorAdminActions.resetStuckRaid(server, this.target);
                admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(ok ? "Reset raid state for " + this.target : "Player offline: " + this.target)
                                .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED)));
            }
            case DUMP_NOW -> {
                // Manual spike dump, not subject to the auto-dump cooldown.
                String file = MonitorWatchdog.writeSpikeDump(server, 0.0,
                        "Manual Admin Dump (" + admin.m_6302_() + ")");
                admin.m_213846_(Component.m_237113_("[RAD Admin] ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(file != null
                                        ? "Saved logs/rad_companion/spikes/" + file
                                        : "Dump failed (check server log)")
                                .m_130940_(file != null ? ChatFormatting.GREEN : ChatFormatting.RED)));
            }
        }

        // Re-sync the admin's client with an updated snapshot
        MonitorEvents.pushSnapshot(admin, MonitorSyncS2CPacket.SyncAction.UPDATE);
    }
}
