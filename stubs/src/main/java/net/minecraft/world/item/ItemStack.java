// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack, written for RAD Companion from its calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** An item, a count and an optional NBT tag. Empty when the item is air/none or the count is not positive. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.item();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** Stand-in: sets the count (setCount). */
    public void setCount(int count) {
        if (this == f_41583_) return;
        this.count = count;
    }

    /** Removes up to {@code amount} items. */
    public void m_41774_(int amount) {
        setCount(count - amount);
    }

    /** Adds {@code amount} items. */
    public void grow(int amount) {
        setCount(count + amount);
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        if (this == f_41583_) return;
        this.tag = tag;
    }

    /** The name shown for the stack: its custom name when set, else the item's translation key. */
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        }
        return Component.m_237115_(m_41720_().descriptionId());
    }

    /** Writes id, Count and tag into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** Stand-in: a separate stack with the same item, count and a copy of the tag. */
    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack out = new ItemStack(item, count);
        if (tag != null) out.tag = tag.m_6426_();
        return out;
    }

    /** Stand-in: the most items one stack of this item holds. */
    public int maxStackSize() {
        return m_41720_().maxStackSize();
    }

    /** Whether the stack's item is in the tag (through the tag table). */
    public boolean m_204117_(TagKey<Item> tag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        return id != null && tag.contains(id);
    }

    /** Whether the stack holds this item. */
    public boolean is(Item item) {
        return m_41720_() == item;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
