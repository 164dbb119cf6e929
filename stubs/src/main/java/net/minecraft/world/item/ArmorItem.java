// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ArmorItem, written for RAD Companion from its calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    protected final ArmorMaterial material;
    protected final Type f_265916_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.f_265916_ = type;
    }

    /** Stand-in accessors. */
    public ArmorMaterial material() {
        return material;
    }

    /** Right-click: the piece is put on, and what was worn in its slot goes to the hand. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        EquipmentSlot slot = f_265916_.m_266308_();
        ItemStack worn = player.m_6844_(slot);
        player.setItemSlot(slot, player.m_21120_(hand).copy());
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, worn.copy());
    }

    /** The piece's armor type. */
    public Type m_266204_() {
        return f_265916_;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
