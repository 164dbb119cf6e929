// Stand-in for Forge 1.20.1's net.minecraftforge.client.extensions.common.IClientItemExtensions, written for RAD Companion from its calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side hooks an item hands over through Item.initializeClient. */
public interface IClientItemExtensions {
    /** The model an armour piece is drawn with; by default the game's own. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                   EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }
}
