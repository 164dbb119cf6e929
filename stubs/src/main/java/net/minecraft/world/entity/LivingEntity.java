// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    public int f_20919_;
    public float f_20883_;
    public float f_20885_;
    public boolean f_20911_;
    public int f_20913_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = AttributeSupplier.forType(type);
        if (supplier == null) supplier = defaultAttributes().m_22265_();
        for (Map.Entry<Attribute, Double> e : supplier.values().entrySet())
            attributes.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
        this.health = m_21233_();
        m_6210_();
    }

    /** The attributes an entity of a type without registered defaults gets. */
    protected AttributeSupplier.Builder defaultAttributes() {
        return createLivingAttributes();
    }

    /** Attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22286_);
    }

    // --- ticking ----------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (m_213877_()) return;
        tickEffects();
        // Swings always last 6 ticks here, whereas Minecraft shortens them with Haste and
        // lengthens them with Mining Fatigue.
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20911_ = false;
            f_20913_ = 0;
        }
        // A dead attacker is kept until the 100 ticks pass, whereas Minecraft forgets it as soon
        // as it dies.
        if (lastHurtByMob != null && f_19797_ - lastHurtByMobTime > 100) lastHurtByMob = null;
        m_8107_();
        if (m_21224_()) m_6153_();
    }

    private void tickEffects() {
        effects.values().removeIf(effect -> {
            if (effect.tick()) return false;
            effect.m_19544_().removeAttributeModifiers(this);
            return true;
        });
    }

    /** The per-tick living update (the AI step for mobs). */
    public void m_8107_() {
    }

    /** Runs each tick while dead: counts the death time and removes the entity after 20 ticks. */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    // --- health -----------------------------------------------------------------------------

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        // No Forge heal event is posted here, so nothing can cancel or change the amount as it can
        // in Forge.
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    // --- damage -----------------------------------------------------------------------------

    /** Plain hurt: lowers health by the amount, remembers a living attacker, dies at zero. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        if (amount <= 0.0F) return false;
        // Forge's living events: an attack can be cancelled, and the hurt amount changed or cancelled.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTime = f_19797_;
        }
        // No armour, enchantment or absorption reduction and no hurt cooldown are applied here,
        // unlike Minecraft.
        m_21153_(m_21223_() - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** Death: marks the entity dead (it is removed after its death ticks). */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        // Unlike Minecraft, death here drops no loot and credits no kill.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        this.dead = true;
        if (health > 0.0F) health = 0.0F;
    }

    public boolean isDeadFlag() {
        return dead;
    }

    /** Clears death: full health, no effects, no fire, no death time. */
    protected void reviveAtFullHealth() {
        this.dead = false;
        this.f_20919_ = 0;
        for (MobEffect effect : new ArrayList<>(effects.keySet())) removeEffect(effect);
        this.lastHurtByMob = null;
        this.m_7311_(0);
        this.health = m_21233_();
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTime = f_19797_;
    }

    // --- attributes -------------------------------------------------------------------------

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getDescriptionId());
        return inst.getValue();
    }

    public float m_6134_() {
        return 1.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(m_6134_());
    }

    // --- effects ----------------------------------------------------------------------------

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /** Adds the effect; a weaker or shorter one does not replace a stronger one. */
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Unlike Minecraft, there is no check for effects an entity cannot take, and a weaker
        // effect is dropped rather than kept hidden until the stronger one ends.
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && (old.isInfiniteDuration()
                        || !effect.isInfiniteDuration() && old.getDuration() >= effect.getDuration()))) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        effect.m_19544_().addAttributeModifiers(this, effect.getAmplifier());
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean removeEffect(MobEffect effect) {
        if (effects.remove(effect) == null) return false;
        effect.removeAttributeModifiers(this);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    // --- equipment --------------------------------------------------------------------------

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand) {
        this.f_20911_ = true;
        this.f_20913_ = 0;
    }

    // --- senses -----------------------------------------------------------------------------

    /** No block occlusion is simulated: any entity in the same level is in sight. */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == this.m_9236_();
    }

    public boolean m_6040_() {
        return false;
    }

    public boolean m_6162_() {
        return false;
    }

    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    public boolean m_5803_() {
        return false;
    }

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    // --- sounds -----------------------------------------------------------------------------

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    protected float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        // The pitch is fixed at 1 here, whereas Minecraft varies the voice pitch randomly.
        return 1.0F;
    }

    // --- loot -------------------------------------------------------------------------------

    protected ResourceLocation m_7582_() {
        ResourceLocation key = m_6095_().getKey();
        return key == null ? new ResourceLocation("minecraft", "empty")
                : new ResourceLocation(key.m_135827_(), "entities/" + key.m_135815_());
    }

    // --- saving -----------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only health and death time are saved, whereas Minecraft also saves active effects and
        // attributes.
        tag.m_128350_("Health", health);
        tag.m_128405_("DeathTime", f_20919_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
        if (tag.m_128441_("DeathTime")) this.f_20919_ = tag.m_128451_("DeathTime");
    }
}
