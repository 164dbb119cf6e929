/*
 * Implements an in-world editor for Sanctum room templates, driven by actions sent from a client
 * screen. Each room maps to a fixed cell whose position comes from the room's rank in the
 * id-sorted list of all rooms. Every action is checked for permission, then resolved to a room,
 * the Sanctum level and that cell, and dispatched to load, save or clear. Load stamps a stored
 * template into the cell (or a placeholder layout) and teleports the player there. Save snapshots
 * the cell and hands it to SanctumEditorIO for writing. Every path ends by sending the screen a
 * fresh room list and status.
 */
package com.belrozo.radcompanion.module.sanctum.editor;

import com.belrozo.radcompanion.core.network.PacketGuard;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.sanctum.SanctumApi;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;
import com.belrozo.radcompanion.module.sanctum.network.EditorActionC2SPacket;
import com.belrozo.radcompanion.module.sanctum.network.EditorStateS2CPacket;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumDimensions;
import com.belrozo.radcompanion.module.sanctum.world.PlaceholderWings;
import com.belrozo.radcompanion.module.sanctum.world.RevealQueue;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;
import com.belrozo.radcompanion.module.sanctum.world.WingTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * The Sanctum build editor. Every room gets its own fixed cell, laid out in a row
 * along X, so loading one never disturbs its neighbours and save/load is a single
 * structure-template operation.
 *
 * <p>Save/Load run synchronously on the server thread. Saving writes the
 * generated-world file AND, when the repo source folder is known, backs up then
 * overwrites the bundled template. Hot-swaps the template and rebuilds any live
 * pocket of that room. Access-gated.
 */
public final class SanctumEditor {
    private SanctumEditor() {}

    /** Spacing along X between room cells. Fixed so every room sits in its own slot. */
    private static final int STRIDE = 96;
    /** Block-change flags for world writes. */
    private static final int FLAGS = 2 | 16;

    private static final int GREEN = 0x55FF55;
    private static final int RED = 0xFF5555;
    private static final int YELLOW = 0xFFFF55;

    /** True when the editor config is on. */
    public static boolean enabled() {
        return SanctumConfig.EDITOR_ENABLED.get();
    }

    /** True when the editor is enabled AND the player has permission level 4. */
    public static boolean allowed(ServerPlayer player) {
        return enabled() && player.m_20310_(4);
    }

    /** A room's fixed cell footprint: its min corner and its size. */
    public record Box(WingDefinition def, BlockPos min, int w, int h, int d) {
        /** {@code min} offset by the given cell coordinates. */
        BlockPos at(int x, int y, int z) {
            return min.m_7918_(x, y, z);
        }
    }

    /**
     * The fixed cell for {@code wing}, by deterministic index across every known room
     * (enabled or not, sorted by id) so it matches the sorted list the screen shows.
     * Cells are anchored at a fixed world column ({@code -spacing}).
     */
    public static Box boxFor(WingReloadListener.Wing wing) {
        // Sorting the same list the same way as sendState keeps each cell index equal to the
        // room's row on the screen.
        List<WingReloadListener.Wing> all = new ArrayList<>(WingReloadListener.allWithDisabled());
        all.sort(Comparator.comparing(w -> w.def().id()));
        int index = 0;
        // The loop does not stop at a match, and an id that never matches leaves the index at 0,
        // which is the first room's cell.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).def().id().equals(wing.def().id())) { index = i; }
        }
        WingDefinition def = wing.def();
        // Worked example with PLOT_SPACING 1000, index 2 and sizeX 31: min X is -1000 + 192 - 15 =
        // -823. With sizeZ 21, min Z is -10, so the cell spans Z -10..10 and is centred on Z 0.
        // Min Y sits one block below BASE_Y.
        int originX = -SanctumConfig.PLOT_SPACING.get();
        return new Box(def,
                new BlockPos(originX + index * STRIDE - def.sizeX() / 2,
                        SanctumConfig.BASE_Y.get() - 1,
                        -(def.sizeZ() / 2)),
                def.sizeX(), def.sizeY(), def.sizeZ());
    }

    /** Open the screen and send it the room list. */
    public static void open(ServerPlayer player) {
        sendState(player, true, "Pick a room, then Load / Save / Clear.", GREEN, null);
    }

    /** Run an action from the screen. */
    public static void handle(ServerPlayer player, EditorActionC2SPacket.Action action, String wingId) {
        // The permission check runs before anything else, and a rejected packet is recorded with
        // the sender's name. A disabled Sanctum API returns without any reply.
        if (!allowed(player)) {
            PacketGuard.recordDrop(player.m_36316_().getName(), "SanctumEditor",
                    "editor disabled or no permission");
            return;
        }
        if (!SanctumApi.enabled()) return;
        MinecraftServer server = player.f_8924_;
        try {
            // REFRESH needs no room or level, so it replies before either is looked up.
            if (action == EditorActionC2SPacket.Action.REFRESH) {
                sendState(player, false, "", GREEN, null);
                return;
            }

            WingReloadListener.Wing wing = WingReloadListener.getAny(wingId);
            ServerLevel level = server.m_129880_(SanctumDimensions.SANCTUM);
            if (wing == null) {
                sendState(player, false, "Unknown room '" + wingId + "'.", RED, null);
                return;
            }
            if (level == null) {
                sendState(player, false, "Sanctum dimension is not loaded.", RED, null);
                return;
            }
            Box box = boxFor(wing);
            switch (action) {
                case LOAD -> load(player, level, wing, box);
                case SAVE -> save(player, level, wing, box);
                case CLEAR -> clear(player, level, box);
                default -> { }
            }
        } catch (Exception e) {
            SanctumLog.error("editor action " + action + " on '" + wingId + "' failed", e);
            sendState(player, false, action + " failed: " + e.getMessage()
                    + " (see latest.log)", RED, null);
        }
    }

    /** Clear the cell, place its template (or a placeholder), and teleport in. */
    private static void load(ServerPlayer player, ServerLevel level, WingReloadListener.Wing wing,
                             Box box) {
        MinecraftServer server = player.f_8924_;
        WingDefinition def = box.def();
        // Clearing first keeps blocks from an earlier load or from manual building from mixing
        // with the new template.
        fillAir(level, box);

        Optional<CompoundTag> tag = SanctumEditorIO.read(server, def);
        WingTemplate.Parsed parsed;
        String what;
        if (tag.isPresent()) {
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(level.m_246945_(Registries.f_256747_), tag.get());
            Vec3i size = template.m_163801_();
            // Stamp straight at the cell's min corner.
            template.m_230328_(level, box.min(), box.min(),
                    new StructurePlaceSettings().m_74392_(true), level.m_213780_(), FLAGS);
            parsed = WingTemplate.readStructure(tag.get());
            what = "Loaded " + SanctumEditorIO.source(server, def) + " template";
            // A size mismatch only changes the status to a yellow warning. The save path always
            // snapshots the JSON size given by the box.
            if (size.m_123341_() != box.w() || size.m_123342_() != box.h() || size.m_123343_() != box.d()) {
                what += " (WARNING: file is " + size.m_123341_() + "x" + size.m_123342_() + "x" + size.m_123343_()
                        + ", wing JSON says " + box.w() + "x" + box.h() + "x" + box.d()
                        + "; Save will use the JSON size)";
            }
        } else {
            parsed = PlaceholderWings.build(def);
            // Placeholder entries are offsets from the cell's horizontal centre. Worked example
            // with w = 21: dx -10 maps to x 0 and dx 11 maps to x 21. Entries outside the cell are
            // skipped instead of written into a neighbouring cell.
            for (WingTemplate.Entry e : parsed.entries()) {
                int x = e.dx() + box.w() / 2;
                int z = e.dz() + box.d() / 2;
                if (x < 0 || z < 0 || x >= box.w() || z >= box.d()
                        || e.dy() < 0 || e.dy() >= box.h()) continue;
                level.m_7731_(box.at(x, e.dy(), z), e.state(), FLAGS);
            }
            what = "No template file yet, placed the placeholder room";
        }

        // Drop the player on the first spawn/entrance marker, else a spot near the +Z side.
        Vec3 target = new Vec3(
                box.min().m_123341_() + box.w() / 2 + 0.5,
                box.min().m_123342_() + 1,
                box.min().m_123343_() + box.d() - 2 + 0.5);
        // Spawn markers take priority over entrance markers. Marker X and Z are offsets from the
        // cell centre, the same convention as placeholder entries, while Y is added to the min
        // corner.
        WingTemplate.Pos marker = firstMarker(parsed.markers(), "spawn");
        if (marker == null) marker = firstMarker(parsed.markers(), "entrance");
        if (marker != null) {
            target = new Vec3(
                    box.min().m_123341_() + box.w() / 2 + marker.x() + 0.5,
                    box.min().m_123342_() + marker.y(),
                    box.min().m_123343_() + box.d() / 2 + marker.z() + 0.5);
        }
        SanctumTeleporter.enterAt(player, target, 180f);
        sendState(player, false, what + " '" + def.id() + "'.", what.contains("WARNING") ? YELLOW : GREEN, box);
    }

    /** Snapshot the cell to the generated-world file, the repo template, and a hot-swap. */
    private static void save(ServerPlayer player, ServerLevel level, WingReloadListener.Wing wing,
                             Box box) throws IOException {
        WingDefinition def = box.def();
        StructureTemplate template = new StructureTemplate();
        // The capture size comes from the wing JSON, not from any previously loaded file.
        template.m_163802_(level, box.min(), new Vec3i(box.w(), box.h(), box.d()),
                false, Blocks.f_50454_);
        CompoundTag tag = template.m_74618_(new CompoundTag());
        // The count is the number of entries in the template's "blocks" list, so it reflects what
        // the template stored rather than the cell volume.
        int blocks = tag.m_128437_("blocks", 10).size();

        // The files are written before the hot-swap. If a write throws, the live template and
        // online pockets stay unchanged and handle reports the failure.
        SanctumEditorIO.WriteResult written = SanctumEditorIO.write(player.f_8924_, def, tag);

        // Swaps the in-memory template, then rebuilds any pocket of this room that is currently
        // live, so players see the new layout without a restart.
        WingReloadListener.hotSwap(def, tag);
        RevealQueue.rebuildOnline(player.f_8924_, def.id());

        StringBuilder msg = new StringBuilder("Saved '" + def.id() + "' (" + blocks + " blocks, "
                + box.w() + "x" + box.h() + "x" + box.d() + "). Live template reloaded.");
        if (written.repoPath() != null) {
            msg.append(" Repo: ").append(written.repoPath().getFileName())
                    .append(written.repoBackup() ? " (+.bak)." : " (new file).");
        } else {
            msg.append(" Repo folder not found: copy the file from generated/ or set editor.repoResourcesDir.");
        }
        SanctumLog.debug("editor save: repo={} generated={}", written.repoPath(), written.generatedPath());
        // The chat line carries the full paths, while the status line shows only the repo file
        // name.
        player.m_213846_(Component.m_237113_("[Sanctum editor] " + def.id()
                + " -> repo: " + written.repoPath() + " | generated: " + written.generatedPath()));
        sendState(player, false, msg.toString(), GREEN, box);
    }

    /** Empty the cell back to air. */
    private static void clear(ServerPlayer player, ServerLevel level, Box box) {
        fillAir(level, box);
        sendState(player, false, "Cleared '" + box.def().id() + "'.", GREEN, box);
    }

    /** Overwrite the box with air, skipping positions that are already air. */
    private static void fillAir(ServerLevel level, Box box) {
        // Cost is w*h*d block reads. Writes happen only for positions that are not already air, so
        // clearing an empty cell writes nothing.
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = 0; x < box.w(); x++) {
            for (int y = 0; y < box.h(); y++) {
                for (int z = 0; z < box.d(); z++) {
                    BlockPos pos = box.at(x, y, z);
                    if (!level.m_8055_(pos).m_60795_()) level.m_7731_(pos, air, FLAGS);
                }
            }
        }
    }

    /** First marker ({@code key} exactly or {@code key:*}), or null. */
    @Nullable
    private static WingTemplate.Pos firstMarker(Map<String, List<WingTemplate.Pos>> markers, String key) {
        // When several keys match, such as "spawn:a" and "spawn:b", the result depends on the
        // map's iteration order. Keys whose list is empty are passed over.
        for (Map.Entry<String, List<WingTemplate.Pos>> e : markers.entrySet()) {
            if ((e.getKey().equals(key) || e.getKey().startsWith(key + ":")) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * Sends every room, enabled or not, in id order, together with the active cell when there is
     * one. A null box is encoded as a false flag with an empty id and zero coordinates, which open
     * and REFRESH use because they have no cell to highlight.
     */
    private static void sendState(ServerPlayer player, boolean openScreen, String status, int color,
                                  @Nullable Box box) {
        List<EditorStateS2CPacket.WingInfo> infos = new ArrayList<>();
        List<WingReloadListener.Wing> all = new ArrayList<>(WingReloadListener.allWithDisabled());
        all.sort(Comparator.comparing(w -> w.def().id()));
        for (WingReloadListener.Wing w : all) {
            WingDefinition d = w.def();
            infos.add(new EditorStateS2CPacket.WingInfo(d.id(), d.enabled(), d.sizeX(), d.sizeY(), d.sizeZ(),
                    SanctumEditorIO.source(player.f_8924_, d)));
        }
        RadNetwork.sendTo(player, new EditorStateS2CPacket(openScreen, infos, status, color,
                box != null,
                box == null ? "" : box.def().id(),
                box == null ? 0 : box.min().m_123341_(),
                box == null ? 0 : box.min().m_123342_(),
                box == null ? 0 : box.min().m_123343_(),
                box == null ? 0 : box.w(),
                box == null ? 0 : box.h(),
                box == null ? 0 : box.d(),
                SanctumConfig.EDITOR_CELL_SIZE.get()));
    }
}
