/*
 * Decides whether the player's current melee hit ends a combo, and returns the 1-based step, the
 * combo length and the weapon stack. A lazy init() looks up the Better Combat player interface,
 * weapon registry and combo getters once by reflection. evaluateMeleeHit first tries two
 * reflective readings. When neither gives an answer, it falls back to a per-player counter keyed
 * by UUID, which advances at most once per game tick and resets after a configured idle gap.
 * clearPlayer and clearAll drop that counter state.
 */
package com.belrozo.radcompanion.module.combospell.bridge;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Reflective bridge into the Better Combat API.
 * Compatible with net.bettercombat.api.EntityPlayer_BetterCombat structure.
 * 
 * Falls back to a custom combo tracker based on hit timing
 * if Better Combat is missing or its classes cannot be resolved.
 */
public final class BetterCombatBridge {

    private BetterCombatBridge() {
    }

    /**
     * currentStep runs from 1 to totalSteps, and isFinisher is true exactly when they are equal.
     * fromBetterCombat tells whether a reflective reading or the fallback counter produced the
     * result.
     */
    public record ComboCheckResult(boolean isFinisher, int currentStep, int totalSteps, boolean fromBetterCombat, ItemStack activeWeapon) {
    }

    // Fallback state per player
    private static final Map<java.util.UUID, FallbackState> FALLBACK_COMBOS = new ConcurrentHashMap<>();

    /**
     * initialized is set on the first call whatever the outcome, so a failed setup is not retried.
     * bcAvailable only means the weapon-registry lookups succeeded; the combo getters may still be
     * null.
     */
    private static boolean initialized = false;
    private static boolean bcAvailable = false;

    // Reflected Better Combat Classes & Members
    private static Class<?> playerAttackPropsClass;
    private static Method getComboCountMethod;
    private static Method getCurrentHandMethod;
    
    private static Method weaponRegistryGetAttributes;
    private static Method weaponAttrsAttacksMethod;
    private static Field weaponAttrsAttacksField;

    private static Method attackHandItemStackMethod;
    private static Method attackHandComboMethod;
    private static Method comboStateCurrentMethod;
    private static Method comboStateTotalMethod;

    /**
     * Required lookups are the player class, WeaponRegistry.getAttributes and the attacks
     * accessor. getCurrentAttack, getComboCount and the AttackHand and ComboState getters are
     * optional and left null when missing; tryBetterCombat checks each before use.
     */
    private static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        if (!ModList.get().isLoaded("bettercombat")) {
            return;
        }

        // Find the API class which mixes PlayerAttackProperties
        try {
            // Tries the API interface first and the logic class second. If neither loads,
            // bcAvailable stays false and every hit uses the fallback counter.
            playerAttackPropsClass = Class.forName("net.bettercombat.api.EntityPlayer_BetterCombat");
        } catch (ClassNotFoundException e) {
            try {
                playerAttackPropsClass = Class.forName("net.bettercombat.logic.PlayerAttackProperties");
            } catch (ClassNotFoundException ex) {
                RadCompanion.LOGGER.warn("[RAD ComboSpell] Could not locate Better Combat player interface; using fallback combo tracker.");
                return;
            }
        }

        try {
            try {
                getCurrentHandMethod = playerAttackPropsClass.getMethod("getCurrentAttack");
            } catch (NoSuchMethodException e) {
                // Interface might be different
            }

            try {
                Class<?> propsClass = Class.forName("net.bettercombat.logic.PlayerAttackProperties");
                getComboCountMethod = propsClass.getMethod("getComboCount");
            } catch (Exception e) {
            }

            // Weapon registry attributes
            Class<?> weaponRegistryClass = Class.forName("net.bettercombat.logic.WeaponRegistry");
            weaponRegistryGetAttributes = weaponRegistryClass.getMethod("getAttributes", ItemStack.class);

            Class<?> weaponAttrsClass = Class.forName("net.bettercombat.api.WeaponAttributes");
            // attacks is read through a public accessor when one exists, otherwise through the
            // declared field made accessible.
            try {
                weaponAttrsAttacksMethod = weaponAttrsClass.getMethod("attacks");
            } catch (NoSuchMethodException e) {
                weaponAttrsAttacksField = weaponAttrsClass.getDeclaredField("attacks");
                weaponAttrsAttacksField.setAccessible(true);
            }

            // Hand references
            try {
                Class<?> attackHandClass = Class.forName("net.bettercombat.api.AttackHand");
                attackHandItemStackMethod = attackHandClass.getMethod("itemStack");
                attackHandComboMethod = attackHandClass.getMethod("combo");

                Class<?> comboStateClass = Class.forName("net.bettercombat.api.ComboState");
                comboStateCurrentMethod = comboStateClass.getMethod("current");
                comboStateTotalMethod = comboStateClass.getMethod("total");
            } catch (Exception e) {
                // Combo getters may differ
            }

            bcAvailable = true;
            RadCompanion.LOGGER.info("[RAD ComboSpell] Hooked into Better Combat 1.20.1 API successfully.");

        } catch (Exception e) {
            RadCompanion.LOGGER.warn("[RAD ComboSpell] Better Combat reflection init failed ({}); using fallback combo tracker.", e.getMessage());
            bcAvailable = false;
        }
    }

    /** Evaluates the current melee hit via Better Combat, or the fallback tracker. */
    public static ComboCheckResult evaluateMeleeHit(Player player) {
        init();

        // Read before either path, so both can report the main hand when they find no better
        // stack.
        ItemStack mainHand = player.m_21205_();

        // A null from tryBetterCombat, including after a swallowed exception, sends the hit to the
        // fallback counter.
        if (bcAvailable) {
            ComboCheckResult bcResult = tryBetterCombat(player, mainHand);
            if (bcResult != null) {
                return bcResult;
            }
        }

        // Fallback: track combo by timing (ticks between hits)
        return evaluateFallback(player, mainHand);
    }

    /**
     * Returns null when neither reading yields a positive combo length, so the caller falls back.
     */
    private static ComboCheckResult tryBetterCombat(Player player, ItemStack mainHand) {
        try {
            // First try reading precise AttackHand combo if player mixin interface matches
            if (getCurrentHandMethod != null && playerAttackPropsClass.isInstance(player)) {
                Object attackHand = getCurrentHandMethod.invoke(player);
                if (attackHand != null && attackHandItemStackMethod != null && attackHandComboMethod != null) {
                    ItemStack handStack = (ItemStack) attackHandItemStackMethod.invoke(attackHand);
                    Object comboState = attackHandComboMethod.invoke(attackHand);
                    if (comboState != null && comboStateCurrentMethod != null && comboStateTotalMethod != null) {
                        int current = (Integer) comboStateCurrentMethod.invoke(comboState);
                        int total = (Integer) comboStateTotalMethod.invoke(comboState);
                        if (total > 0) {
                            // Better Combat starts combos at 1 index.
                            int step = ((current - 1) % total) + 1;
                            boolean finisher = step == total;
                            return new ComboCheckResult(finisher, step, total, true,
                                    handStack != null && !handStack.m_41619_() ? handStack : mainHand);
                        }
                    }
                }
            }

            // Second: Read combo count and weapon registry attacks
            if (weaponRegistryGetAttributes != null && getComboCountMethod != null && !mainHand.m_41619_()) {
                Object attrs = weaponRegistryGetAttributes.invoke(null, mainHand);
                // A null attribute object returns null at once, skipping the remaining checks.
                if (attrs == null) {
                    return null;
                }
                Object attacksArr = (weaponAttrsAttacksMethod != null) 
                        ? weaponAttrsAttacksMethod.invoke(attrs) 
                        : weaponAttrsAttacksField.get(attrs);
                
                int total = attacksArr != null ? java.lang.reflect.Array.getLength(attacksArr) : 0;
                if (total > 0) {
                    int rawCombo = (Integer) getComboCountMethod.invoke(player);
                    int normalized = Math.max(1, rawCombo);
                    int step = ((normalized - 1) % total) + 1;
                    boolean finisher = step == total;
                    return new ComboCheckResult(finisher, step, total, true, mainHand);
                }
            }
        } catch (Exception e) {
            RadCompanion.LOGGER.debug("[RAD ComboSpell] Better Combat query fallback: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Counts hits per player by world time. A gap longer than resetTicks restarts the count, and
     * hits in the same tick count once; the step wraps into 1..maxSteps. A finisher zeroes the
     * count. Example with maxSteps 3 and resetTicks 20: hits at ticks 100, 110 and 115 give steps
     * 1, 2 and 3 (finisher); a hit at 140 gives step 1.
     */
    private static ComboCheckResult evaluateFallback(Player player, ItemStack mainHand) {
        long now = player.m_9236_().m_46467_();
        int maxSteps = ComboSpellConfig.FALLBACK_COMBO_LENGTH.get();
        int resetTicks = ComboSpellConfig.FALLBACK_COMBO_RESET_TICKS.get();

        FallbackState state = FALLBACK_COMBOS.computeIfAbsent(player.m_20148_(), id -> new FallbackState());

        if (now - state.lastHitTick > resetTicks) {
            state.count = 0;
        }

        // This same-tick guard also means a second call in a finisher's tick reports step 1
        // without advancing the count.
        if (state.lastHitTick != now) {
            state.count++;
            state.lastHitTick = now;
        }

        int rawStep = Math.max(1, state.count);
        int step = ((rawStep - 1) % maxSteps) + 1;
        boolean finisher = step == maxSteps;

        if (finisher) {
            state.count = 0;
        }

        return new ComboCheckResult(finisher, step, maxSteps, false, mainHand);
    }

    /**
     * Removes one player's counter; otherwise an entry stays in the map for every player who has
     * ever hit.
     */
    public static void clearPlayer(java.util.UUID uuid) {
        FALLBACK_COMBOS.remove(uuid);
    }

    public static void clearAll() {
        FALLBACK_COMBOS.clear();
    }

    /**
     * count is the number of hits in the current combo; lastHitTick is the world time of the last
     * counted hit.
     */
    private static final class FallbackState {
        int count = 0;
        long lastHitTick = -9999L;
    }
}
