// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory, written for RAD Companion from its calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's inventory: 36 main slots (0-8 the hotbar), 4 armour slots and 1 off-hand slot. */
public class Inventory {
    public static final int MAIN_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(MAIN_SIZE, ItemStack.f_41583_));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public int m_6643_() {
        return MAIN_SIZE + 4 + 1;
    }

    /** Slot 0-35 main, 36-39 armour (feet to head), 40 off hand. */
    public ItemStack m_8020_(int slot) {
        if (slot < 0) return ItemStack.f_41583_;
        if (slot < MAIN_SIZE) return f_35974_.get(slot);
        if (slot < MAIN_SIZE + 4) return armor.get(slot - MAIN_SIZE);
        if (slot == SLOT_OFFHAND) return offhand.get(0);
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0) return;
        if (slot < MAIN_SIZE) f_35974_.set(slot, stack);
        else if (slot < MAIN_SIZE + 4) armor.set(slot - MAIN_SIZE, stack);
        else if (slot == SLOT_OFFHAND) offhand.set(0, stack);
    }

    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * Adds the stack to the main slots: first onto stacks of the same item and tag (up to the
     * stack size), then into the first empty slot. The stack given is emptied of what was taken;
     * true when all of it was taken.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack have = f_35974_.get(i);
            if (have.m_41619_() || !have.is(stack.m_41720_())
                    || !java.util.Objects.equals(have.m_41783_(), stack.m_41783_())) continue;
            int room = have.maxStackSize() - have.m_41613_();
            if (room <= 0) continue;
            int moved = Math.min(room, stack.m_41613_());
            have.grow(moved);
            stack.m_41774_(moved);
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }

    public void clearContent() {
        Collections.fill(f_35974_, ItemStack.f_41583_);
        Collections.fill(armor, ItemStack.f_41583_);
        Collections.fill(offhand, ItemStack.f_41583_);
    }
}
