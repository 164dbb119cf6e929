// Stand-in for Better Combat's net.bettercombat.logic.WeaponRegistry, written for RAD Companion from its
// reflective lookup (getAttributes(ItemStack)).
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The weapon attributes by item id, as loaded from data (net.bettercombat.BetterCombat); none for other items. */
public final class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> ATTRIBUTES = new HashMap<>();

    private WeaponRegistry() {
    }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        return ATTRIBUTES.get(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /** Stand-in helpers for the data load. */
    public static void clear() {
        ATTRIBUTES.clear();
    }

    public static void put(ResourceLocation item, int attacks) {
        WeaponAttributes.Attack[] list = new WeaponAttributes.Attack[attacks];
        java.util.Arrays.fill(list, new WeaponAttributes.Attack());
        ATTRIBUTES.put(item, new WeaponAttributes(list));
    }
}
