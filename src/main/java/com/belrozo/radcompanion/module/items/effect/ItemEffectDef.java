/*
 * Holds one parsed item effect and decides whether a held stack qualifies for it. BonkHandler uses
 * matches to pick a definition and renderCopy to build the item the packet shows.
 */
package com.belrozo.radcompanion.module.items.effect;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One BONK definition from {@code data/<ns>/rad_item_effects/*.json}. {@code id} is the
 * file id.
 *
 * @param effect      {@code bonk}
 * @param stunChance  chance that a hit stuns instead of taps
 * @param stunTicks   how long the knockout lasts
 * @param cooldownTicks minimum game time between BONKs of the same target
 * @param text        translation key shown above the bonked head
 */
public record ItemEffectDef(String id, Item item, @Nullable CompoundTag nbt, String effect,
                            float stunChance, int stunTicks, int cooldownTicks, String text) {

    public boolean matches(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() != item) {
            return false;
        }
        // A null nbt matches any stack of the item. Otherwise the stack's tag must contain the
        // definition's tags; extra tags on the stack are allowed, and lists are compared
        // partially.
        return nbt == null || NbtUtils.m_129235_(nbt, stack.m_41783_(), true);
    }

    /**
     * A stack of the held item carrying only its CustomModelData: enchantments and the like
     * must not leak into the above-the-head display, but the model variant must.
     */
    public static ItemStack renderCopy(ItemStack held) {
        // A fresh stack of the same item; only CustomModelData is copied onto it below.
        ItemStack copy = new ItemStack(held.m_41720_());
        CompoundTag tag = held.m_41783_();
        if (tag != null && tag.m_128441_("CustomModelData")) {
            copy.m_41784_().m_128405_("CustomModelData", tag.m_128451_("CustomModelData"));
        }
        return copy;
    }
}
