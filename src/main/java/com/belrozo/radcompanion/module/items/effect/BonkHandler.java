/*
 * Handles player attacks. When the main-hand item matches a bonk definition loaded by
 * ItemEffectReloadListener and the swing is charged enough, it may stun the target. It then sends
 * a BonkS2CPacket to players within 48 blocks of the target and raises a per-player counter. Two
 * shared maps stop repeats: one holds each attacker's last evaluated game tick, the other each
 * target's cooldown expiry. clear resets all shared state, and forget drops one player's swing
 * entry.
 */
package com.belrozo.radcompanion.module.items.effect;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.belrozo.radcompanion.module.items.config.ItemsConfig;
import com.belrozo.radcompanion.module.items.network.BonkS2CPacket;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * BONK: a charged hit with a matching item shows the weapon over the target's head to nearby
 * players and, on a lucky roll, stuns the target with Slowness 10 and Weakness 10 for a moment.
 * Bosses are spared unless the config allows it.
 */
public final class BonkHandler {

    /** Persistent-data key of the player's lifetime BONK counter. */
    public static final String BONK_COUNT = "radBonks";

    /**
     * Entity type tag forge:bosses, checked in canStun when boss stuns are disabled.
     */
    private static final TagKey<EntityType<?>> BOSSES =
            TagKey.m_203882_(Registries.f_256939_, RadIds.of("forge", "bosses"));

    /** Player UUID -> game time of the last evaluated swing. */
    private static final Map<UUID, Long> LAST_SWING = new ConcurrentHashMap<>();
    /** Target UUID -> game time when they may be bonked again. */
    private static final Map<UUID, Long> COOLDOWN = new ConcurrentHashMap<>();
    /**
     * Raised by one for each packet sent and reset only by clear.
     */
    private static long sent;

    private BonkHandler() {
    }

    /**
     * The swing and cooldown maps are written only after every early return has passed, so a
     * rejected hit leaves no trace and cannot block a later one in the same tick.
     */
    public static void onAttack(final AttackEntityEvent event) {
        if (!ItemsConfig.BONK_ENABLED.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        if (!target.m_6084_() || target.m_20147_()) {
            return;
        }
        ItemEffectDef match = null;
        // The first bonk definition in list order that matches the main-hand stack wins; later
        // matching definitions are ignored.
        for (ItemEffectDef def : ItemEffectReloadListener.all()) {
            if ("bonk".equals(def.effect()) && def.matches(player.m_21205_())) {
                match = def;
                break;
            }
        }
        // The charge is read with 0.5F and compared to minAttackStrength; at the default 0.9, a
        // half-charged swing returns here.
        if (match == null || player.m_36403_(0.5F) < ItemsConfig.BONK_MIN_STRENGTH.get()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // A sweep can hit several targets in the same tick: only the first one counts.
        Long last = LAST_SWING.get(player.m_20148_());
        if (last != null && last == now) {
            return;
        }
        // Example: with cooldownTicks 20 and a BONK at tick 1000, ready is 1020, so a hit at 1019
        // returns and one at 1020 goes through.
        Long ready = COOLDOWN.get(target.m_20148_());
        if (ready != null && now < ready) {
            return;
        }
        // Recorded only here, so if the first target of a sweep was on cooldown, a second target
        // hit in the same tick can still be bonked.
        LAST_SWING.put(player.m_20148_(), now);
        COOLDOWN.put(target.m_20148_(), now + match.cooldownTicks());
        // Pruning runs only once the map passes 512 entries, and it drops expired targets; until
        // then, entries for targets that never return stay in the map.
        if (COOLDOWN.size() > 512) {
            COOLDOWN.values().removeIf(t -> t < now);
        }

        // Stun only on a lucky roll, and only targets that may be stunned.
        boolean stun = match.stunChance() > 0F
                && player.m_217043_().m_188501_() < match.stunChance()
                && canStun(target);
        // stun is true only if stunChance is above zero, the roll came in below it and canStun
        // allowed the target; a stunChance of 0 skips the roll entirely.
        if (stun) {
            // Amplifier 9 is level 10 of each effect; both boolean flags are false.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, match.stunTicks(), 9, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, match.stunTicks(), 9, false, false));
            if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
        }
        // The stun duration is sent as 0 for a plain tap, so one packet type covers both taps and
        // knockouts.
        RadNetwork.sendNear(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), 48D,
                new BonkS2CPacket(target.m_19879_(), ItemEffectDef.renderCopy(player.m_21205_()),
                        match.text(), stun ? match.stunTicks() : 0));
        sent++;
        // Persistent lifetime counter, and a trigger subscribers can shape packs around.
        CompoundTag root = player.getPersistentData();
        // The counter lives in a nested compound that is written back under the same key, so the
        // increment stays attached to the root even on the first BONK.
        CompoundTag kept = root.m_128469_("PlayerPersisted");
        int bonks = kept.m_128451_(BONK_COUNT) + 1;
        kept.m_128405_(BONK_COUNT, bonks);
        root.m_128365_("PlayerPersisted", kept);
        // Fired with the new total, so a player's first BONK reports 1.
        TriggerBus.fire(player, "counter", "bonks", bonks, target, Set.of());
    }

    private static boolean canStun(LivingEntity target) {
        if (ItemsConfig.BONK_STUN_BOSSES.get()) {
            return true;
        }
        EntityType<?> type = target.m_6095_();
        // With boss stuns off, a target can be stunned unless its type is in the forge:bosses tag
        // or is one of the three listed entity types.
        return !type.m_204039_(BOSSES) && type != EntityType.f_20496_ && type != EntityType.f_20565_
                && type != EntityType.f_217015_;
    }

    /** Total BONKs delivered this session. */
    public static long sent() {
        return sent;
    }

    /**
     * Only the swing map is cleared for this player; cooldowns keyed by target UUID stay until
     * they are pruned or cleared.
     */
    public static void forget(UUID player) {
        LAST_SWING.remove(player);
    }

    /**
     * Resets both maps and the session counter; the loaded definitions are left as they are.
     */
    public static void clear() {
        LAST_SWING.clear();
        COOLDOWN.clear();
        sent = 0;
    }
}
