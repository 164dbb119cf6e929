/*
 * Defines a stationary, persistent GeckoLib mob that only turns to watch players. On the server,
 * the per-tick method eases his body, head and pitch toward the nearest player within
 * NOTICE_RANGE, and after a long time alone he drifts back to a remembered home yaw. On the client
 * the same method runs clientPresence instead. That method eases the book-open value, times page
 * turns and spawns particles. The client fields reading and flipTick drive the two animation
 * controllers, and bookOpenO/bookOpen feed bookOpen(partialTick) for rendering. Interaction hands
 * off to CaretakerDialogue on the server, and the plot owner and home yaw are kept in the save
 * tag.
 */
package com.belrozo.radcompanion.module.sanctum.entity;

import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.dialogue.CaretakerDialogue;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Caretaker: a stationary keeper who reads his book, turns to face the
 * nearest player and opens a dialogue when interacted with.  Server logic
 * only handles facing; the book, motes and page sounds are client-side.
 *
 * <p>He never wanders, never despawns and ignores all damage that does not
 * carry the bypass tag checked in {@link #m_6469_}.
 */
public class CaretakerEntity extends PathfinderMob implements GeoEntity {

    /** Owner of the plot he watches over, if any. */
    @Nullable
    private UUID plotOwner;

    /**
     * Used by both the server facing code and the client book code, so the book closes at the same
     * distance at which he starts turning toward a player.
     */
    public static final float NOTICE_RANGE = 8.0F;

    // Length of a page-turn, in ticks.
    private static final int FLIP_TICKS = 14;

    /**
     * Body yaw captured on the first server tick, or restored from the HomeYaw tag, that he turns
     * back to when alone; homeSet stops later ticks from overwriting it and decides whether
     * HomeYaw is saved.
     */
    private float homeYaw;
    private boolean homeSet;
    /** Server: consecutive ticks with no player noticed, for the return drift. */
    private int aloneTicks;
    /**
     * Written only by clientPresence (true when no player is near); on the server it stays at this
     * default, and on the client it lets the main controller pick READ before the first tick.
     */
    private boolean reading = true;

    /** Client-only book-open progress: 1 = reading, 0 = closed. */
    private float bookOpen = 1f;
    /**
     * Previous tick's bookOpen, kept so bookOpen(partialTick) can interpolate between ticks.
     */
    private float bookOpenO = 1f;
    /** Client-only page-turn cadence. */
    private int flipTick = -1;
    /**
     * flipTick is -1 while no page turn runs and counts from 0 during one; nextFlip counts down
     * fully-open ticks until the next turn, starting at 60.
     */
    private int nextFlip = 60;

    /**
     * READ and CLOSED loop and are chosen by the main controller from reading; PAGE_TURN plays
     * once and is driven by the page controller while flipTick >= 0.
     */
    private static final RawAnimation READ =
            RawAnimation.begin().thenLoop("animation.caretaker.read");
    private static final RawAnimation CLOSED =
            RawAnimation.begin().thenLoop("animation.caretaker.closed");
    private static final RawAnimation PAGE_TURN =
            RawAnimation.begin().thenPlay("animation.caretaker.page_turn");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Marks him persistent and invulnerable as soon as he is built; the invulnerable flag is set
     * again after every load.
     */
    public CaretakerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21530_();
        m_20331_(true);
    }

    /** Zero movement speed keeps him where he is placed. */
    public static AttributeSupplier.Builder createAttributes() {
        // Health 20, movement speed 0, knockback resistance 1.0 and follow range 12.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 12.0);
    }

    @Override
    protected void m_8099_() {
        // Deliberately empty: he only watches.
    }

    /**
     * Null when unowned; setPlotOwner accepts null to clear it, and the value survives saves
     * through the PlotOwner UUID entry.
     */
    @Nullable
    public UUID plotOwner() {
        return plotOwner;
    }

    public void setPlotOwner(@Nullable UUID owner) {
        this.plotOwner = owner;
    }

    // ── Interaction ───────────────────────────────────────────────────────

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand calls pass, so one click opens the dialogue at most once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The dialogue opens only on the server and only for server players; the client just
        // reports the result below.
        if (!m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
            try {
                CaretakerDialogue.open(serverPlayer, this);
            } catch (RuntimeException e) {
                // A failing dialogue must not eat the interaction.
                SanctumLog.error("Caretaker dialogue failed", e);
            }
        }
        // Reports success on both sides even when the dialogue threw, so the click is consumed
        // either way.
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }

    // ── Invulnerability ───────────────────────────────────────────────────

    /** Only damage carrying the bypass tag passes; everything else bounces. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only sources in the bypass tag reach normal damage handling; every other source returns
        // false and leaves health untouched.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Uses the same tag test as m_6469_, so both checks agree on which sources count.
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Together with the empty m_7324_ and m_5997_ overrides, he is neither pushed by others nor
     * pushes them.
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Stone does not bump.
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // Immovable.
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    /**
     * Returning false here and true from m_21532_ matches the persistence flag set in the
     * constructor, so distance never removes him.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_21532_() {
        return true;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    // ── Ticking ───────────────────────────────────────────────────────────

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The superclass step runs on both sides first; the client then returns, so everything
        // below is server-only.
        if (m_9236_().m_5776_()) {
            clientPresence();
            return;
        }
        if (!homeSet) {
            homeYaw = m_146908_();
            homeSet = true;
        }
        if (f_19797_ % CaretakerDialogue.MURMUR_INTERVAL == 0) CaretakerDialogue.murmur(this);
        // Null when no matching player is within NOTICE_RANGE of his position, which sends control
        // to the alone branch.
        Player nearest = m_9236_().m_5788_(m_20185_(), m_20186_(), m_20189_(),
                NOTICE_RANGE, EntitySelector.f_20408_);
        if (nearest != null) {
            aloneTicks = 0;
            double dx = nearest.m_20185_() - m_20185_();
            double dz = nearest.m_20189_() - m_20189_();
            double dy = nearest.m_20188_() - m_20188_();
            // atan2(dz, dx) is converted to degrees, and 90 is subtracted to get a yaw. For a
            // player due south (dx 0, dz 5), atan2 is 90° and the goal is 0; due east (dx 5, dz 0)
            // gives 0° and a goal of -90.
            float goal = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
            // A player above him gives a negative pitch: dy 3 over a horizontal 3 is 45°, so pitch
            // is -45, which the clamp below cuts to -40.
            float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz))
                    * 57.2957763671875);
            // He may turn his head freely but only lean his body so far.
            float body = Mth.m_14148_(f_20883_, goal, 4.0F);
            // The body turns at most 4° per tick toward the goal, and the yaw and the
            // body-rotation field are set together so they stay equal.
            m_146922_(body);
            this.f_20883_ = body;
            // The head aims at the body yaw plus the wrapped offset, clamped to ±70°, and
            // approaches it at 12° per tick. For example, with body 0 and goal 100, the offset
            // clamps to 70, so the head looks 70° round while the body catches up.
            float headGoal = body + Mth.m_14036_(Mth.m_14177_(goal - body), -70.0F, 70.0F);
            m_5616_(Mth.m_14148_(m_6080_(), headGoal, 12.0F));
            m_146926_(Mth.m_14121_(m_146909_(), Mth.m_14036_(pitch, -40.0F, 40.0F), 6.0F));
        } else {
            // The counter resets whenever any player is noticed; meanwhile pitch levels out at 4°
            // per tick.
            aloneTicks++;
            m_146926_(Mth.m_14121_(m_146909_(), 0.0F, 4.0F));
            // The return starts on the 101st consecutive tick with nobody in range.
            if (aloneTicks > 100) {
                // After a while alone he turns back toward his home bearing.
                float body = Mth.m_14148_(f_20883_, homeYaw, 3.0F);
                m_146922_(body);
                this.f_20883_ = body;
                m_5616_(Mth.m_14148_(m_6080_(), body, 6.0F));
            }
        }
    }

    /** Client-only: book presence, page turns and ambient particles. */
    private void clientPresence() {
        Player near = m_9236_().m_5788_(m_20185_(), m_20186_(), m_20189_(),
                NOTICE_RANGE, EntitySelector.f_20408_);
        bookOpenO = bookOpen;
        reading = near == null;
        // Openness moves 0.1 per tick toward 1 (reading) or 0 (player near), so a full open or
        // close takes 10 ticks.
        bookOpen = Mth.m_14121_(bookOpen, reading ? 1f : 0f, 0.1f);

        // Page-turn cadence: a flip fires only while he sits with the book open.
        if (flipTick >= 0) {
            flipTick++;
            // A running turn ends once flipTick passes FLIP_TICKS, after values 0 to 14, or as
            // soon as the book starts closing below 0.9.
            if (flipTick > FLIP_TICKS || bookOpen < 0.9f) {
                flipTick = -1;
            }
        } else if (bookOpen >= 0.99f && --nextFlip <= 0) {
            flipTick = 0;
            // The next wait is 60 to 139 open ticks.
            nextFlip = 60 + f_19796_.m_188503_(80);
            // Paper rustles at his book while he reads.
            m_9236_().m_7785_(m_20185_(), m_20186_() + 1.2, m_20189_(), SoundEvents.f_11713_,
                    SoundSource.NEUTRAL, 0.35f, 0.9f + f_19796_.m_188501_() * 0.2f, false);
        }

        // Motes drifting around him.
        if (f_19796_.m_188503_(3) == 0) {
            // On about one tick in three: a random angle on a 0.9-block circle, with the velocity
            // pointing inward at 0.4 and upward at 0.3.
            double a = f_19796_.m_188500_() * Math.PI * 2;
            m_9236_().m_7106_(ParticleTypes.f_123809_,
                    m_20185_() + Math.cos(a) * 0.9, m_20186_() + 0.4 + f_19796_.m_188500_() * 1.4,
                    m_20189_() + Math.sin(a) * 0.9,
                    -Math.cos(a) * 0.4, 0.3, -Math.sin(a) * 0.4);
        }
        // An occasional particle rising beside the book.
        double yawRad = Math.toRadians(f_20883_);
        // Offsets a point from his body yaw; at yaw 0, bx is x - 0.2 and bz is z + 0.3.
        double bx = m_20185_() - Math.cos(yawRad) * 0.2 - Math.sin(yawRad) * 0.3;
        double bz = m_20189_() - Math.sin(yawRad) * 0.2 + Math.cos(yawRad) * 0.3;
        if (f_19796_.m_188503_(25) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123746_, bx, m_20186_() + 0.95, bz,
                    0.0, 0.02, 0.0);
        }
        // Faint motes floating around him.
        if (f_19796_.m_188503_(12) == 0) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            // Radius 0.7 to 1.2 blocks on one tick in twelve, drifting slowly upward.
            double r = 0.7 + f_19796_.m_188500_() * 0.5;
            m_9236_().m_7106_(ParticleTypes.f_123745_,
                    m_20185_() + Math.cos(a) * r, m_20186_() + 0.3 + f_19796_.m_188500_() * 1.6,
                    m_20189_() + Math.sin(a) * r, 0.0, 0.008, 0.0);
        }
        // Every 40 ticks, a slowly rotating ring of eight motes at his feet.
        if (f_19797_ % 40 == 0) {
            for (int i = 0; i < 8; i++) {
                // Eight points 45° apart, with the whole ring turned by tick count × 0.01 radians
                // so each burst sits rotated from the last; at tick 40 the first point is at 0.4
                // rad.
                double ring = i * Math.PI / 4 + f_19797_ * 0.01;
                m_9236_().m_7106_(ParticleTypes.f_235898_,
                        m_20185_() + Math.cos(ring) * 1.1, m_20186_() + 0.15,
                        m_20189_() + Math.sin(ring) * 1.1, 0.0, 0.03, 0.0);
            }
        }
    }

    // ── Animation ─────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 10 ticks between the read and closed loops, following the client reading
        // flag.
        controllers.add(new AnimationController<>(this, "main", 10,
                state -> state.setAndContinue(reading ? READ : CLOSED)));
        // With no blend, PAGE_TURN plays while flipTick >= 0; otherwise the controller resets and
        // stops, so the next turn starts from its first frame.
        controllers.add(new AnimationController<>(this, "page", 0, state -> {
            if (flipTick >= 0) {
                return state.setAndContinue(PAGE_TURN);
            }
            state.getController().forceAnimationReset();
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Client-render read of his book's openness, interpolated across the
     *  partial tick and eased with a smoothstep curve. */
    public float bookOpen(float partialTick) {
        // Interpolates between the previous and current tick, then applies smoothstep 3t²-2t³: t
        // 0.5 stays 0.5, and t 0.25 becomes 0.15625.
        float t = Mth.m_14179_(partialTick, bookOpenO, bookOpen);
        return t * t * (3.0F - 2.0F * t);
    }

    // ── Sound ─────────────────────────────────────────────────────────────

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SanctumSounds.CARETAKER_VOICE.get();
    }

    @Override
    public int m_8100_() {
        // Ambient sound interval of 600 ticks, paired with the fixed volume 0.6 and pitch 0.8
        // below.
        return 600;
    }

    @Override
    protected float m_6121_() {
        return 0.6F;
    }

    @Override
    public float m_6100_() {
        return 0.8F;
    }

    // ── Persistence ───────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Each key is written only when known, so an unowned Caretaker, or one that has never
        // ticked on the server, saves neither key.
        if (plotOwner != null) {
            tag.m_128362_("PlotOwner", plotOwner);
        }
        if (homeSet) {
            tag.m_128350_("HomeYaw", homeYaw);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The owner is always replaced, becoming null when the tag has no UUID; a missing HomeYaw
        // leaves homeSet false, so the next server tick takes the current yaw.
        this.plotOwner = tag.m_128403_("PlotOwner") ? tag.m_128342_("PlotOwner") : null;
        if (tag.m_128441_("HomeYaw")) {
            homeYaw = tag.m_128457_("HomeYaw");
            homeSet = true;
        }
        // Reapplied after the superclass reads the tag, so a loaded flag cannot switch
        // invulnerability off.
        m_20331_(true);
    }
}
