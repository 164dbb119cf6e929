/*
 * Builds sigil tooltip lines from the progress in SanctumClientState. It adds nothing when no
 * progress has arrived, and an "unknown" line when the room list is empty. Otherwise it adds one
 * total line summed over all rooms, followed by one coloured row per room when the detailed view
 * is asked for.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.network.SanctumProgressS2CPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Attaches Sanctum relic progress to the sigil's tooltip: a total
 * always, and per-wing rows when detailed.
 */
public final class SigilTooltip {

    private SigilTooltip() {}

    public static void appendProgress(List<Component> tooltip, boolean detailed) {
        List<SanctumProgressS2CPacket.Room> rooms = SanctumClientState.progress();
        if (rooms == null) {
            return; // no progress received; say nothing
        }
        if (rooms.isEmpty()) {
            tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.relics_unknown")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        int shown = 0;
        int total = 0;
        for (SanctumProgressS2CPacket.Room r : rooms) {
            shown += r.shown();
            total += r.total();
        }
        // The total must be above zero for the "done" line. For example, rooms at 3/5 and 2/2 sum
        // to 5/7 and give the aqua count line, while 5/5 and 2/2 give 7/7 and the gold line. A
        // list whose totals are all 0 shows 0/0 in aqua instead of "done".
        if (total > 0 && shown >= total) {
            tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.relics_done")
                    .m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237110_("item.rad_companion.archive_sigil.relics", shown, total)
                    .m_130940_(ChatFormatting.AQUA));
        }
        if (!detailed) {
            return;
        }
        for (SanctumProgressS2CPacket.Room r : rooms) {
            // A room counts as complete when its shown count reaches its total, so a room with
            // total 0 is always green.
            ChatFormatting color = r.shown() >= r.total() ? ChatFormatting.GREEN : ChatFormatting.GRAY;
            tooltip.add(Component.m_237110_("item.rad_companion.archive_sigil.relics_room",
                            Component.m_237115_("rad_companion.sanctum.wing." + r.wingId()),
                            r.shown(), r.total())
                    .m_130940_(color));
        }
    }
}
