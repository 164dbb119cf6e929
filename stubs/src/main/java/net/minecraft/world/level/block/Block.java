// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block, written for RAD Companion from its calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    private final List<Property<?>> properties = new ArrayList<>();
    private final Map<Property<?>, Object> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    public Block() {
    }

    /** Stand-in: declares a property of this block with its default value (call from constructors). */
    protected <T> void addProperty(Property<T> property, T defaultValue) {
        properties.add(property);
        defaults.put(property, defaultValue);
        defaultState = null;
    }

    /** Stand-in: the property values a fresh state starts with. */
    public Map<Property<?>, Object> defaultValues() {
        return defaults;
    }

    public List<Property<?>> properties() {
        return properties;
    }

    public BlockState m_49966_() {
        if (defaultState == null) defaultState = new BlockState(this);
        return defaultState;
    }

    /** Stand-in: the block entity this block carries at a position, or null for none. */
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public Item item() {
        return Items.f_41852_;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "unregistered_block" : id.toString();
    }
}
