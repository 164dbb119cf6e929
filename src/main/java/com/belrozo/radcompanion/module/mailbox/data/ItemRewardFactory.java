/*
 * Turns reward and icon data into item stacks. createRewardStack resolves an item reward's target
 * through the Forge item registry, and resolveIcon does the same for an entry's icon, falling back
 * to a given item. Both reject an id that EntryRegistry.parseId returns null for, or that resolves
 * to null or Items.f_41852_.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import com.belrozo.radcompanion.RadCompanion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds the {@link ItemStack} a claimed {@code type="item"} reward hands out.
 */
public final class ItemRewardFactory {

    private ItemRewardFactory() {
    }

    /** Materialises a reward's item stack, honouring its count and optional NBT. Empty on failure. */
    public static ItemStack createRewardStack(MailReward reward) {
        ResourceLocation itemId = EntryRegistry.parseId(reward.target());
        if (itemId == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        // A zero or negative amount still yields one item. For example, amount 0 gives a stack of
        // 1.
        ItemStack stack = new ItemStack(item, Math.max(1, reward.amount()));
        if (reward.nbt() != null && !reward.nbt().isBlank()) {
            try {
                CompoundTag tag = TagParser.m_129359_(reward.nbt());
                stack.m_41751_(tag);
            } catch (Exception e) {
                RadCompanion.LOGGER.warn("[RAD Mailbox] Invalid NBT on reward '{}': {}", reward.target(), e.getMessage());
            }
        }
        return stack;
    }

    /** Resolves the {@code icon} field of an entry to a stack for GUI render. */
    public static ItemStack resolveIcon(String itemId, Item fallback) {
        ResourceLocation id = EntryRegistry.parseId(itemId);
        if (id != null) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item != null && item != Items.f_41852_) return new ItemStack(item);
        }
        return new ItemStack(fallback);
    }
}
