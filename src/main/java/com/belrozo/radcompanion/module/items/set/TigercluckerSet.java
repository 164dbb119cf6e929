/*
 * Applies the Tigerclucker armor's per-piece and full-set effects by reacting to Forge hurt, fall,
 * knockback, death, entity-join, player-tick and logout events routed into these static handlers.
 * Equipment checks go through wears, count and fullSet, and a health-ratio test decides panic
 * mode. Two static concurrent maps are shared across all handlers: one holds each player's last
 * panic state, the other tracks baby zombies riding players. Rides start in tryJockey, are steered
 * and ended in onPlayerTick, and every exit path goes through dismount so the map and the client's
 * passenger view stay in step. clear wipes both maps.
 */
package com.belrozo.radcompanion.module.items.set;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.items.config.ItemsConfig;
import com.belrozo.radcompanion.module.items.item.TigercluckerArmorItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Set bonuses and quirks for the Tigerclucker armor.
 */
public final class TigercluckerSet {

    private TigercluckerSet() {}

    /**
     * Fixed modifier id, so updatePanic can look up and remove the modifier it added and never
     * stacks a second copy.
     */
    private static final java.util.UUID PANIC_DRAW = java.util.UUID.fromString("4f0b8f6a-2d4c-4a51-9c2e-7b1d6e3a8c11");
    /**
     * Keyed by the riding zombie's UUID, so a hurt zombie can be looked up directly in onHurt.
     */
    private static final Map<java.util.UUID, Ride> RIDES = new ConcurrentHashMap<>();
    /**
     * Keyed by player UUID; holds the panic state from the last updatePanic call so the entry
     * effects play only on the change to panicking.
     */
    private static final Map<java.util.UUID, Boolean> PANIC = new ConcurrentHashMap<>();

    /**
     * rider is filled with the zombie's own UUID, the same as its map key. until is in level
     * game-time ticks, and heading is in radians.
     */
    private record Ride(java.util.UUID rider, long until, float heading) {}

    /**
     * The stack in the piece's slot must be Tigerclucker armor and its own type must equal the
     * requested type.
     */
    public static boolean wears(LivingEntity e, ArmorItem.Type type) {
        ItemStack stack = e.m_6844_(type.m_266308_());
        return stack.m_41720_() instanceof TigercluckerArmorItem armor && armor.m_266204_() == type;
    }

    /**
     * Counts any Tigerclucker item in the four armor slots without checking each piece's type, so
     * fullSet means all four slots hold one.
     */
    public static int count(LivingEntity e) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (e.m_6844_(slot).m_41720_() instanceof TigercluckerArmorItem) n++;
        }
        return n;
    }

    public static boolean fullSet(LivingEntity e) {
        return count(e) >= 4;
    }

    /**
     * Inclusive ratio test: with max health 20 and a threshold of 0.3, a player panics at 6 health
     * or less.
     */
    private static boolean panicking(LivingEntity e) {
        return e.m_21223_() <= e.m_21233_() * ItemsConfig.PANIC_THRESHOLD.get();
    }

    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();

        // A hurt riding zombie lets go of the player.
        if (victim instanceof Zombie z && RIDES.containsKey(z.m_20148_())) {
            // Runs before the attacker checks, so any damage at all ends a tracked ride.
            dismount(z);
        }

        // attacker is the entity behind the damage and direct is what landed the hit, so a shot
        // arrow gives an arrow direct with the player as attacker.
        if (attacker instanceof Player p && !p.m_9236_().f_46443_) {
            // Helmet: arrows hit harder while at full health.
            if (direct instanceof AbstractArrow && wears(p, ArmorItem.Type.HELMET) && p.m_21223_() >= p.m_21233_() - 0.01F) {
                // The 0.01 margin absorbs float error in the health comparison. For example, 6
                // damage with a bonus of 0.25 becomes 7.5.
                event.setAmount(event.getAmount() * (1.0F + ItemsConfig.COCKY_BONUS.get().floatValue()));
            }
            // Full set: direct melee hits are weaker.
            if (direct == p && fullSet(p)) {
                // direct equals the player only for hand hits, so arrows never take this penalty
                // and the two scalings never combine.
                event.setAmount(event.getAmount() * (1.0F - ItemsConfig.MELEE_PENALTY.get().floatValue()));
            }
        }

        // Full set: foxes deal scaled damage.
        if (attacker instanceof Fox && victim instanceof Player player && fullSet(player)) {
            // Plain multiplier rather than a bonus fraction: a value of 2.0 doubles the fox's
            // damage.
            event.setAmount(event.getAmount() * ItemsConfig.FOX_DAMAGE.get().floatValue());
        }
    }

    public static void onFall(LivingFallEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_ || !wears(e, ArmorItem.Type.CHESTPLATE)) return;
        // A full set with immunity enabled cancels the fall outright. Otherwise, with only the
        // chestplate or with immunity off, the fall is reduced.
        if (fullSet(e) && ItemsConfig.FALL_IMMUNITY.get()) {
            event.setCanceled(true);
            return;
        }
        // With a reduction of 0.5, the damage multiplier is halved.
        event.setDamageMultiplier(event.getDamageMultiplier() * (1.0F - ItemsConfig.FLAP_FALL_REDUCTION.get().floatValue()));
    }

    public static void onKnockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (fullSet(p)) {
            // A value of 0.4 makes knockback 1.4 times as strong.
            event.setStrength(event.getStrength() * (1.0F + ItemsConfig.KNOCKBACK_TAKEN.get().floatValue()));
        }
    }

    /** Leggings: a kill with a pickup-allowed arrow may give an arrow back. */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer p) || !wears(p, ArmorItem.Type.LEGGINGS)) return;
        // Only arrows whose pickup status is ALLOWED qualify.
        if (arrow.f_36705_ != AbstractArrow.Pickup.ALLOWED) return;
        // Strict comparison against a roll in [0, 1): a chance of 0 never pays out and a chance of
        // 1 always does.
        if (p.m_217043_().m_188500_() < ItemsConfig.HOARDER_CHANCE.get()) {
            ItemHandlerHelper.giveItemToPlayer(p, new ItemStack(Items.f_42412_));
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11752_,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
    }

    /** Full set: freshly shot arrows are re-aimed along the look direction. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Skipping entities loaded from disk keeps saved arrows from being re-aimed when their
        // chunk loads.
        if (event.getLevel().f_46443_ || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof Player p) || !fullSet(p)) return;

        // Only arrows moving roughly where the player looks (within 15 degrees).
        Vec3 motion = arrow.m_20184_();
        double speed = motion.m_82553_();
        // Very slow or still arrows have no meaningful direction and are left alone.
        if (speed < 0.1) return;
        Vec3 look = p.m_20154_();
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them. It must reach cos 15°, about 0.966.
        if (motion.m_82541_().m_82526_(look) < Math.cos(Math.toRadians(15.0))) return;

        // The arrow is re-shot along the exact look vector at its original speed. Only the
        // inaccuracy differs: the configured spread while panicking, zero otherwise.
        if (panicking(p)) {
            arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, (float) speed, ItemsConfig.PANIC_SPREAD.get().floatValue());
        } else {
            arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, (float) speed, 0.0F);
        }
    }

    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;

        boolean full = fullSet(p);
        ServerLevel level = p.m_284548_();

        // Panic is re-evaluated every 10 ticks, not every tick.
        if (p.f_19797_ % 10 == 0) updatePanic(p, full);

        // Particles while falling.
        if (full && p.f_19789_ > 2.5F && p.f_19797_ % 3 == 0) {
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42402_)),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 2, 0.4, 0.3, 0.4, 0.02);
        }

        // A riding baby zombie steers the player in a wandering direction until its time runs out.
        Entity rider = p.m_146895_();
        // Only a zombie that tryJockey registered counts as a ride. Other passengers are ignored
        // here.
        Ride ride = rider instanceof Zombie rz ? RIDES.get(rz.m_20148_()) : null;
        if (ride != null && rider instanceof Zombie z) {
            // The ride ends early if the set is broken, the player dies, or game time passes
            // until.
            if (full && p.m_6084_() && level.m_46467_() <= ride.until()) {
                if (p.f_19797_ % 10 == 0) {
                    // Random walk: every 10 ticks the heading shifts by up to ±0.8 radians.
                    float heading = ride.heading() + (p.m_217043_().m_188501_() - 0.5F) * 1.6F;
                    RIDES.put(z.m_20148_(), new Ride(ride.rider(), ride.until(), heading));
                    double push = ItemsConfig.JOCKEY_PUSH.get();
                    // The push is added horizontally along the heading. At heading 0 the whole
                    // push goes on x.
                    p.m_20256_(p.m_20184_().m_82520_(Math.cos(heading) * push, 0.0, Math.sin(heading) * push));
                    p.f_19864_ = true;
                }
            } else {
                dismount(z);
            }
        }

        // Everything below runs only for a full set, once every 40 ticks, and not when either
        // player-state check returns true.
        if (!full || p.m_7500_() || p.m_5833_() || p.f_19797_ % 40 != 0) return;

        // A new ride is tried only when the player has no passenger and is not riding anything.
        if (ItemsConfig.JOCKEY_ENABLED.get() && !p.m_20160_() && !p.m_20159_()) {
            tryJockey(p, level);
        }

        if (ItemsConfig.FOX_BAIT.get() && p.f_19797_ % 20 == 0) {
            // Foxes in a box grown by 16 blocks around the player are made to target the player.
            // The filter skips foxes that are not alive or whose m_5803_ check is true.
            for (Fox fox : level.m_6443_(Fox.class, p.m_20191_().m_82400_(16.0), f -> f.m_6084_() && !f.m_5803_())) {
                if (fox.m_5448_() != p) fox.m_6710_(p);
            }
        }
    }

    private static void updatePanic(ServerPlayer p, boolean full) {
        boolean panic = full && panicking(p);
        boolean was = PANIC.getOrDefault(p.m_20148_(), false);
        // The attribute is looked up by id from config on every call. If it does not resolve, or
        // the player lacks it, no modifier is touched, but the panic state is still tracked.
        Attribute draw = ForgeRegistries.ATTRIBUTES.getValue(RadIds.parse(ItemsConfig.DRAW_SPEED_ATTRIBUTE.get()));
        AttributeInstance inst = draw == null ? null : p.m_21051_(draw);
        if (inst != null) {
            AttributeModifier have = inst.m_22111_(PANIC_DRAW);
            // Adding only when absent and removing only when present keeps the modifier in sync
            // with panic without duplicates.
            if (panic && have == null) {
                inst.m_22118_(new AttributeModifier(PANIC_DRAW, "Tigerclucker Panic Mode",
                        ItemsConfig.PANIC_DRAW_SPEED.get(), AttributeModifier.Operation.MULTIPLY_BASE));
            } else if (!panic && have != null) {
                inst.m_22120_(PANIC_DRAW);
            }
        }
        // The sound, burst and message play only on the change into panic. Leaving panic just
        // updates the map.
        if (panic != was) {
            PANIC.put(p.m_20148_(), panic);
            if (panic) {
                ServerLevel level = p.m_284548_();
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11753_, SoundSource.PLAYERS, 1.0F, 0.8F);
                level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42402_)),
                        p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 14, 0.5, 0.5, 0.5, 0.08);
                p.m_5661_(Component.m_237115_("item.rad_companion.tigerclucker.msg.panic").m_130940_(ChatFormatting.YELLOW), true);
            }
        }
        // updatePanic runs only on ticks divisible by 10, and this check thins the repeating
        // particles to one burst every 40 ticks.
        if (panic && p.f_19797_ % 40 == 0) {
            p.m_284548_().m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42402_)),
                    p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 3, 0.4, 0.4, 0.4, 0.04);
        }
    }

    private static void tryJockey(ServerPlayer p, ServerLevel level) {
        // Candidates are within a 4-block box, pass the m_6162_ check, neither ride nor carry
        // anything, and either target the player or lie within the 6.0 distance check.
        List<Zombie> babies = level.m_6443_(Zombie.class, p.m_20191_().m_82400_(4.0),
                z -> z.m_6084_() && z.m_6162_() && !z.m_20159_() && !z.m_20160_()
                        && (z.m_5448_() == p || z.m_20280_(p) < 6.0));
        // One chance roll per attempt. A higher roll, or no candidates, means no ride.
        if (babies.isEmpty() || p.m_217043_().m_188500_() >= ItemsConfig.JOCKEY_CHANCE.get()) return;
        // One candidate is picked uniformly at random.
        Zombie z = babies.get(p.m_217043_().m_188503_(babies.size()));
        // The forced mount call's boolean result decides whether the ride is recorded.
        if (!z.m_7998_(p, true)) return;
        // Seconds are converted to ticks, so a limit of 5 seconds ends the ride 100 ticks later.
        long until = level.m_46467_() + ItemsConfig.JOCKEY_MAX_SECONDS.get() * 20L;
        // The starting heading is the player's yaw converted to radians, so 90 degrees becomes
        // π/2.
        RIDES.put(z.m_20148_(), new Ride(z.m_20148_(), until, p.m_146908_() * (float) Math.PI / 180.0F));
        // The passenger packet goes straight to the player, so their client shows the zombie
        // mounted.
        p.f_8906_.m_9829_(new ClientboundSetPassengersPacket(p));
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 1.0F, 1.6F);
        p.m_5661_(Component.m_237115_("item.rad_companion.tigerclucker.msg.jockey").m_130940_(ChatFormatting.RED), true);
    }

    private static void dismount(Zombie z) {
        // The map entry is removed first, so the ride is forgotten even if the zombie is no longer
        // mounted.
        RIDES.remove(z.m_20148_());
        // The vehicle is read before the zombie stops riding, because afterward the zombie no
        // longer points to the player who needs the passenger update.
        Entity vehicle = z.m_20202_();
        z.m_8127_();
        if (vehicle instanceof ServerPlayer p) {
            p.f_8906_.m_9829_(new ClientboundSetPassengersPacket(p));
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the panic entry means a rejoining player starts from the non-panicked state.
        PANIC.remove(event.getEntity().m_20148_());
        if (event.getEntity().m_146895_() instanceof Zombie z && RIDES.containsKey(z.m_20148_())) {
            dismount(z);
        }
    }

    /** Number of zombies currently riding a player. */
    public static int riders() {
        // Counts the entries in the ride map, which can differ from the number of zombies actually
        // mounted if an entry was never removed.
        return RIDES.size();
    }

    /**
     * Empties both maps without dismounting any zombie or removing any attribute modifier.
     */
    public static void clear() {
        RIDES.clear();
        PANIC.clear();
    }
}
