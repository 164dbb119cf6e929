/*
 * Turns a structure NBT into a rotated, indexed wing. readStructure flattens the palette and block
 * list into center-relative entries and named DATA markers. build then turns every entry and
 * marker by the definition's quarter-turns, packs the entries into a flat y-major grid and
 * collects exhibit signs on the way. The result is read-only: callers walk cells by index with
 * cellPos and cell, usually the bottom layers first via cellsInLayers, and look up markers or the
 * arrival point. build only consumes a Parsed, so readStructure must run first.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A parsed + rotated sanctum wing structure: a packed occupancy grid, plus every
 * `DATA` metadata marker and exhibit sign found. Never mutated after {@link #build}.
 *
 * <p>Coordinates inside this class are relative to a <b>wing-local origin</b> —
 * the footprint center (x, z) at floor level (y). Every query on this class works
 * in that local space.
 */
public final class WingTemplate {
	/** Upper limit on solid blocks accepted from one structure. */
	public static final int MAX_BLOCKS = 200_000;

	/** A position, local to the wing's origin. */
	public record Pos(int x, int y, int z) { }

	/**
	 * One solid block. `dx/dy/dz` are local to the wing origin; `nbt` is kept
	 * exactly as the structure's NBT had it.
	 */
	public record Entry(int dx, int dy, int dz, BlockState state, @Nullable CompoundTag nbt) { }

	/** Raw parse output, pre-rotation, pre-grid. */
	public record Parsed(List<Entry> entries, Map<String, List<Pos>> markers, int sx, int sy, int sz) { }

	/** A `DATA` block's metadata string and where it was found. */
	public record Marker(String name, Pos pos) { }

	/** Where a player arriving at this wing puts down, and which way they face. */
	public record Arrival(Pos pos, float yaw) { }

	/**
	 * One exhibit sign found in the grid. `sign` is the sign block itself;
	 * `display` is one block up and one step back against the sign's facing.
	 */
	public record Exhibit(int index, Pos sign, Pos display, int signLine) { }

	/**
	 * Matches "Exhibit", whitespace, then one to five of I, V or X as a whole word; group 1 is the
	 * numeral given to roman. It is case-sensitive, so "exhibit ii" does not match.
	 */
	private static final Pattern EXHIBIT = Pattern.compile("Exhibit\\s+([IVX]{1,5})\\b");

	private final WingDefinition def;
	private final Map<String, List<Pos>> markers;
	private final Rotation rotation;
	/** Local-space grid: [(y*depth + (z-minZ))*width + (x-minX)]. */
	private final Entry[] grid;
	/**
	 * minX and minZ are the rotated footprint's lowest corner, subtracted to turn local x and z
	 * into non-negative grid columns; y needs no offset because the floor is 0.
	 */
	private final int minX, minZ, width, height, depth;
	private final List<Exhibit> exhibits;

	private WingTemplate(WingDefinition def, Map<String, List<Pos>> markers, Rotation rotation,
			Entry[] grid, int minX, int minZ, int width, int height, int depth, List<Exhibit> exhibits) {
		this.def = def;
		this.markers = markers;
		this.rotation = rotation;
		this.grid = grid;
		this.minX = minX;
		this.minZ = minZ;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.exhibits = exhibits;
	}

	public Map<String, List<Pos>> markers() { return markers; }
	public List<Exhibit> exhibits() { return exhibits; }

	/** Local-space grid cell count — cells, not solid blocks. Bounds {@link #cellsInLayers}. */
	public int cellCount() { return grid.length; }

	/** Solid (non-air) blocks actually present — smaller than {@link #cellCount} for a shell-style structure. */
	public int totalBlocks() {
		// Full scan on every call, so the cost grows with cellCount; empty cells stay null.
		int n = 0;
		for (Entry e : grid) {
			if (e != null) n++;
		}
		return n;
	}

	/** The local position of grid cell `i` (inverse of the `(dy*depth+dz)*width+dx` index). */
	public Pos cellPos(int i) {
		// Example with width 5 and depth 4: i = 27 gives x 2, rest 5, z 1, y 1, and (1*4+1)*5+2 is
		// 27 again.
		int x = i % width;
		int rest = i / width;
		int z = rest % depth;
		int y = rest / depth;
		return new Pos(minX + x, y, minZ + z);
	}

	/** The entry at grid cell `i`, or `null` if that cell is empty. */
	@Nullable
	public Entry cell(int i) {
		return grid[i];
	}

	/**
	 * How many leading grid cells (bottom up, one contiguous prefix) belong to
	 * the bottom `layers` layers of the wing — {@code layers * width * depth},
	 * clamped to the grid size.
	 */
	public int cellsInLayers(int layers) {
		// Because y is the outermost index term, the bottom layers form one prefix. With width 5,
		// depth 4 and 2 layers this gives 40; negative layers give 0, and more layers than the
		// height stop at the grid length.
		return Math.min(grid.length, Math.max(0, layers) * width * depth);
	}

	/**
	 * The first position of a marker named `key`, or of a `key:` prefixed one
	 * (e.g. `entrance:south`).
	 */
	@Nullable
	public Marker find(String key) {
		// The marker map is built with Map.copyOf, whose iteration order is unspecified, so when
		// several names share a prefix (entrance:south, entrance:north), which one is returned is
		// not fixed.
		for (Map.Entry<String, List<Pos>> e : markers.entrySet()) {
			String name = e.getKey();
			// "spawn" matches "spawn" and "spawn:east" but not "spawnpoint"; names whose position
			// list is empty are passed over.
			if ((name.equals(key) || name.startsWith(key + ":")) && !e.getValue().isEmpty()) {
				return new Marker(name, e.getValue().get(0));
			}
		}
		return null;
	}

	/** Resolve the landing point: configured arrival offset first (rotated with the wing), else `spawn`/`entrance` marker + its facing, else a default. */
	public Arrival arrival() {
		Direction facing = Direction.NORTH;
		// Default when nothing is configured or found: one block above the origin, facing north.
		Pos pos = new Pos(0, 1, 0);
		int[] arrivalOffset = def.arrival();
		if (arrivalOffset != null) {
			// The configured offset is in unrotated wing space, so it turns with the blocks while
			// y is kept: offset (3,1,0) at rotation 90 becomes rotateXZ(3,0,1) = (0,3), so
			// Pos(0,1,3).
			int[] rotated = rotateXZ(arrivalOffset[0], arrivalOffset[2], def.rotation() / 90);
			pos = new Pos(rotated[0], arrivalOffset[1], rotated[1]);
		} else {
			// Markers are already rotated with the wing; the facing comes from
			// the part of the marker name after the colon.
			Marker marker = find("spawn");
			// A spawn marker wins; entrance is only tried when there is none.
			if (marker == null) marker = find("entrance");
			if (marker != null) {
				pos = marker.pos();
				int colon = marker.name().indexOf(':');
				// Only the text after the first colon is parsed, and a direction is used only if
				// it passes the check on its axis; otherwise the facing stays north.
				if (colon >= 0) {
					Direction parsed = Direction.m_122402_(marker.name().substring(colon + 1));
					if (parsed != null && parsed.m_122434_().m_122479_()) facing = parsed;
				}
			}
		}
		return new Arrival(pos, rotation.m_55954_(facing).m_122435_());
	}

	// ---------------------------------------------------------------------
	// Construction: rotate, index, collect markers + exhibits
	// ---------------------------------------------------------------------

	/** Rotate + index. The structure origin is its FOOTPRINT CENTER (x,z) at floor (y). */
	public static WingTemplate build(Parsed parsed, WingDefinition def) {
		// Rotation is divided by 90 with truncation, so 135 gives one turn.
		int turns = (def.rotation() / 90) & 3;
		Rotation rotation = switch (turns) {
			case 1 -> Rotation.CLOCKWISE_90;
			case 2 -> Rotation.CLOCKWISE_180;
			case 3 -> Rotation.COUNTERCLOCKWISE_90;
			default -> Rotation.NONE;
		};
		// Rotate two opposite footprint corners to get the rotated bounds.
		int cx = def.sizeX() / 2;
		int cz = def.sizeZ() / 2;
		// Turning the two extreme corners bounds the turned box: sizeX 6, sizeZ 4 with one turn
		// maps (-3,-2) to (2,-3) and (2,1) to (-1,2), so minX -1, minZ -3, width 4 and depth 6.
		int[] cornerA = rotateXZ(-cx, -cz, turns);
		int[] cornerB = rotateXZ(def.sizeX() - 1 - cx, def.sizeZ() - 1 - cz, turns);
		int minX = Math.min(cornerA[0], cornerB[0]);
		int minZ = Math.min(cornerA[1], cornerB[1]);
		int width = Math.abs(cornerA[0] - cornerB[0]) + 1;
		int depth = Math.abs(cornerA[1] - cornerB[1]) + 1;
		int height = def.sizeY();

		// Every cell starts null. The grid is sized from the definition, not from Parsed's
		// sx/sy/sz, so blocks outside the defined footprint are dropped below.
		Entry[] grid = new Entry[width * height * depth];
		List<Exhibit> exhibits = new ArrayList<>();
		for (Entry e : parsed.entries()) {
			int[] r = rotateXZ(e.dx(), e.dz(), turns);
			int x = r[0] - minX, z = r[1] - minZ;
			// Entries outside the turned box, or outside the 0 to height-1 range, are skipped
			// without error.
			if (x < 0 || z < 0 || x >= width || z >= depth || e.dy() < 0 || e.dy() >= height) continue;
			BlockState state = turns == 0 ? e.state() : e.state().m_60717_(rotation);
			// The placed entry keeps the turned local coordinates, not grid indices, so exhibit
			// positions share the space that cellPos reports.
			Entry placed = new Entry(r[0], e.dy(), r[1], state, e.nbt());
			// A later entry in the same cell replaces an earlier one.
			grid[(e.dy() * depth + z) * width + x] = placed;

			Exhibit ex = exhibitOf(placed, exhibits.size());
			if (ex != null) exhibits.add(ex);
		}
		// Sorting by index puts exhibits in numeral order whatever the scan order; the sort is
		// stable, so equal indices keep the order they were found in.
		exhibits.sort(Comparator.comparingInt(Exhibit::index));

		Map<String, List<Pos>> markers = new LinkedHashMap<>();
		// Marker positions rotate with the wing.
		parsed.markers().forEach((name, list) -> {
			// Rotation never changes y; each name's list is stored as an immutable copy.
			List<Pos> out = new ArrayList<>(list.size());
			for (Pos p : list) {
				int[] rr = rotateXZ(p.x(), p.z(), turns);
				out.add(new Pos(rr[0], p.y(), rr[1]));
			}
			markers.put(name, List.copyOf(out));
		});

		return new WingTemplate(def, Map.copyOf(markers), rotation, grid, minX, minZ,
				width, height, depth, List.copyOf(exhibits));
	}

	/** Pull an exhibit out of a wall sign's front text ("Exhibit <roman numeral>"); anything else is ignored. */
	@Nullable
	private static Exhibit exhibitOf(Entry e, int fallbackIndex) {
		// Only wall-sign states that carry NBT are looked at; any other block returns null at
		// once.
		if (!(e.state().m_60734_() instanceof WallSignBlock) || e.nbt() == null) return null;
		CompoundTag front = e.nbt().m_128469_("front_text");
		ListTag messages = front.m_128437_("messages", 8);
		// Lines are scanned top to bottom and the first line that matches decides the exhibit.
		for (int line = 0; line < messages.size(); line++) {
			Matcher m = EXHIBIT.matcher(messages.m_128778_(line));
			if (!m.find()) continue;
			int index = roman(m.group(1));
			if (index <= 0) index = fallbackIndex + 1;
			Direction facing = e.state().m_61143_(WallSignBlock.f_58064_);
			// Display sits one block up and one step back against the sign's facing.
			Pos sign = new Pos(e.dx(), e.dy(), e.dz());
			Pos display = new Pos(e.dx() - facing.m_122429_(), e.dy() + 1, e.dz() - facing.m_122431_());
			return new Exhibit(index, sign, display, Math.min(3, line + 2));
		}
		return null;
	}

	/**
	 * Reads right to left and subtracts a digit smaller than the largest seen so far: "IX" is 10
	 * then 1 below 10, so 9; "XIV" is 5, then 1 giving 4, then 10 giving 14.
	 */
	private static int roman(String raw) {
		int total = 0, prev = 0;
		String s = raw.toUpperCase(Locale.ROOT);
		for (int i = s.length() - 1; i >= 0; i--) {
			int value = switch (s.charAt(i)) {
				case 'I' -> 1; case 'V' -> 5; case 'X' -> 10;
				default -> 0; // other letters count as zero
			};
			total += value < prev ? -value : value;
			prev = Math.max(prev, value);
		}
		return total;
	}

	/** Rotate a horizontal offset `turns` quarter-turns clockwise (N->E->S->W, matching {@link Rotation}). */
	public static int[] rotateXZ(int x, int z, int turns) {
		// Masking with 3 folds any int, negatives too, into 0..3, so -1 acts as three clockwise
		// turns. One turn maps (1,0) to (0,1).
		return switch (turns & 3) {
			case 1 -> new int[] { -z, x };
			case 2 -> new int[] { -x, -z };
			case 3 -> new int[] { z, -x };
			default -> new int[] { x, z };
		};
	}

	// ---------------------------------------------------------------------
	// Parsing — palette + flattened {pos,state,nbt} entries
	// ---------------------------------------------------------------------

	/**
	 * Extract solid blocks and `DATA` markers from a structure NBT. Air and
	 * structure-tooling blocks are skipped; everything else is a solid block,
	 * including glass.
	 */
	public static Parsed readStructure(CompoundTag tag) {
		ListTag size = tag.m_128437_("size", 3);
		int sx = size.m_128763_(0), sy = size.m_128763_(1), sz = size.m_128763_(2);
		// Centers on the structure's own size with the same integer halving that build applies to
		// the definition's sizes.
		int cx = sx / 2, cz = sz / 2;

		ListTag paletteTag = tag.m_128437_("palette", 10);
		BlockState[] palette = new BlockState[paletteTag.size()];
		for (int i = 0; i < palette.length; i++) {
			// Block entries refer to palette states by their index in this array.
			palette[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), paletteTag.m_128728_(i));
		}

		ListTag blocks = tag.m_128437_("blocks", 10);
		// The limit is checked on the raw entry count before any parsing, so it is 800,000
		// entries, air and markers included.
		if (blocks.size() > MAX_BLOCKS * 4) {
			// a structure with more than 4x the placeable cap is rejected
			// outright instead of grinding through it
			throw new IllegalArgumentException("structure too large (" + blocks.size() + " blocks)");
		}
		List<Entry> entries = new ArrayList<>(blocks.size());
		Map<String, List<Pos>> markers = new LinkedHashMap<>();

		for (int i = 0; i < blocks.size(); i++) {
			CompoundTag entry = blocks.m_128728_(i);
			int stateIdx = entry.m_128451_("state");
			// An entry whose state index falls outside the palette is skipped rather than failing
			// the parse.
			if (stateIdx < 0 || stateIdx >= palette.length) continue;
			BlockState state = palette[stateIdx];

			ListTag posTag = entry.m_128437_("pos", 3);
			// Only x and z are centered; dy stays as stored, so the structure's y 0 is the floor.
			int dx = posTag.m_128763_(0) - cx, dy = posTag.m_128763_(1), dz = posTag.m_128763_(2) - cz;
			Block block = state.m_60734_();

			// This block type is the only source of markers: it needs a non-blank metadata string
			// and mode DATA, the trimmed metadata becomes the name, and repeats of a name collect
			// positions in file order.
			if (block == Blocks.f_50677_) {
				CompoundTag nbt = entry.m_128425_("nbt", 10) ? entry.m_128469_("nbt") : null;
				// Missing nbt yields empty metadata, which ends the check below before nbt is
				// read.
				String meta = nbt == null ? "" : nbt.m_128461_("metadata").trim();
				if (!meta.isEmpty() && "DATA".equals(nbt.m_128461_("mode"))) {
					markers.computeIfAbsent(meta, k -> new ArrayList<>()).add(new Pos(dx, dy, dz));
				}
				// structure blocks in other modes are ignored
			} else if (!state.m_60795_() && block != Blocks.f_50454_ && block != Blocks.f_50678_) {
				CompoundTag nbt = entry.m_128425_("nbt", 10) ? entry.m_128469_("nbt") : null;
				entries.add(new Entry(dx, dy, dz, state, nbt));
				// Counted after adding, so the throw comes on the 200,001st kept entry.
				if (entries.size() > MAX_BLOCKS) {
					throw new IllegalArgumentException("structure has more than " + MAX_BLOCKS + " solid blocks");
				}
			}
		}
		// Markers stay in first-seen order in a mutable map; build makes the copies.
		return new Parsed(entries, markers, sx, sy, sz);
	}
}
