// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written for RAD Companion from its calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A box of block states with optional block-entity NBT, in the structure NBT layout (size,
 * palette, blocks). It loads from and saves to that layout, copies a box out of a level, and
 * places its blocks into a level (block by block, without rotation; entities are not kept).
 */
public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Entry> entries = new ArrayList<>();

    private record Entry(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public Vec3i m_163801_() {
        return size;
    }

    /** Reads size, palette and blocks from a structure tag. */
    public void m_246595_(HolderGetter<Block> blocks, CompoundTag tag) {
        entries.clear();
        ListTag sizeTag = tag.m_128437_("size", 3);
        size = sizeTag.size() >= 3
                ? new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2))
                : new Vec3i(0, 0, 0);
        // Only the single palette list is read; Minecraft also reads the palettes list and stored
        // entities.
        ListTag paletteTag = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.m_247651_(blocks, paletteTag.m_128728_(i)));
        }
        ListTag blockList = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.m_128728_(i);
            int index = entry.m_128451_("state");
            if (index < 0 || index >= palette.size()) continue;
            ListTag posTag = entry.m_128437_("pos", 3);
            if (posTag.size() < 3) continue;
            BlockPos pos = new BlockPos(posTag.m_128763_(0), posTag.m_128763_(1), posTag.m_128763_(2));
            CompoundTag nbt = entry.m_128425_("nbt", 10) ? entry.m_128469_("nbt") : null;
            entries.add(new Entry(pos, palette.get(index), nbt));
        }
    }

    /** Sets every stored block at origin + its offset; block-entity NBT is loaded with its real position. */
    public boolean m_230328_(ServerLevelAccessor accessor, BlockPos origin, BlockPos pivot,
                             StructurePlaceSettings settings, RandomSource random, int flags) {
        // Settings, pivot and random are ignored, so no rotation, mirror or processors apply,
        // unlike Minecraft; the accessor must also be a Level here.
        if (!(accessor instanceof Level level) || entries.isEmpty()) return false;
        for (Entry e : entries) {
            BlockPos at = new BlockPos(origin.m_123341_() + e.pos().m_123341_(),
                    origin.m_123342_() + e.pos().m_123342_(), origin.m_123343_() + e.pos().m_123343_());
            level.m_7731_(at, e.state(), flags);
            if (e.nbt() != null) {
                BlockEntity be = level.m_7702_(at);
                if (be != null) {
                    CompoundTag nbt = e.nbt().m_6426_();
                    nbt.m_128405_("x", at.m_123341_());
                    nbt.m_128405_("y", at.m_123342_());
                    nbt.m_128405_("z", at.m_123343_());
                    be.m_142466_(nbt);
                }
            }
        }
        return true;
    }

    /** Copies the box at origin of the given size out of the level, leaving out the ignored block. */
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block ignore) {
        // withEntities is ignored here; Minecraft captures the entities in the box when it is
        // true.
        this.size = size;
        entries.clear();
        // Entries stay in y, z, x order; Minecraft sorts full blocks, block-entity blocks and
        // others into separate groups.
        for (int y = 0; y < size.m_123342_(); y++) {
            for (int z = 0; z < size.m_123343_(); z++) {
                for (int x = 0; x < size.m_123341_(); x++) {
                    BlockPos at = new BlockPos(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                    BlockState state = level.m_8055_(at);
                    if (ignore != null && state.m_60734_() == ignore) continue;
                    BlockEntity be = level.m_7702_(at);
                    // Copies the tag last loaded, unlike Minecraft, which saves the block entity
                    // afresh with its id.
                    CompoundTag nbt = be == null ? null : be.data().m_6426_();
                    entries.add(new Entry(new BlockPos(x, y, z), state, nbt));
                }
            }
        }
    }

    /** Writes size, palette and blocks into the tag and returns it. */
    public CompoundTag m_74618_(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new HashMap<>();
        ListTag blockList = new ListTag();
        for (Entry e : entries) {
            Integer i = index.get(e.state());
            if (i == null) {
                i = palette.size();
                palette.add(e.state());
                index.put(e.state(), i);
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("state", i);
            entry.m_128365_("pos", ints(e.pos().m_123341_(), e.pos().m_123342_(), e.pos().m_123343_()));
            if (e.nbt() != null) entry.m_128365_("nbt", e.nbt().m_6426_());
            blockList.add(entry);
        }
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) paletteTag.add(stateTag(state));
        // No DataVersion is written, unlike Minecraft's save.
        tag.m_128365_("size", ints(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128365_("palette", paletteTag);
        tag.m_128365_("blocks", blockList);
        // Always empty here; Minecraft writes the template's stored entities.
        tag.m_128365_("entities", new ListTag());
        return tag;
    }

    private static CompoundTag stateTag(BlockState state) {
        CompoundTag out = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        out.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        if (!state.values().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Object> e : state.values().entrySet()) {
                props.m_128359_(e.getKey().name(), valueName(e.getKey(), e.getValue()));
            }
            out.m_128365_("Properties", props);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> String valueName(Property<T> property, Object value) {
        return property.nameOf((T) value);
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        CompoundTag holder = new CompoundTag();
        for (int v : values) {
            holder.m_128405_("v", v);
            list.add(holder.m_128423_("v"));
        }
        return list;
    }
}
