/*
 * Turns one wing JSON object into an immutable record that says where a room goes, how it is
 * turned and sized, and which template or placeholder palette fills it. parse reads the palette
 * first, because the default box size is derived from the palette radius. It then checks
 * placement, rotation, size and the optional spots in order, and throws IllegalArgumentException
 * on the first bad shape or range. Some fields are clamped silently instead of rejected: radius to
 * 3..23 and base_layers to 0..8.
 */
package com.belrozo.radcompanion.module.sanctum.config;

import com.belrozo.radcompanion.module.sanctum.world.PlotAllocator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

import net.minecraft.util.GsonHelper;

/**
 * One wing pack entry, parsed from {@code data/<namespace>/sanctum_wings/<id>.json}.
 *
 * <pre>
 * {
 *   "enabled": true,
 *   "slot": 1,                 // plot slot; -1 = needs an explicit offset
 *   "offset": [-1024, 72, 0],  // optional: [x, z] or [x, y, z]
 *   "rotation": 90,            // 0/90/180/270
 *   "size": [16, 12, 7],       // wing box, 1..48 per axis
 *   "base_layers": 2,          // 0..8
 *   "codex_wing": "ignis",     // "" = none
 *   "template_version": 2,
 *   "template": "rad_companion:sanctum/hub", // defaults to rad_companion:sanctum/&lt;id&gt;
 *   "placeholder": { "radius": 8, ... },     // placeholder palette
 *   "arrival": [0, 1, -3],     // centre-relative arrival spot (optional)
 *   "caretaker": [2, 1, 0]     // centre-relative Caretaker spot (optional)
 * }
 * </pre>
 */
public record WingDefinition(
        String id,
        boolean enabled,
        int slot,
        boolean hasOffset, int offX, int offY, int offZ,
        int rotation,
        int sizeX, int sizeY, int sizeZ,
        int baseLayers,
        String codexWing,
        int templateVersion,
        String template,
        /** Centre-relative arrival spot (authoring frame), or null. */
        @Nullable int[] arrival,
        /** Centre-relative Caretaker (Forgotten Scholar) spot (authoring frame), or null. */
        @Nullable int[] caretaker,
        Palette palette) {

    /** Materials and radius of a template-less placeholder room. */
    public record Palette(int radius, String floor, String wall, String accent, String light) {
        /**
         * Radius 8 gives a default box of 17 × 12 × 17 (2·8+1 wide and deep) when a wing has no
         * "size".
         */
        public static final Palette DEFAULT = new Palette(8,
                "minecraft:polished_deepslate",
                "minecraft:stone_bricks",
                "minecraft:bookshelf",
                "minecraft:lantern");
    }

    /** Largest room box, per axis. */
    public static final int MAX_SIZE = 48;

    /**
     * Besides its own IllegalArgumentException, a field of the wrong JSON type raises a runtime
     * exception from the getAsInt calls. That exception is not caught here; the caller handles it.
     */
    public static WingDefinition parse(String id, JsonObject json) {
        Palette palette = Palette.DEFAULT;
        if (json.has("placeholder")) {
            JsonObject ph = GsonHelper.m_13930_(json, "placeholder");
            // The radius is clamped rather than rejected: 30 becomes 23 and 1 becomes 3. The cap
            // of 23 keeps the derived default width 2·23+1 = 47 within MAX_SIZE 48. Radius 24
            // would give 49 and fail the size check below.
            int radius = Math.max(3, Math.min(23,
                    GsonHelper.m_13824_(ph, "radius", Palette.DEFAULT.radius())));
            palette = new Palette(
                    radius,
                    GsonHelper.m_13851_(ph, "floor", Palette.DEFAULT.floor()),
                    GsonHelper.m_13851_(ph, "wall", Palette.DEFAULT.wall()),
                    GsonHelper.m_13851_(ph, "accent", Palette.DEFAULT.accent()),
                    GsonHelper.m_13851_(ph, "light", Palette.DEFAULT.light()));
        }

        // The default of -1 is valid only together with an "offset". Without one, it falls through
        // to the slot-range error below.
        int slot = GsonHelper.m_13824_(json, "slot", -1);
        boolean hasOffset = json.has("offset");
        int offX = 0;
        int offY = 0;
        int offZ = 0;
        // When an offset is present, the slot is not range-checked at all, so an offset wing may
        // carry any slot number.
        if (hasOffset) {
            JsonArray off = GsonHelper.m_13933_(json, "offset");
            // In the two-element form the vertical offset stays 0. For example, [-1024, 0] gives
            // offX -1024, offY 0, offZ 0.
            if (off.size() == 2) {
                offX = off.get(0).getAsInt();
                offZ = off.get(1).getAsInt();
            } else if (off.size() == 3) {
                offX = off.get(0).getAsInt();
                offY = off.get(1).getAsInt();
                offZ = off.get(2).getAsInt();
            } else {
                throw new IllegalArgumentException("offset must be [x, z] or [x, y, z]");
            }
            // The limits are |x| and |z| up to 4000 and |y| up to 256. For example, [-1024, 72, 0]
            // passes, while [5000, 0] is rejected.
            if (Math.abs(offX) > 4000 || Math.abs(offZ) > 4000 || Math.abs(offY) > 256) {
                throw new IllegalArgumentException("offset out of range");
            }
        } else if (slot < 0 || slot >= PlotAllocator.slotCount()) {
            throw new IllegalArgumentException("needs either \"offset\" or a \"slot\" in 0.." + (PlotAllocator.slotCount() - 1));
        }

        int rotation = GsonHelper.m_13824_(json, "rotation", 0);
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException("rotation must be 0, 90, 180 or 270");
        }

        // The depth uses the same radius as the width, so a placeholder's default footprint is
        // square. Height is a fixed 12 whatever the radius.
        int sx = 2 * palette.radius() + 1;
        int sy = 12;
        int sz = 2 * palette.radius() + 1;
        if (json.has("size")) {
            JsonArray size = GsonHelper.m_13933_(json, "size");
            if (size.size() != 3) {
                throw new IllegalArgumentException("size must be [width, height, depth]");
            }
            sx = size.get(0).getAsInt();
            sy = size.get(1).getAsInt();
            sz = size.get(2).getAsInt();
        }
        // The check also covers the defaults derived from the radius, which the clamp above always
        // keeps within range. An explicit "size" of [16, 12, 49] fails here.
        if (sx < 1 || sy < 1 || sz < 1 || sx > MAX_SIZE || sy > MAX_SIZE || sz > MAX_SIZE) {
            throw new IllegalArgumentException("size must be 1.." + MAX_SIZE + " per axis");
        }

        // Spot overrides share one shape: a centre-relative [x, y, z] in the authoring frame.
        @Nullable int[] arrival = null;
        // The spot must have exactly three elements. Its values are copied into a new int[], so
        // the record does not keep the JsonArray.
        if (json.has("arrival")) {
            JsonArray spot = GsonHelper.m_13933_(json, "arrival");
            if (spot.size() != 3) {
                throw new IllegalArgumentException("arrival must be [x, y, z] (centre-relative, authoring frame)");
            }
            arrival = new int[]{spot.get(0).getAsInt(), spot.get(1).getAsInt(), spot.get(2).getAsInt()};
        }
        @Nullable int[] caretaker = null;
        if (json.has("caretaker")) {
            JsonArray spot = GsonHelper.m_13933_(json, "caretaker");
            if (spot.size() != 3) {
                throw new IllegalArgumentException("caretaker must be [x, y, z] (centre-relative, authoring frame)");
            }
            caretaker = new int[]{spot.get(0).getAsInt(), spot.get(1).getAsInt(), spot.get(2).getAsInt()};
        }

        // isBlank also treats a whitespace-only value as missing. After this point the template id
        // is never blank.
        String template = GsonHelper.m_13851_(json, "template", "");
        if (template.isBlank()) {
            template = "rad_companion:sanctum/" + id;
        }

        // base_layers defaults to 1 and is clamped: 12 becomes 8 and -1 becomes 0. enabled
        // defaults to true, template_version to 1 and codex_wing to "".
        return new WingDefinition(
                id,
                GsonHelper.m_13855_(json, "enabled", true),
                slot,
                hasOffset, offX, offY, offZ,
                rotation,
                sx, sy, sz,
                Math.max(0, Math.min(8, GsonHelper.m_13824_(json, "base_layers", 1))),
                GsonHelper.m_13851_(json, "codex_wing", ""),
                GsonHelper.m_13824_(json, "template_version", 1),
                template,
                arrival,
                caretaker,
                palette);
    }
}
