/*
 * Sends translated, colored notices to a player's actionbar, using keys under
 * "rad_companion.sanctum.msg.", and builds translated wing names under
 * "rad_companion.sanctum.wing.". Any format arguments are handed to the translation.
 */
package com.belrozo.radcompanion.module.sanctum;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player-facing notices, translated and shown on the actionbar.
 */
public final class SanctumMessages {

    private SanctumMessages() {}

    public static void actionbar(ServerPlayer player, String key, ChatFormatting color) {
        // Delegates with an explicit empty argument array, so callers without arguments share the
        // varargs path.
        actionbar(player, key, color, new Object[0]);
    }

    public static void actionbar(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        player.m_5661_(
                Component.m_237110_("rad_companion.sanctum.msg." + key, args).m_130940_(color), true);
    }

    /** Localized wing name. */
    public static Component wingName(String wingId) {
        // The wing id is appended to the key as given; enterWing passes either HUB_ID or the wing
        // definition's id.
        return Component.m_237115_("rad_companion.sanctum.wing." + wingId);
    }
}
