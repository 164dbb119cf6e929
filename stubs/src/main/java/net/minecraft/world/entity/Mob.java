// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Keeps a mob's goal selectors, controls, target and persistence flag like the game's class, but
 * with less behaviour.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected int f_21364_;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        if (level != null && !level.m_5776_()) this.m_8099_();
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return m_21552_();
    }

    /** Attributes every mob has: the living ones plus follow range. */
    public static AttributeSupplier.Builder m_21552_() {
        // Unlike the game, which also adds attack knockback here, only follow range is added.
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0);
    }

    /** Adds the mob's goals (called once, on the server side, when the mob is made). */
    protected void m_8099_() {
    }

    // --- AI ---------------------------------------------------------------------------------

    /** Server AI step: targets, then goals, then the mob's own step. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().m_5776_() || m_21224_() || noAi) return;
        // Both selectors tick fully each tick; the game alternates full and running-only ticks and
        // also ticks navigation and controls.
        f_21346_.tick();
        f_21345_.tick();
        m_8024_();
    }

    /** The mob's own step after its goals each server tick. */
    protected void m_8024_() {
    }

    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return f_21342_;
    }

    public GoalSelector goalSelector() {
        return f_21345_;
    }

    public GoalSelector targetSelector() {
        return f_21346_;
    }

    /** A melee hit: deals the attack-damage attribute as a mob attack. */
    public boolean m_7327_(Entity target) {
        // Only damage is dealt, 0 without the attribute; the game adds enchantment damage,
        // knockback and fire.
        float damage = m_21051_(Attributes.f_22281_) != null ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    // --- spawning and persistence -----------------------------------------------------------

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The game also adds a random follow-range bonus and picks handedness here.
        return data;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean m_21532_() {
        return persistenceRequired;
    }

    /** No leads are simulated: a mob is never leashed. */
    public boolean m_21523_() {
        return false;
    }

    /** A player's right-click: runs the mob's own interaction. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    // --- sounds -----------------------------------------------------------------------------

    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    public int m_8100_() {
        return 80;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("PersistenceRequired")) this.persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
