/*
 * Casts an Iron's Spells spell for a combo finisher through reflection and otherwise falls back to
 * the Ars Nouveau touch-spell path. The first castOrFallback call runs init. init looks up the
 * spell-registry method, the SCROLL cast-source constant and the cast method, and sets available
 * only when all three resolve. castOrFallback then resolves the gem's spell id and casts it at a
 * level derived from the tier's amplify value. It maps the outcome to an
 * ArsNouveauBridge.CastResult, and any reflective exception is logged at debug level and drops
 * through to the fallback check.
 */
package com.belrozo.radcompanion.module.combospell.bridge;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.module.combospell.bonus.ComboSpellBonus;
import com.belrozo.radcompanion.module.combospell.bonus.SpellTierValues;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Soft bridge into Iron's Spells 'n Spellbooks. When the combo gem names an Iron's spell,
 * the finished swing casts it.
 *
 * <p>Reflection is used so there is no compile-time dependency. If anything is missing, this
 * falls back to the Ars Nouveau path when allowed by config.</p>
 */
public final class IronsSpellsBridge {

    /**
     * Set before any lookup, so init runs at most once per class load, even when the mod is absent
     * or reflection throws; a failed lookup is never retried.
     */
    private static boolean initialized = false;
    private static boolean available = false;
    private static Method getSpellMethod;
    private static Method castSpellMethod;
    /**
     * The SCROLL constant of the reflected cast-source enum, passed as the cast-source argument on
     * every cast.
     */
    private static Object scrollSource;

    private IronsSpellsBridge() {}

    private static void init() {
        if (initialized) return;
        initialized = true;
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> spellRegistry = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry");
            getSpellMethod = spellRegistry.getMethod("getSpell", ResourceLocation.class);

            Class<?> abstractSpell = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            Class<?> castSource = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object scroll = Enum.valueOf((Class<Enum>) castSource.asSubclass(Enum.class), "SCROLL");
            scrollSource = scroll;
            // The parameter list must match the target method exactly; otherwise getMethod throws,
            // the catch below runs and available stays false.
            castSpellMethod = abstractSpell.getMethod("attemptInitiateCast", ItemStack.class, int.class, Level.class,
                    Player.class, castSource, boolean.class, String.class);

            available = true;
            RadCompanion.LOGGER.info("[RAD ComboSpell] Hooked into Iron's Spells 'n Spellbooks API.");
        } catch (Exception e) {
            RadCompanion.LOGGER.debug("[RAD ComboSpell] Iron's Spells bridge unavailable: {}", e.getMessage());
            available = false;
        }
    }

    public static ArsNouveauBridge.CastResult castOrFallback(ServerPlayer player, LivingEntity target, ItemStack weapon,
                                                             ComboSpellBonus bonus, SpellTierValues values) {
        init();
        // A blank spell id skips the Iron's path and goes straight to the fallback check.
        if (available && !bonus.getIronsSpellId().isBlank()) {
            try {
                ResourceLocation id = ResourceLocation.m_135820_(bonus.getIronsSpellId());
                // An id that resolves to no spell leaves spell null, which falls through to the
                // fallback without logging anything.
                Object spell = id != null ? getSpellMethod.invoke(null, id) : null;
                if (spell != null) {
                    // Spell level is amplify plus one, never below 1: amplify 0 gives level 1,
                    // amplify 2 gives level 3, and amplify -5 still gives 1.
                    int level = Math.max(1, values.amplify() + 1);
                    // The cast is driven by the player and the weapon stack; the target argument
                    // of this method is not passed to the Iron's cast.
                    Object result = castSpellMethod.invoke(spell, weapon, level, player.m_9236_(), player, scrollSource, false, "mainhand");
                    // Only an explicit Boolean false counts as a refusal; a null or non-Boolean
                    // return is reported as a successful cast.
                    if (result instanceof Boolean b && !b) {
                        return new ArsNouveauBridge.CastResult(false, 0, "Iron's Spells refused the cast");
                    }
                    return new ArsNouveauBridge.CastResult(true, 0, "Iron's Spells cast");
                }
            } catch (Exception e) {
                RadCompanion.LOGGER.debug("[RAD ComboSpell] Iron's Spells cast failed: {}", e.getMessage());
            }
        }
        // Fall back to the Ars Nouveau path if the config allows it and glyphs are present
        if (ComboSpellConfig.ALLOW_ARS_FALLBACK_FOR_IRONS.get() && !bonus.getGlyphs().isEmpty()) {
            return ArsNouveauBridge.castTouchSpell(player, target, weapon, bonus.getGlyphs(), values);
        }
        return new ArsNouveauBridge.CastResult(false, 0, "Iron's Spells not loaded");
    }
}
