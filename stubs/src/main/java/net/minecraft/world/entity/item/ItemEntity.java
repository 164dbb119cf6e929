// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity, written for RAD Companion from its calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world; it counts its age in ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int m_32059_() {
        return age;
    }

    public void setThrower(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    @Nullable
    public UUID getThrower() {
        return thrower;
    }

    @Override
    public void tick() {
        super.tick();
        // Vanilla discards the item at age 6000 and never counts from -32768; here age just grows,
        // without despawning.
        age++;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
    }
}
