/*
 * Pays for and applies the blood-tithe combo effect. When the Blood Magic lookups succeed, the
 * scaled LP cost is checked against the player's soul network and syphoned with a ticket. When
 * they do not, a flat 1 health is taken instead, which is refused at 2.5 health or less. Payment
 * of either kind is skipped when player.m_7500_() returns true. After payment, bonus damage is
 * dealt to the target and the player is healed, each only when its tier value is positive.
 */
package com.belrozo.radcompanion.module.combospell.bridge;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.module.combospell.bonus.SpellTierValues;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Reflective bridge into the Blood Magic API.
 * Compatible with wayoftime.bloodmagic.core.data.SoulNetwork structure.
 * 
 * Syphons Life Points (LP) from the player's Soul Network, or takes
 * a flat 1 HP from the player as a fallback when Blood Magic is unavailable.
 */
public final class BloodMagicBridge {

    private BloodMagicBridge() {
    }

    /**
     * lpSpent is lpCost whenever the Blood Magic lookups succeeded, and 0 otherwise, even when
     * health was taken.
     */
    public record TitheResult(boolean succeeded, int lpSpent, String reason) {
    }

    private static boolean initialized = false;
    private static boolean available = false;

    // Reflective Methods & Classes
    private static Method getSoulNetworkMethod;
    private static Method getCurrentEssenceMethod;
    private static Method syphonMethod;
    private static Constructor<?> soulTicketConstructor;

    /**
     * Sets initialized first, so setup runs once. Any missing class or member leaves available
     * false, which sends later tithes to the health payment.
     */
    private static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        if (!ModList.get().isLoaded("bloodmagic")) {
            return;
        }

        try {
            Class<?> networkHelper = Class.forName("wayoftime.bloodmagic.util.helper.NetworkHelper");
            getSoulNetworkMethod = networkHelper.getMethod("getSoulNetwork", Player.class);

            Class<?> soulNetworkClass = Class.forName("wayoftime.bloodmagic.core.data.SoulNetwork");
            Class<?> soulTicketClass = Class.forName("wayoftime.bloodmagic.core.data.SoulTicket");

            getCurrentEssenceMethod = soulNetworkClass.getMethod("getCurrentEssence");
            syphonMethod = soulNetworkClass.getMethod("syphon", soulTicketClass);

            soulTicketConstructor = soulTicketClass.getConstructor(Component.class, int.class);

            available = true;
            RadCompanion.LOGGER.info("[RAD ComboSpell] Hooked into Blood Magic 1.20.1 SoulNetwork API.");

        } catch (Exception e) {
            RadCompanion.LOGGER.warn("[RAD ComboSpell] Blood Magic reflection init failed: {}", e.getMessage());
            available = false;
        }
    }

    /** Syphons LP from Soul Network or health, then applies combat effects server-sided. */
    public static TitheResult executeSanguineTithe(ServerPlayer player, LivingEntity target, SpellTierValues values) {
        init();

        // Example: bloodLpCost 200 with multiplier 1.5 gives round(300.0) = 300. With Blood Magic
        // available, a cost of 0 or less skips payment entirely.
        int lpCost = (int) Math.round(values.bloodLpCost() * ComboSpellConfig.BLOOD_LP_MULTIPLIER.get());

        if (available && lpCost > 0 && !player.m_7500_()) {
            try {
                Object network = getSoulNetworkMethod.invoke(null, player);
                if (network == null) {
                    return new TitheResult(false, 0, "No Blood Magic Soul Network bound");
                }

                // The LP is unboxed as Integer and must be at least lpCost; otherwise the tithe
                // fails before any syphon, damage or heal.
                int currentLp = (Integer) getCurrentEssenceMethod.invoke(network);
                if (currentLp < lpCost) {
                    return new TitheResult(false, 0, "Insufficient LP (" + currentLp + "/" + lpCost + ")");
                }

                // Syphon LP from network
                Object ticket = soulTicketConstructor.newInstance(
                        Component.m_237113_("RAD Combo Spell: Sanguine Tithe"),
                        lpCost);
                // The ticket carries a fixed description and the LP amount. Any exception here
                // returns a failure before damage or healing is applied.
                syphonMethod.invoke(network, ticket);

            } catch (Exception e) {
                RadCompanion.LOGGER.warn("[RAD ComboSpell] Blood Magic syphon error: {}", e.getMessage());
                return new TitheResult(false, 0, "LP syphon error");
            }
        } else if (!available && !player.m_7500_()) {
            // HP Fallback: if blood magic is missing, syphon health directly if over threshold
            if (player.m_21223_() <= 2.5f) {
                return new TitheResult(false, 0, "Health too low for blood tithe");
            }
            player.m_21153_(player.m_21223_() - 1.0f);
        }

        // Apply damage
        if (values.bonusDamage() > 0) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), values.bonusDamage());
        }

        // Apply heal
        if (values.healAmount() > 0) {
            player.m_5634_(values.healAmount());
        }

        return new TitheResult(true, available ? lpCost : 0, "OK");
    }
}
