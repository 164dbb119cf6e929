/*
 * Turns a player's melee hits into combo steps and, on the finisher step, queues one spell for
 * each combo bonus on the gems socketed in the active weapon. onLivingHurt filters the hit, checks
 * and takes the per-player cooldown, and appends a PendingCast. onServerTick drains that queue at
 * tick end, and runCast either refunds the cooldown or sends the client the new cooldown and
 * effects. COOLDOWNS, DEBUG_PLAYERS and PENDING are shared static state, emptied by clear and, per
 * player, on logout.
 */
package com.belrozo.radcompanion.module.combospell.event;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.combospell.ComboGems;
import com.belrozo.radcompanion.module.combospell.ComboSelfDamageGuard;
import com.belrozo.radcompanion.module.combospell.bonus.ComboSpellBonus;
import com.belrozo.radcompanion.module.combospell.bonus.SpellTierValues;
import com.belrozo.radcompanion.module.combospell.bridge.ArsNouveauBridge;
import com.belrozo.radcompanion.module.combospell.bridge.BetterCombatBridge;
import com.belrozo.radcompanion.module.combospell.bridge.BloodMagicBridge;
import com.belrozo.radcompanion.module.combospell.bridge.IronsSpellsBridge;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;
import com.belrozo.radcompanion.module.combospell.network.ComboCooldownPacket;
import com.belrozo.radcompanion.module.combospell.network.ComboSpellVfxS2CPacket;

import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Combo finisher trigger.
 *
 * <p>Hooks {@link LivingHurtEvent}: when a player with a combo gem lands a
 * melee hit, the combo state is evaluated and the gemmed spell is fired on
 * the finisher swing.
 *
 * <p>Cast safety:
 * <ul>
 *   <li>No recursive event damage ({@link ComboSelfDamageGuard} and a
 *       re-entrancy flag).</li>
 *   <li>The finisher cast is deferred to the end of the server tick so it
 *       never runs inside the attack's own damage dispatch.</li>
 *   <li>Cooldowns are per-player, taken when the cast is queued and refunded
 *       if the cast fails.</li>
 * </ul>
 */
public final class ComboSpellEventHandler {

    private ComboSpellEventHandler() {
    }

    /** Re-entrancy guard: true while a finisher spell executes. */
    private static final ThreadLocal<Boolean> IS_CASTING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Per-player bonus cooldowns: player UUID -> (spellKey -> readyTickGameTime). */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    /** Players with the debug readout enabled. */
    private static final Set<UUID> DEBUG_PLAYERS = ConcurrentHashMap.newKeySet();

    /** Attack charge read when the player's attack starts, before vanilla resets it. */
    private static final Map<UUID, Float> ATTACK_CHARGE = new ConcurrentHashMap<>();

    /**
     * Finisher casts deferred to the end of the server tick. A list, not a
     * single slot, since several players can hit on the same tick.
     */
    private static final List<PendingCast> PENDING = new ArrayList<>();

    /** Everything needed to cast later, captured at trigger time. */
    private record PendingCast(ServerPlayer player, LivingEntity target, ItemStack weapon, ComboSpellBonus bonus,
            SpellTierValues values, BetterCombatBridge.ComboCheckResult combo, String cdKey, long previousReady,
            boolean debug) {
    }

    /**
     * Flips the flag and returns the new state: remove succeeds only when the id was present, so
     * true means it was just added and false means it was just removed.
     */
    public static boolean toggleDebug(UUID playerId) {
        if (!DEBUG_PLAYERS.remove(playerId)) {
            DEBUG_PLAYERS.add(playerId);
            return true;
        }
        return false;
    }

    public static boolean isDebugEnabled(UUID playerId) {
        return DEBUG_PLAYERS.contains(playerId);
    }

    /**
     * Releases every per-player map.
     */
    public static void clear() {
        // Queued casts are dropped without running or refunding, which leaves nothing stale
        // because the cooldown maps are emptied in the same call.
        COOLDOWNS.clear();
        DEBUG_PLAYERS.clear();
        ATTACK_CHARGE.clear();
        PENDING.clear();
        BetterCombatBridge.clearAll();
    }

    /**
     * Counts players, not spell keys: a player with several spells on cooldown counts once, and an
     * expired entry still counts until logout or clear.
     */
    public static String stats() {
        return COOLDOWNS.size() + " player(s) with cooldowns, " + PENDING.size() + " pending cast(s)";
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // PENDING is not purged here, so a cast queued earlier this tick still runs at tick end;
        // runCast then finds no cooldown map and skips any refund.
        UUID id = event.getEntity().m_20148_();
        COOLDOWNS.remove(id);
        DEBUG_PLAYERS.remove(id);
        ATTACK_CHARGE.remove(id);
        BetterCombatBridge.clearPlayer(id);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ATTACK_CHARGE.put(player.m_20148_(), player.m_36403_(0.5F));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Runs at low priority, so earlier listeners may already have changed the amount; zero or
        // negative amounts, and hits raised while a finisher executes, never advance a combo.
        if (event.getAmount() <= 0.0F || IS_CASTING.get()) {
            return;
        }

        DamageSource source = event.getSource();
        if (!(source.m_7640_() instanceof ServerPlayer player)) {
            return;
        }
        // Only direct player melee damage may consume a combo step.
        if (!"player".equals(source.m_19385_())) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target == player || target.m_9236_().m_5776_()) {
            return;
        }
        // Both hand items are checked before the bridge is asked about combo state, so players
        // without a combo gem never reach BetterCombatBridge.
        if (!ComboGems.hasComboGem(player.m_21205_()) && !ComboGems.hasComboGem(player.m_21206_())) {
            return;
        }

        // The weapon reported by the bridge, not simply the main hand, is the one whose gems are
        // read below.
        BetterCombatBridge.ComboCheckResult combo = BetterCombatBridge.evaluateMeleeHit(player);
        ItemStack weapon = combo.activeWeapon();
        if (weapon == null || weapon.m_41619_()) {
            return;
        }

        // The charge gate applies only on the fallback path; a combo tracked by BetterCombat skips
        // it, while a fallback hit whose m_36403_(0.5F) value, read when the attack started, is
        // below 0.85 ends here when the config is on.
        Float charge = ATTACK_CHARGE.get(player.m_20148_());
        if (!combo.fromBetterCombat() && ComboSpellConfig.REQUIRE_FULL_ATTACK_CHARGE.get()
                && (charge != null ? charge : player.m_36403_(0.5F)) < 0.85F) {
            return;
        }

        boolean debug = DEBUG_PLAYERS.contains(player.m_20148_());
        // Non-finisher steps only report progress to debug players, for example "Swing 2/3
        // (Fallback)", and then stop.
        if (!combo.isFinisher()) {
            if (debug) {
                player.m_5661_(Component.m_237113_("[ComboSpell] Swing " + combo.currentStep()
                        + "/" + combo.totalSteps()
                        + (combo.fromBetterCombat() ? " (BetterCombat)" : " (Fallback)"))
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }

        // Cooldown entries store an absolute tick on this clock, not a remaining duration.
        long now = player.m_9236_().m_46467_();
        // Created on the first finisher and kept until logout or clear.
        Map<String, Long> playerCds = COOLDOWNS.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());

        // Every valid gem and every ComboSpellBonus on it is considered, so one finisher can queue
        // several spells in a single hit.
        for (GemInstance gemInst : SocketHelper.getGems(weapon)) {
            if (!gemInst.isValid()) {
                continue;
            }
            Gem gem = gemInst.gem().get();
            for (GemBonus bonus : gem.getBonuses()) {
                if (!(bonus instanceof ComboSpellBonus comboBonus)) {
                    continue;
                }
                SpellTierValues values = comboBonus.resolveValues(gemInst.rarity().get());
                // A null means the bonus has no values for this gem's rarity, so it is skipped
                // without touching the cooldown.
                if (values == null) {
                    continue;
                }

                // Keys by school and spell name, so two gems carrying the same spell share one
                // cooldown: the first queues it and the second finds it already taken within the
                // same hit.
                String cdKey = comboBonus.getSpellSchool() + ":" + comboBonus.getSpellName();
                // A missing key reads as 0, which counts as ready whenever now is at least 0.
                long readyTick = playerCds.getOrDefault(cdKey, 0L);
                if (now < readyTick) {
                    if (debug) {
                        // The remaining time divides ticks by 20, e.g. readyTick 1300 and now 1200
                        // show 5.0s.
                        player.m_5661_(Component.m_237113_(String.format(
                                "[ComboSpell] Finisher %d/%d — %s on CD (%.1fs)",
                                combo.currentStep(), combo.totalSteps(), comboBonus.getSpellName(),
                                (readyTick - now) / 20.0)).m_130940_(ChatFormatting.YELLOW), true);
                    }
                    continue;
                }

                // Consume the cooldown now; refund it if the cast later fails.
                long cdTicks = cooldownTicks(values);
                // The old readyTick travels in the PendingCast so a refund restores exactly that
                // value rather than deleting the key; with cdTicks 100 at now 1200 the key reads
                // 1300 until the cast resolves.
                playerCds.put(cdKey, now + cdTicks);
                PENDING.add(new PendingCast(player, target, weapon, comboBonus, values, combo, cdKey, readyTick, debug));
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase drains, so casts queued during this tick's combat run at the end of
        // the same tick.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        // Copies then clears before running, so a finisher queued while these casts run waits for
        // the next tick instead of changing the list mid-loop.
        List<PendingCast> batch = new ArrayList<>(PENDING);
        PENDING.clear();
        for (PendingCast cast : batch) {
            // One failing cast is logged and the rest still run; a thrown exception skips
            // runCast's refund and packets, so that cooldown stays taken.
            try {
                runCast(cast);
            } catch (RuntimeException e) {
                RadCompanion.LOGGER.error("[RAD ComboSpell] finisher failed", e);
            }
        }
    }

    private static void runCast(PendingCast cast) {
        ServerPlayer player = cast.player();
        LivingEntity target = cast.target();
        // Null when the player logged out or clear ran after queuing; refunds are then skipped.
        Map<String, Long> cds = COOLDOWNS.get(player.m_20148_());

        // Covers changes between hit and tick end: if either entity fails m_6084_, the player
        // fails the m_213877_ check, or the two are in different levels, the cooldown is refunded
        // and nothing is cast.
        if (player.m_213877_() || !player.m_6084_() || !target.m_6084_() || target.m_9236_() != player.m_9236_()) {
            if (cds != null) {
                cds.put(cast.cdKey(), cast.previousReady());
            }
            return;
        }

        // Reset the target's invulnerability window so the spell's damage lands.
        target.f_19802_ = 0;

        // A one-element array lets the lambda hand back dispatchSpell's result, since a lambda
        // cannot assign a local variable.
        boolean[] ok = new boolean[1];
        // Set for the whole dispatch so damage the spell deals back through onLivingHurt cannot
        // queue another finisher; the finally clears it even when the spell throws.
        IS_CASTING.set(Boolean.TRUE);
        try {
            // If runProtected never runs the callback, ok stays false and the cooldown is refunded
            // below.
            ComboSelfDamageGuard.runProtected(player, () -> ok[0] = dispatchSpell(player, target, cast));
        } finally {
            IS_CASTING.set(Boolean.FALSE);
        }

        // A failed dispatch restores the previous ready tick, so the next finisher can try again.
        if (!ok[0]) {
            if (cds != null) {
                cds.put(cast.cdKey(), cast.previousReady());
            }
            return;
        }

        // Sends the same scaled duration that was taken on queue, cast to int; the packet's decode
        // caps it at one hour.
        RadNetwork.sendTo(player, new ComboCooldownPacket((int) cooldownTicks(cast.values())));
        if (ComboSpellConfig.ENABLE_VFX_PACKETS.get()) {
            // Effects are placed at the target's x and z, with y offset by half of m_20206_().
            RadNetwork.sendTo(player, new ComboSpellVfxS2CPacket(
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(),
                    cast.bonus().getVfxStyle()));
        }
    }

    /**
     * Scales the tier's base cooldown by the config multiplier and rounds, with a floor of one
     * tick: 100 ticks at 0.5 gives 50, while 1 tick at 0.3 rounds to 0 and is raised to 1.
     */
    private static long cooldownTicks(SpellTierValues values) {
        return Math.max(1L, Math.round(values.cooldownTicks() * ComboSpellConfig.COOLDOWN_MULTIPLIER.get()));
    }

    /**
     * Routes by school: "irons_spellbooks" goes through IronsSpellsBridge, "blood_magic" through
     * the tithe, and any other school, unknown ones included, is cast as an ArsNouveauBridge touch
     * spell from the bonus glyphs; only the succeeded flag decides whether the cooldown is kept.
     */
    private static boolean dispatchSpell(ServerPlayer player, LivingEntity target, PendingCast cast) {
        ComboSpellBonus bonus = cast.bonus();
        SpellTierValues values = cast.values();
        String step = "[ComboSpell] FINISHER " + cast.combo().currentStep()
                + "/" + cast.combo().totalSteps() + " -> " + bonus.getSpellName();
        switch (bonus.getSpellSchool()) {
            case "irons_spellbooks" -> {
                ArsNouveauBridge.CastResult res = IronsSpellsBridge.castOrFallback(
                        player, target, cast.weapon(), bonus, values);
                // This branch prints the reason even on success, while the other two print the LP
                // or mana spent instead.
                debug(player, cast, step + " [" + res.reason() + "]",
                        res.succeeded() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY);
                return res.succeeded();
            }
            case "blood_magic" -> {
                BloodMagicBridge.TitheResult res = BloodMagicBridge.executeSanguineTithe(player, target, values);
                debug(player, cast, step + " [" + (res.succeeded() ? "OK, -" + res.lpSpent() + " LP"
                        : res.reason()) + "]", res.succeeded() ? ChatFormatting.RED : ChatFormatting.DARK_GRAY);
                return res.succeeded();
            }
            default -> {
                ArsNouveauBridge.CastResult res = ArsNouveauBridge.castTouchSpell(
                        player, target, cast.weapon(), bonus.getGlyphs(), values);
                debug(player, cast, step + " [" + (res.succeeded() ? "OK, -" + res.manaSpent() + " Mana"
                        : res.reason()) + "]", res.succeeded() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY);
                return res.succeeded();
            }
        }
    }

    /**
     * Uses the debug flag captured at hit time, so toggling debug between the hit and tick end
     * does not change what this cast prints.
     */
    private static void debug(ServerPlayer player, PendingCast cast, String text, ChatFormatting color) {
        if (cast.debug()) {
            player.m_5661_(Component.m_237113_(text).m_130940_(color), true);
        }
    }
}
