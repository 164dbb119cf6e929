// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity, written for RAD Companion from its calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockEntityType<?> type;
    protected final BlockPos pos;
    protected BlockState state;
    @Nullable
    protected Level level;
    private CompoundTag data = new CompoundTag();
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** Loads the block entity's data from its tag (kept whole here). */
    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }

    /** Marks the block entity changed. */
    public void m_6596_() {
        changed = true;
    }

    /** Stand-in accessors. */
    public BlockPos pos() {
        return pos;
    }

    public BlockState state() {
        return state;
    }

    @Nullable
    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public CompoundTag data() {
        return data;
    }

    public boolean isChanged() {
        return changed;
    }
}
