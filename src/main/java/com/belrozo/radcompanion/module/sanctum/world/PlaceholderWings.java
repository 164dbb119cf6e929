/*
 * Builds a wing template in code from a definition's palette: a square hall with a floor, a walled
 * rim with doorways, lit corner pillars and inner accent ribs, plus one marker. Each palette id
 * goes through block(), which warns and uses a per-part fallback instead of failing.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Built-in placeholder wings: a simple hall generated in code from a wing
 * definition's palette.
 */
public final class PlaceholderWings {

    private static final int WALL_HEIGHT = 4;
    private static final int PILLAR_HEIGHT = 6;

    private PlaceholderWings() {}

    /** The built-in room: a hall sized by the definition's palette radius. */
    public static WingTemplate.Parsed build(WingDefinition def) {
        return hall(def);
    }

    /** Perimeter walls with doorways, lit corner pillars, and accent ribs inside. */
    private static WingTemplate.Parsed hall(WingDefinition def) {
        WingDefinition.Palette p = def.palette();
        BlockState floor = block(p.floor(), Blocks.f_152555_);
        BlockState wall = block(p.wall(), Blocks.f_50222_);
        BlockState accent = block(p.accent(), Blocks.f_50078_);
        BlockState light = block(p.light(), Blocks.f_50681_);
        int r = p.radius();
        List<WingTemplate.Entry> out = new ArrayList<>();

        // The loops cover a square of side 2r+1 centered on the origin; a radius of 5 gives an 11
        // by 11 hall.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                boolean edge = Math.abs(dx) == r || Math.abs(dz) == r;
                // Ground layer: wall blocks on the rim, floor inside.
                out.add(new WingTemplate.Entry(dx, 0, dz, edge ? wall : floor, null));
                if (edge) {
                    boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
                    int along = Math.abs(dx) == r ? dz : dx;
                    // along runs parallel to the cell's wall, so the three middle cells of each
                    // side form a doorway. The doorway is open for dy 1 to 3, with wall kept at dy
                    // 4.
                    boolean doorway = !corner && Math.abs(along) <= 1;
                    int height = corner ? PILLAR_HEIGHT : WALL_HEIGHT;
                    for (int dy = 1; dy <= height; dy++) {
                        if (doorway && dy <= 3) continue;
                        out.add(new WingTemplate.Entry(dx, dy, dz, wall, null));
                    }
                    if (corner) {
                        // Pillars end at dy 6, so the light at WALL_HEIGHT + 3 = 7 sits right on
                        // top of each pillar.
                        out.add(new WingTemplate.Entry(dx, WALL_HEIGHT + 3, dz, light, null));
                    }
                } else if ((Math.abs(dx) == r - 1) != (Math.abs(dz) == r - 1)) {
                    int along = Math.abs(dx) == r - 1 ? dz : dx;
                    if (Math.abs(along) > 2) {
                        out.add(new WingTemplate.Entry(dx, 1, dz, accent, null));
                        out.add(new WingTemplate.Entry(dx, 2, dz, accent, null));
                    }
                }
            }
        }

        Map<String, List<WingTemplate.Pos>> markers = new LinkedHashMap<>();
        if (def.slot() == 0) {
            markers.put("spawn", List.of(new WingTemplate.Pos(0, 1, 0)));
        } else {
            markers.put("entrance", List.of(new WingTemplate.Pos(0, 1, r - 1)));
        }
        // The footprint is 2r+1 on both horizontal axes, and the height is fixed at 12.
        return new WingTemplate.Parsed(out, markers, 2 * r + 1, 12, 2 * r + 1);
    }

    /** Resolve a block by id, warning (not crashing) on unknowns. */
    static BlockState block(String id, Block fallback) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // An unparsable id, a missing block or air all fall through to the warning and the
        // fallback's default state.
        if (rl != null) {
            Block b = BuiltInRegistries.f_256975_.m_6612_(rl).orElse(null);
            if (b != null && b != Blocks.f_50016_) return b.m_49966_();
        }
        SanctumLog.warn("placeholder palette: unknown block '{}', using {}", id,
                BuiltInRegistries.f_256975_.m_7981_(fallback));
        return fallback.m_49966_();
    }
}
