/*
 * Cancels harm that a player's combo spell would do to that player or to entities counted as on
 * their side. runProtected marks the caster in a thread-local for the synchronous part of the
 * spell and records a per-caster game-time deadline. The HIGHEST-priority Forge handlers then call
 * shouldBlockDamage, or check the thread-local directly for knockback and effects. Delayed damage
 * is matched by resolving a player from the damage source and comparing game time with that
 * caster's deadline. FTB Teams membership is looked up by reflection, cached after the first
 * attempt, and treated as false when unavailable.
 */
package com.belrozo.radcompanion.module.combospell;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Shields a spell's caster and their allies from the caster's own combo spells.
 *
 * <p>While a spell runs inside {@link #runProtected}, any damage, knockback or
 * non-beneficial effect on a protected entity is cancelled, and fire ticks the
 * caster gained during the spell are reverted. For a short window afterwards,
 * damage whose attacker resolves to the caster is still cancelled for protected
 * victims.
 *
 * <p>The guard protects a victim when:
 * <ul>
 *   <li>victim == caster, or</li>
 *   <li>the victim is a player allied to the caster (vanilla teams or FTB Teams), or</li>
 *   <li>the victim is an {@link OwnableEntity} whose owner UUID is the caster,
 *       shares an FTB Teams team with the caster, or whose resolved owner is a
 *       player allied to the caster, or</li>
 *   <li>{@code caster.m_7307_(victim)} returns true.</li>
 * </ul>
 */
public final class ComboSelfDamageGuard {

    /** Active caster during a {@link #runProtected} call. */
    private static final ThreadLocal<Player> ACTIVE_CASTER = new ThreadLocal<>();

    /** Caster UUID → game-time deadline until which delayed damage is still filtered. */
    private static final Map<UUID, Long> GRACE_WINDOW = new ConcurrentHashMap<>();

    /** Length of the post-cast grace window, in ticks. */
    private static final long DELAYED_SPELL_GRACE_TICKS = 40L;

    // -- FTB Teams lookup, resolved once via reflection so the mod stays optional --
    private static boolean ftbChecked = false;
    /**
     * ftbAvailable becomes true only when every reflected lookup resolved.
     */
    private static boolean ftbAvailable = false;
    @javax.annotation.Nullable private static java.lang.reflect.Method mFtbApi = null;
    @javax.annotation.Nullable private static java.lang.reflect.Method mIsManagerLoaded = null;
    @javax.annotation.Nullable private static java.lang.reflect.Method mGetManager = null;
    @javax.annotation.Nullable private static java.lang.reflect.Method mAreSameTeam = null;

    private ComboSelfDamageGuard() {}

    /** Drops any per-player grace state. */
    public static void clear() {
        // Drops every caster's deadline at once, so damage still in flight from a recent spell is
        // no longer filtered; the thread-local is untouched.
        GRACE_WINDOW.clear();
    }

    /**
     * Counts deadlines still in the map, expired ones included, since an entry is removed only
     * when a later damage check finds it past its deadline.
     */
    public static int activeWindows() {
        return GRACE_WINDOW.size();
    }

    /**
     * Runs {@code spellAction} with {@code caster}-scoped self-damage protection.
     * Opens the per-player grace window so delayed damage is also covered, and
     * reverts any fire ticks the caster gained during the spell.
     */
    public static void runProtected(Player caster, Runnable spellAction) {
        // A null caster or action runs nothing at all; the spell is not executed unprotected.
        if (caster == null || spellAction == null) return;
        UUID id = caster.m_20148_();
        int fireBefore = caster.m_20094_();
        long now = caster.m_9236_().m_46467_();

        // Stored before the spell runs and overwriting any earlier deadline, so casting again
        // extends the window: a cast at game time 1000 covers delayed damage until 1040.
        GRACE_WINDOW.put(id, now + DELAYED_SPELL_GRACE_TICKS);
        // Saving and restoring the previous caster lets a protected call nest inside another on
        // the same thread without losing the outer caster when the inner one ends.
        Player previous = ACTIVE_CASTER.get();
        ACTIVE_CASTER.set(caster);
        try {
            spellAction.run();
        } finally {
            if (previous != null) {
                ACTIVE_CASTER.set(previous);
            } else {
                ACTIVE_CASTER.remove();
            }
            // Fire ticks are only lowered back, never raised: 0 before and 100 after resets to 0,
            // while 80 before and 40 after stays at 40.
            if (caster.m_20094_() > fireBefore) {
                caster.m_7311_(fireBefore);
            }
        }
    }

    /**
     * True iff {@code victim} should be protected from effects caused by
     * {@code caster}: the caster itself, allied players, entities owned by the
     * caster or an ally, or anything the caster is allied to.
     */
    private static boolean isProtectedFromCaster(Player caster, LivingEntity victim) {
        if (caster == null || victim == null) return false;
        UUID casterId = caster.m_20148_();

        // Compared by UUID rather than identity, so another entity object for the same caster
        // still counts.
        if (victim.m_20148_().equals(casterId)) return true;

        // A player victim is decided here and never reaches the ownable or final m_7307_ checks
        // below.
        if (victim instanceof Player otherPlayer) return arePlayersAllied(caster, otherPlayer);

        if (victim instanceof OwnableEntity ownable) {
            UUID ownerId = ownable.m_21805_();
            if (ownerId != null) {
                // Owner UUID first: works even when the owner entity isn't loaded.
                if (ownerId.equals(casterId)) return true;
                // The UUID checks come before resolving the owner entity; the FTB Teams check
                // needs only the two UUIDs.
                if (areUuidsInSameFtbTeam(casterId, ownerId)) return true;
                // Then the resolved owner entity.
                LivingEntity ownerEntity = ownable.m_269323_();
                if (ownerEntity instanceof Player ownerPlayer && caster.m_7307_(ownerPlayer)) {
                    return true;
                }
            }
        }

        // Final fallback for any non-player victim, including owned entities whose owner checks
        // all failed.
        return caster.m_7307_(victim);
    }

    /**
     * True iff these two players are the same player, allied via
     * {@link Player#m_7307_}, or in the same FTB Teams team.
     */
    private static boolean arePlayersAllied(Player a, Player b) {
        if (a.m_20148_().equals(b.m_20148_())) return true;
        if (a.m_7307_(b)) return true;
        return areUuidsInSameFtbTeam(a.m_20148_(), b.m_20148_());
    }

    /** Reflect-and-cache FTB Teams "same team" lookup. */
    private static boolean areUuidsInSameFtbTeam(UUID a, UUID b) {
        // Reflection is attempted once; every later call reuses the cached result.
        initFtbTeamsReflection();
        if (!ftbAvailable || mFtbApi == null || mIsManagerLoaded == null
                || mGetManager == null || mAreSameTeam == null) return false;
        try {
            Object api = mFtbApi.invoke(null);      // FTBTeamsAPI.api()
            if (api == null) return false;
            Object loaded = mIsManagerLoaded.invoke(api);
            if (!(loaded instanceof Boolean isLoaded) || !isLoaded) return false;
            Object manager = mGetManager.invoke(api);
            if (manager == null) return false;
            Object result = mAreSameTeam.invoke(manager, a, b);
            return result instanceof Boolean same && same;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void initFtbTeamsReflection() {
        if (ftbChecked) return;
        // Set before the lookups so a failed attempt is not repeated on every damage event.
        ftbChecked = true;
        try {
            Class<?> apiClass        = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            mFtbApi                  = apiClass.getMethod("api");
            Class<?> apiInner        = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
            mIsManagerLoaded         = apiInner.getMethod("isManagerLoaded");
            mGetManager              = apiInner.getMethod("getManager");
            Class<?> managerClass    = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
            mAreSameTeam             = managerClass.getMethod("arePlayersInSameTeam", UUID.class, UUID.class);
            // Reached only if all four lookups succeeded; a partial match leaves ftbAvailable
            // false even though some Method fields may already be set.
            ftbAvailable             = true;
        } catch (Throwable ignored) {
            ftbAvailable = false;
        }
    }

    private static boolean shouldBlockDamage(LivingEntity victim, @Nullable DamageSource source) {
        // Synchronous spell execution — protect regardless of the damage source.
        Player syncCaster = ACTIVE_CASTER.get();
        // During the synchronous spell a protected victim is shielded from every source, even
        // damage from an unrelated attacker.
        if (syncCaster != null && isProtectedFromCaster(syncCaster, victim)) return true;

        // Delayed damage: recover the source player from the damage chain.
        if (GRACE_WINDOW.isEmpty() || source == null) return false;
        Player caster = extractPlayerAttacker(source);
        if (caster == null) return false;
        Long until = GRACE_WINDOW.get(caster.m_20148_());
        if (until == null) return false;
        // Expired deadlines are removed only here, when that caster's damage is next checked,
        // using the victim's level time; e.g. deadline 1040 and time 1041 removes the entry and
        // lets the damage through.
        if (victim.m_9236_().m_46467_() > until) {
            GRACE_WINDOW.remove(caster.m_20148_());
            return false;
        }
        return isProtectedFromCaster(caster, victim);
    }

    /**
     * Extracts the {@link Player} behind a damage source: the causing entity, the
     * direct entity, or the owner of an owned direct entity.
     */
    @Nullable
    private static Player extractPlayerAttacker(DamageSource source) {
        Entity attacker = source.m_7639_();
        // The causing entity wins over the direct one, and an owned direct entity counts only when
        // its resolved owner is a player.
        if (attacker instanceof Player ownerLinked) return ownerLinked;
        Entity direct = source.m_7640_();
        if (direct instanceof Player actualHit) return actualHit;
        if (direct instanceof OwnableEntity ownable) {
            LivingEntity owner = ownable.m_269323_();
            if (owner instanceof Player player) return player;
        }
        return null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Levels for which m_5776_ is true are skipped entirely.
        if (victim.m_9236_().m_5776_()) return;
        if (shouldBlockDamage(victim, event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (shouldBlockDamage(victim, event.getSource())) {
            // The amount is zeroed as well as the event cancelled.
            event.setAmount(0f);
            event.setCanceled(true);
        }
    }

    /** Cancels knockback on protected entities during a synchronous spell. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // There is no grace-window check here, so knockback from delayed damage after the spell
        // returns is not cancelled.
        Player syncCaster = ACTIVE_CASTER.get();
        if (syncCaster != null && isProtectedFromCaster(syncCaster, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Denies non-beneficial effects on protected entities during a synchronous
     * spell; beneficial effects still apply.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // Effects passing the m_19486_ check are let through before any caster lookup; the method
        // comment calls these beneficial.
        if (event.getEffectInstance().m_19544_().m_19486_()) return;
        Player syncCaster = ACTIVE_CASTER.get();
        if (syncCaster != null && isProtectedFromCaster(syncCaster, victim)) {
            // The effect is denied through the event result; the event itself is not cancelled.
            event.setResult(Event.Result.DENY);
        }
    }
}
