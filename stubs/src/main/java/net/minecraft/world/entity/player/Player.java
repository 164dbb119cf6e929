// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player, written for RAD Companion from its calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Better Combat's PlayerAttackProperties: the stand-in of that mod (net.bettercombat) adds it to players.
public abstract class Player extends LivingEntity implements net.bettercombat.logic.PlayerAttackProperties {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean creative;
    private boolean spectator;
    private int totalExperience;
    private int attackStrengthTicker = 100;
    private int comboCount;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        // Only these two attributes are given; vanilla players also get attack speed and luck.
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1);
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
    }

    @Override
    public int getComboCount() {
        return comboCount;
    }

    @Override
    public void setComboCount(int count) {
        this.comboCount = count;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    // --- game mode --------------------------------------------------------------------------

    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** A creative or spectating player takes no damage, unless the damage passes invulnerability. */
    @Override
    public boolean m_6673_(DamageSource source) {
        if ((creative || spectator) && !source.m_269533_(DamageTypeTags.f_268738_)) return true;
        return super.m_6673_(source);
    }

    /** A dead player stays in its level until it respawns. */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
    }

    /** Brings a dead player back: full health, no effects, no fire, death time cleared. */
    public void respawn() {
        reviveAtFullHealth();
    }

    // --- messages ---------------------------------------------------------------------------

    /** Strips the '§x' formatting pairs from a text. */
    public static String plain(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Shows a message: in the action bar (printed with that prefix) or in chat. */
    public void m_5661_(Component message, boolean actionBar) {
        String text = plain(message.getString());
        System.out.println(actionBar ? "[action bar] " + text : text);
    }

    /** A system message to the player: printed. */
    @Override
    public void m_213846_(Component message) {
        System.out.println(plain(message.getString()));
    }

    // --- items ------------------------------------------------------------------------------

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    /** Throws the stack into the world as an item entity at the player's feet. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // Vanilla spawns it just below eye level with a throw velocity and a 40-tick pickup delay;
        // here it sits at the feet with no delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        if (includeThrowerName) item.setThrower(m_20148_());
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    // --- experience -------------------------------------------------------------------------

    public void m_6756_(int points) {
        // Vanilla also moves the experience level and progress; here only the total changes,
        // floored at 0, so taking 50 from 30 leaves 0.
        this.totalExperience = Math.max(0, totalExperience + points);
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    // --- attack charge ----------------------------------------------------------------------

    /** How charged the next attack is: 0 right after an attack, 1 after 12.5 ticks. */
    public float m_36403_(float partialTick) {
        // Vanilla divides by 20 over the attack speed; the fixed 12.5 is that delay at speed 1.6,
        // so a speed of 0.8 needs 25 ticks in vanilla but 12.5 here.
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / 12.5F));
    }

    public void resetAttackStrengthTicker() {
        this.attackStrengthTicker = 0;
    }

    // --- saving -----------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these two values are saved; vanilla also writes the inventory, level, progress,
        // score and abilities.
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.totalExperience = tag.m_128451_("XpTotal");
        this.inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
