/*
 * Registers the combo_spell bonus codec under BONUS_ID in Apotheosis's GemBonus codec once per
 * process, so gem data using that type can be decoded.
 */
package com.belrozo.radcompanion.module.combospell.bonus;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.RadIds;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;

import net.minecraft.resources.ResourceLocation;

/**
 * Registers the {@code combo_spell} GemBonus type into Apotheosis's
 * {@link GemBonus#CODEC}. The caller (ComboSpellModule.registerContent) checks that
 * Apotheosis is loaded.
 */
public final class ComboSpellRegistry {

    public static final ResourceLocation BONUS_ID = RadIds.id("combo_spell");

    private static boolean registered = false;

    private ComboSpellRegistry() {}

    /** Idempotent registration; only call when Apotheosis is loaded. */
    public static void register() {
        if (registered) return;
        // The flag is set before the codec call, so if that call throws, later calls return
        // without retrying.
        registered = true;
        GemBonus.CODEC.register(BONUS_ID, ComboSpellBonus.CODEC);
        RadCompanion.LOGGER.info("[RAD ComboSpell] Registered Apotheosis GemBonus type: {}", BONUS_ID);
    }
}
