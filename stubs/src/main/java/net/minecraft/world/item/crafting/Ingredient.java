// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Ingredient, written for RAD Companion from its calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Matches a stack whose item equals one of those listed. Unlike Minecraft, an ingredient with no
 * items matches nothing here, not even an empty stack.
 */
public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) {
        this.items = items;
    }

    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemLike item : items) list.add(new ItemStack(item));
        return new Ingredient(list);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack s : items) {
            if (s.m_41720_() == stack.m_41720_()) return true;
        }
        return false;
    }
}
