/*
 * Base for themed hostile mobs, split between an AI goal and the per-tick update. CombatGoal
 * decides on each AI tick whether to start the subclass's special, swing, chase, or stay within a
 * distance band. m_8024_ then advances a running special: it calls acting every tick and land at
 * landTick, and when specialLength is reached it clears the special and rolls a new cooldown. The
 * two share actTick and actCd: the goal starts a special only once actCd is zero, and it sets
 * actTick to 0. While actTick is 0 or more, both the goal and the update keep navigation stopped.
 * Burning patches live in a list ticked by the same update, and a single "main" GeckoLib
 * controller picks death, walk or idle, with attack and special clips triggered from the combat
 * code.
 */
package com.belrozo.radcompanion.module.mobs.entity;

import com.belrozo.radcompanion.module.mobs.util.Warn;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared brain for themed mobs.
 *
 * <p>Subclasses supply a movement {@link #range()} band and one <em>special</em> move
 * ({@link #begin}, {@link #acting}, {@link #land}). This class owns:
 *
 * <ul>
 *   <li>the melee/kite brain via {@link CombatGoal};</li>
 *   <li>the special state machine with its start/per-tick/landing callbacks;</li>
 *   <li>the death loop — the death animation plays for 24 ticks before the mob is removed;</li>
 *   <li>GeckoLib wiring: {@code idle} / {@code walk} loops, triggerable {@code attack} /
 *       {@code special} clips, and the held {@code death} clip.</li>
 * </ul>
 *
 * <p>Animation clip ids follow the convention {@code animation.<theme>.<clip>}.
 */
public abstract class ThemeMob extends RadMob {
    /**
     * One cache per instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    /**
     * All five clips are built once in the constructor from the theme. Idle and walk loop, attack
     * and special play once when triggered, and death plays and then holds its last frame.
     */
    private final RawAnimation idle;
    private final RawAnimation walk;
    private final RawAnimation attack;
    private final RawAnimation special;
    private final RawAnimation death;

    /** Special state machine: {@code -1} idle, else elapsed ticks since {@link #begin}. */
    protected int actTick = -1;
    /** Ticks until the next special may start. */
    protected int actCd;

    // --- shot-shaped state for subclasses that aim their special --------------------------
    /** Origin of an aimed special. */
    protected Vec3 aimFrom;
    /** Aim point of an aimed special. */
    protected Vec3 aimTo;
    /** The target locked when the special started. */
    protected LivingEntity aimed;

    /**
     * Construct the mob and resolve the animation clip namespace once:
     * {@code animation.<theme>.{idle,walk,attack,special,death}}.
     *
     * @param theme lowercase theme key
     */
    protected ThemeMob(EntityType<? extends Monster> type, Level level, String theme) {
        super(type, level);
        // The trailing dot is part of the prefix, so a theme of "frost" yields ids such as
        // "animation.frost.walk".
        final String base = "animation." + theme + ".";
        this.idle = RawAnimation.begin().thenLoop(base + "idle");
        this.walk = RawAnimation.begin().thenLoop(base + "walk");
        this.attack = RawAnimation.begin().thenPlay(base + "attack");
        this.special = RawAnimation.begin().thenPlay(base + "special");
        this.death = RawAnimation.begin().thenPlayAndHold(base + "death");
        // Experience reward.
        this.f_21364_ = 7;
        // Randomised first special: no mob opens the instant it spawns.
        this.actCd = 40 + this.f_19796_.m_188503_(40);
    }

    // --- per-theme knobs ---------------------------------------------------------------------

    /**
     * Kite band {@code {minDist, maxDist}} for ranged mobs, or {@code null} for pure melee
     * (plain swing-and-chase). The brain honours the band <em>outside</em> specials too.
     *
     * @return the band, or {@code null}.
     */
    protected double[] range() {
        // A null band makes CombatGoal hand movement to its MeleeAttackGoal. A non-null band is
        // read as index 0 for the minimum and index 1 for the maximum, so it needs at least two
        // entries.
        return null;
    }

    /** Base cooldown in seconds after a special before the next may start. */
    protected int specialSeconds() {
        // Converted to ticks when a special ends. The default 6 gives 120 ticks plus a random 0 to
        // 19, and that total is passed to cd.
        return 6;
    }

    /** Whether the special should fire now. Default: target within 8 blocks. */
    protected boolean specialReady(final LivingEntity target, final double dist) {
        // dist is in blocks, measured by CombatGoal. It is only consulted once actCd has reached
        // zero and the target is in line of sight.
        return dist < 8.0;
    }

    // --- special timing grammar --------------------------------------------------------------

    /** Ticks into the special when {@link #land} fires. */
    protected int landTick() {
        // Compared with == against actTick after it has been incremented, so land fires at most
        // once per special. A value of 0 never matches, and a value equal to specialLength still
        // fires because land is checked before the reset.
        return 16;
    }

    /** Total special duration in ticks. */
    protected int specialLength() {
        // With the default 24, acting runs on actTick 1 through 24 and the special clears on the
        // 24th update.
        return 24;
    }

    // --- special hooks -----------------------------------------------------------------------

    /** Opener of the special. {@code target} is in line of sight and passed {@link #specialReady}. */
    protected abstract void begin(ServerLevel level, LivingEntity target);

    /** Each tick of the special, for its whole length. */
    protected void acting(final ServerLevel level) {
    }

    /** Landing / detonation at {@link #landTick}. */
    protected abstract void land(ServerLevel level);

    /** Bonus on-hit effect for regular melee. Default: nothing. */
    protected void onMeleeHit(final ServerLevel level, final LivingEntity target) {
    }

    // --- movement grammar --------------------------------------------------------------------

    /**
     * Whether the brain may close distance at all. {@code false} for rooted mobs — they still swing
     * at point-blank targets, but never walk.
     */
    protected boolean canMove() {
        // When false, no stroll goal is registered and MeleeAttackGoal is never started.
        // CombatGoal then only uses swingAt, within 2.6 blocks.
        return true;
    }

    /** Whether the mob strolls around while idle. Default {@code true}. */
    protected boolean wanders() {
        // Read only while goals are registered in m_8099_, and it has no effect unless canMove is
        // also true.
        return true;
    }

    /** Switch this mob to a flying move control and disable gravity. */
    protected void makeFlier() {
        // Only the move control changes here. The matching FlyingPathNavigation comes from
        // flyingNavigation.
        this.f_21342_ = new net.minecraft.world.entity.ai.control.FlyingMoveControl(this, 12, true);
        this.m_20242_(true);
    }

    /** Flying navigation for subclasses that fly. */
    protected PathNavigation flyingNavigation(final Level level) {
        // Each call builds a new navigation and sets its three flags before returning it.
        final FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    /**
     * Cruise altitude — eases the mob towards {@code target} blocks above the ground below while
     * it has no path and no special is running.
     */
    protected void hover(final double target) {
        // Runs only when navigation reports m_26571_ and no special is active, so it never fights
        // a path or a planted special.
        if (m_21573_().m_26571_() && this.actTick < 0) {
            final var pos = m_20183_();
            // below counts consecutive blocks under the mob that pass m_60795_, stopping at 8.
            // Open air deeper than that reads as 8.
            int below = 0;
            while (below < 8 && m_9236_().m_8055_(pos.m_6625_(below + 1)).m_60795_()) below++;
            // The push is proportional to the gap and clamped to ±0.04 per call. With target 3 and
            // below 8 the error is -0.1, which clamps to a 0.04 sink. With below 2 the error is
            // 0.02, giving a gentle rise.
            final double err = (target - below) * 0.02;
            m_20256_(m_20184_().m_82520_(0, Math.max(-0.04, Math.min(0.04, err)), 0));
        }
    }

    // --- persistent ground effects -----------------------------------------------------------

    /** {@code {x, y, z, radius, expiryTick}} patches — not saved to NBT. */
    private final java.util.List<double[]> patches = new java.util.ArrayList<>();

    /** Melee swing cooldown in ticks for rooted mobs (0 = ready). */
    private int swingCd;

    /**
     * A lingering burning patch: particles, and fire plus damage to players inside,
     * for {@code burnSeconds}.
     */
    protected void burningPatch(final Vec3 at, final double radius, final int burnSeconds) {
        // Expiry is an absolute value of f_19797_. For example, burnSeconds 5 at tick 100 stores
        // 200, and the patch stays active through tick 200.
        patches.add(new double[]{at.f_82479_, at.f_82480_, at.f_82481_, radius, this.f_19797_ + burnSeconds * 20});
    }

    /** Tick every patch — expiry, particles, and damage to in-range players. */
    private void tickPatches(final ServerLevel level) {
        // Expired patches are dropped before the loop, so they never deal damage, and the list is
        // not modified while it is being iterated.
        this.patches.removeIf(p -> this.f_19797_ > p[4]);
        for (final double[] p : this.patches) {
            // Particles run every 4th tick and damage every 10th, both keyed to this mob's
            // counter, so all patches pulse together whenever they were created.
            if (this.f_19797_ % 4 == 0) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, p[0], p[1] + 0.1, p[2], 3,
                        p[3] * 0.5, 0.05, p[3] * 0.5, 0.01);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_, p[0], p[1] + 0.2, p[2], 1,
                        p[3] * 0.5, 0.05, p[3] * 0.5, 0.01);
            }
            if (this.f_19797_ % 10 == 0) {
                // Uses the same flat-radius, 2.5-block vertical test as playersNear.
                for (final var player : playersNear(level, new Vec3(p[0], p[1], p[2]), p[3])) {
                    // Every 10 ticks a player inside receives m_20254_(2) and 1.5 damage, which
                    // comes to 3 damage per second of standing in the patch.
                    player.m_20254_(2);
                    player.m_6469_(this.m_269291_().m_269387_(), 1.5f);
                }
            }
        }
    }

    // --- the shared melee/kite brain ---------------------------------------------------------

    @Override
    protected void m_8099_() {
        // CombatGoal holds the MOVE and LOOK flags at priority 2. While a live target exists it
        // outranks the stroll and look goals at 7 to 9.
        this.f_21345_.m_25352_(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        // Owns movement and looking while a target is alive, including during specials.
        this.f_21345_.m_25352_(2, new CombatGoal());
        // Stroll is registered only for mobs that both move and wander.
        if (canMove() && wanders()) {
            this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        }
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // Revenge targeting at priority 1 runs ahead of nearest-player targeting at 2, and
        // attackers whose classes appear in ignoreHurtBy are passed to it.
        this.f_21346_.m_25352_(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this, ignoreHurtBy())
                .m_26044_(new Class[0]));
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Owner of all combat activity: holds still while a special runs, starts a special when ready,
     * otherwise swings point-blank (rooted), plain melee (no band), or kites within the range band.
     */
    private final class CombatGoal extends Goal {
        /**
         * A delegate used only for movable mobs with no band. It is started only in that case, but
         * it is always stopped when CombatGoal stops.
         */
        private final MeleeAttackGoal melee = new MeleeAttackGoal(ThemeMob.this, 1.05, false);
        /**
         * Starts at 0, so the first kite tick drops it below 1 and paths immediately.
         */
        private int repath;

        CombatGoal() {
            // Claiming LOOK as well as MOVE keeps the look goals from overriding target tracking
            // during specials.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            final LivingEntity target = ThemeMob.this.m_5448_();
            // Both a non-null target and m_6084_ are required for the goal to start.
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            // Mirrors the condition under which melee is ticked, so the delegate is only started
            // when it will be driven.
            if (ThemeMob.this.range() == null && ThemeMob.this.canMove()) melee.m_8056_();
        }

        @Override
        public void m_8041_() {
            melee.m_8041_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            final LivingEntity target = ThemeMob.this.m_5448_();
            if (target == null) return;
            // The look control tracks the target on every tick, specials included, so aimed moves
            // keep facing it.
            ThemeMob.this.m_21563_().m_24960_(target, 30f, 30f);
            if (ThemeMob.this.actTick >= 0) {
                // A special owns the body — hold still and track.
                ThemeMob.this.m_21573_().m_26573_();
                return;
            }
            // dist is the square root of m_20280_, so specialReady, the 2.6 swing reach and the
            // band all compare in blocks.
            final double dist = Math.sqrt(ThemeMob.this.m_20280_(target));
            // Checks run in order: cooldown, line of sight, subclass readiness, then a server
            // level, which also binds level for begin.
            if (ThemeMob.this.actCd <= 0 && ThemeMob.this.m_142582_(target)
                    && ThemeMob.this.specialReady(target, dist)
                    && ThemeMob.this.m_9236_() instanceof ServerLevel level) {
                // Special ready with a clear line of sight — start it.
                ThemeMob.this.actTick = 0;
                // The target is locked here, so subclass hooks can keep using it even if the live
                // target changes mid-special.
                ThemeMob.this.aimed = target;
                ThemeMob.this.triggerAnim("main", "special");
                // actTick is already 0, so the next m_8024_ increments it to 1 before the first
                // acting call.
                ThemeMob.this.begin(level, target);
                return;
            }
            // Rooted mobs still try specials first. Their swings are spaced by swingCd, so with
            // its 20-tick stamp there is at most one swing per second.
            if (!ThemeMob.this.canMove()) {
                // Rooted: never walk — swing at point-blank targets.
                if (dist < 2.6 && ThemeMob.this.getAttackCooldown() <= 0) {
                    ThemeMob.this.swingAt(target);
                }
                return;
            }
            final double[] band = ThemeMob.this.range();
            if (band == null) {
                // The plain melee goal is ticked every tick, so it handles chasing and its own
                // attack timing.
                melee.m_8037_();
                return;
            }
            // Kite band: close to maxDist, back off inside minDist — repathed every 10 ticks so the
            // path isn't re-solved every tick.
            if (--repath > 0) return;
            repath = 10;
            // Losing sight makes the mob close in even when it is inside the band, so it never
            // kites without line of sight.
            if (dist > band[1] || !ThemeMob.this.m_142582_(target)) {
                ThemeMob.this.m_21573_().m_5624_(target, 1.0);
            } else if (dist < band[0]) {
                // A random position is picked relative to the target's position with ranges 8 and
                // 4. If none is found it stays put and retries after 10 ticks.
                final Vec3 pull = DefaultRandomPos.m_148407_(ThemeMob.this, 8, 4, target.m_20182_());
                if (pull != null) ThemeMob.this.m_21573_().m_26519_(pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.2);
            } else {
                // Inside the band with sight, the mob stops and holds position.
                ThemeMob.this.m_21573_().m_26573_();
            }
        }
    }

    /**
     * Backed only by swingCd, so it governs rooted swings and not MeleeAttackGoal's timing.
     */
    private int getAttackCooldown() {
        return this.swingCd;
    }

    /** Rooted swing: stamp the cooldown and deal the melee hit. */
    private void swingAt(final LivingEntity target) {
        // The cooldown is stamped before the hit, so a miss still costs the full 20 ticks.
        this.swingCd = 20;
        this.m_7327_(target);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Both timers count down by one per update and stop at zero.
        if (this.actCd > 0) this.actCd--;
        if (this.swingCd > 0) this.swingCd--;
        // Patches are only added through burningPatch, and the cast assumes this update runs on a
        // ServerLevel.
        if (!this.patches.isEmpty()) tickPatches((ServerLevel) this.m_9236_());
        // Everything below runs only while a special is active.
        if (this.actTick < 0) return;
        // mid-special: stand planted
        final ServerLevel level = (ServerLevel) this.m_9236_();
        this.m_21573_().m_26573_();
        // Incrementing before acting means hooks see 1-based ticks. With the defaults, land fires
        // on tick 16 of 24.
        this.actTick++;
        acting(level);
        if (this.actTick == landTick()) land(level);
        if (this.actTick >= specialLength()) {
            this.actTick = -1;
            // With the default 6 seconds, the next special is at least 120 ticks away and at most
            // 139, before cd is applied.
            this.actCd = cd(20 * specialSeconds() + this.f_19796_.m_188503_(20));
        }
    }

    // --- combat basics -----------------------------------------------------------------------

    /** Plays the {@code attack} clip, then runs the on-hit hook if the melee hit landed. */
    @Override
    public boolean m_7327_(final Entity target) {
        // The attack clip is triggered before the hit resolves, so it plays even on a miss.
        this.triggerAnim("main", "attack");
        final boolean hit = super.m_7327_(target);
        // Both MeleeAttackGoal and swingAt reach this override, so onMeleeHit runs for every
        // successful server-side hit on a living target.
        if (hit && target instanceof LivingEntity living && this.m_9236_() instanceof ServerLevel level) {
            onMeleeHit(level, living);
        }
        return hit;
    }

    /** Current attack damage attribute value. */
    protected float attack() {
        // The attribute value narrowed to float, matching the float damage parameter of blast.
        return (float) this.m_21133_(Attributes.f_22281_);
    }

    // --- special helpers ---------------------------------------------------------------------

    /** Targetable players within a flat radius of {@code at} (and 2.5 blocks vertically). */
    protected java.util.List<net.minecraft.server.level.ServerPlayer> playersNear(final ServerLevel level,
            final Vec3 at, final double radius) {
        // The box extends radius horizontally and 2.5 blocks up and down around at, and Math.hypot
        // trims it to a circle. With radius 3, a player offset 2.5 on both x and z is 3.54 away
        // and is excluded.
        return level.m_6443_(net.minecraft.server.level.ServerPlayer.class, new AABB(at, at).m_82377_(radius, 2.5, radius),
                p -> com.belrozo.radcompanion.module.mobs.util.MobUtil.isPlayerTarget(p)
                        && Math.hypot(p.m_20185_() - at.f_82479_, p.m_20189_() - at.f_82481_) <= radius);
    }

    /** Shared detonation: particles and sound, then falloff damage and knockback to nearby players. */
    protected void blast(final ServerLevel level, final Vec3 at, final double radius, final float damage) {
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 2,
                0.4, 0.2, 0.4, 0.0);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123777_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10,
                radius * 0.5, 0.3, radius * 0.5, 0.01);
        level.m_5594_(null, net.minecraft.core.BlockPos.m_274446_(at), net.minecraft.sounds.SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.2f);
        for (final var player : playersNear(level, at, radius)) {
            // full damage at the center, half at the rim
            final double falloff = 1.0 - 0.5 * Math.min(1.0, player.m_20182_().m_82554_(at) / radius);
            // Falloff uses the full 3D distance while selection is flat, so vertical offset also
            // lowers damage. With radius 4 and damage 10, a player 2 blocks away takes 7.5, and
            // one at or beyond the rim takes 5.
            player.m_6469_(this.m_269291_().m_269036_(this, this), (float) (damage * falloff));
            // The shove direction ignores height, so the knockback is purely outward.
            Vec3 shove = player.m_20182_().m_82546_(at).m_82542_(1.0, 0.0, 1.0);
            // A player almost exactly at the centre gets a zero horizontal shove instead of a
            // normalised near-zero vector, and keeps only the 0.35 lift.
            shove = shove.m_82556_() < 0.01 ? Vec3.f_82478_ : shove.m_82541_();
            player.m_5997_(shove.f_82479_ * 0.6, 0.35, shove.f_82481_ * 0.6);
            player.f_19864_ = true;
        }
    }

    /** Shared telegraph: a warning circle shown for {@code circleTicks} at a landing/impact point. */
    protected void warnCircle(final ServerLevel level, final Vec3 at, final double radius, final int circleTicks) {
        // Thin wrapper so subclasses pass a Vec3 instead of coordinates.
        Warn.circle(level, at.f_82479_, at.f_82480_, at.f_82481_, radius, circleTicks);
    }

    /** Entity classes whose attacks do not trigger revenge targeting. Default: none. */
    protected Class<?>[] ignoreHurtBy() {
        // A fresh empty array on each call, read once when the revenge goal is built.
        return new Class[0];
    }

    // --- death -------------------------------------------------------------------------------

    @Override
    protected void m_6153_() {
        // Hold the death clip for 24 ticks, then remove the mob.
        this.f_20919_++;
        // f_20919_ climbs on every call, and removal happens once it reaches 24. The m_5776_ and
        // m_213877_ guards mean removal runs only once.
        if (this.f_20919_ >= 24 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            // Entity event 60 is broadcast before removal, while the mob is still present.
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent m_7975_(final DamageSource source) {
        return SoundEvents.f_12608_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12603_;
    }

    // --- GeckoLib wiring (cache field + controller + state switch) ---------------------------

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // The controller name "main" and the trigger names "attack" and "special" must match the
        // triggerAnim calls in CombatGoal and m_7327_. The 3 is the controller's transition
        // length.
        controllers.add(new AnimationController<>(this, "main", 3, this::state)
                .triggerableAnim("attack", this.attack)
                .triggerableAnim("special", this.special));
    }

    /** The death clip is held, so a dying mob freezes on its final pose. */
    private PlayState state(final AnimationState<ThemeMob> s) {
        // Death is checked first, so a dying mob never falls back to the walk or idle loop.
        if (this.m_21224_()) return s.setAndContinue(this.death);
        return s.setAndContinue(s.isMoving() ? this.walk : this.idle);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the same per-instance cache built at field initialisation.
        return this.cache;
    }
}
