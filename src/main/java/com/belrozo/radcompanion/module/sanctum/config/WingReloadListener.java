/*
 * On each datapack reload, reads every sanctum_wings JSON and parses it into a WingDefinition. It
 * then builds a WingTemplate from the wing's NBT structure, or from a placeholder palette, and
 * stores the resulting wings in static fields. Writers (apply and hotSwap) never change a map in
 * place. They assemble a new map and pass it to publish, which replaces all four immutable views.
 * The static getters read those views without locking. After a reload with a running server, saves
 * from the dev editor's generated bank replace templates. A file that fails to parse or build is
 * logged and skipped, so the remaining wings still load.
 */
package com.belrozo.radcompanion.module.sanctum.config;

import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.editor.SanctumEditorIO;
import com.belrozo.radcompanion.module.sanctum.world.PlaceholderWings;
import com.belrozo.radcompanion.module.sanctum.world.WingTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Loads wing definitions from every datapack's {@code data/<namespace>/sanctum_wings/*.json}
 * and turns them into placed-ready templates.
 *
 * <p>Room content comes from NBT structure templates ({@code template} field); rooms without one
 * get a palette placeholder. Built {@link WingTemplate}s are cached in a static registry so the
 * editor can hot-swap one after a save without a datapack reload.
 */
public final class WingReloadListener extends SimpleJsonResourceReloadListener {

    /**
     * A plain Gson instance, passed to the parent class, which uses it to parse each JSON file
     * before apply runs.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /** A wing definition plus its built template. Immutable; replaced wholesale on every load / hot-swap. */
    public record Wing(WingDefinition def, WingTemplate template, boolean placeholder) {
    }

    /**
     * Every parsed wing, {@code enabled} or not. Published as immutable snapshots for lock-free reads.
     */
    private static volatile Map<String, Wing> registry = Map.of();
    /**
     * All four views are derived from the same wing map in publish. registry keeps every parsed
     * wing; the other three are filtered or sorted copies of it.
     */
    private static volatile Map<String, Wing> enabledById = Map.of();
    private static volatile List<Wing> enabledSorted = List.of();
    private static volatile List<Wing> allSorted = List.of();

    public WingReloadListener() {
        // "sanctum_wings" is the data folder scanned in every namespace. Each file arrives in
        // apply keyed by its resource location.
        super(GSON, "sanctum_wings");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
        Map<String, Wing> loaded = new LinkedHashMap<>();
        Set<Integer> usedSlots = new HashSet<>();

        // Sorted by id so duplicate slots resolve deterministically (first id wins).
        List<Map.Entry<ResourceLocation, JsonElement>> entries = new ArrayList<>(files.entrySet());
        // Sorting by resource location fixes the order in which slots are claimed, independent of
        // the order the pack manager returns files in.
        entries.sort(Map.Entry.comparingByKey());
        for (Map.Entry<ResourceLocation, JsonElement> file : entries) {
            // The id is derived from the resource location. If two files yield the same id, the
            // later put in loaded replaces the earlier wing.
            String id = file.getKey().m_135815_();
            try {
                WingDefinition def = WingDefinition.parse(id, GsonHelper.m_13918_(file.getValue(), "wing"));
                // Only enabled wings without an offset claim a slot. Disabled wings and offset
                // wings never block anyone. For example, if a.json and b.json both use slot 1, a
                // keeps it and b is skipped.
                if (def.enabled() && !def.hasOffset() && !usedSlots.add(def.slot())) {
                    SanctumLog.warn("wing '{}' skipped: slot {} is already used by another wing", id, def.slot());
                    continue;
                }
                // The slot was already added above, so it stays claimed even if buildWing then
                // throws.
                loaded.put(id, buildWing(def, resources));
            } catch (RuntimeException e) {
                SanctumLog.warn("wing '{}' ({}) skipped: {}", id, file.getKey(), e.getMessage());
            }
        }

        publish(loaded);

        SanctumLog.debug("loaded {} room(s): {}", loaded.size(), loaded.keySet());

        // Generated overrides are applied here only when a server is running. Without one, this
        // reload publishes the datapack templates alone.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            applyGeneratedOverrides(server);
        }
    }

    /** Rebuilds every derived view (slot order, enabled-only) from the full set of parsed wings. */
    private static void publish(Map<String, Wing> all) {
        List<Wing> everything = new ArrayList<>(all.values());
        // Offset wings that keep the default slot -1 sort before the hub at slot 0. Ties are
        // broken by id, for example -1:"annex", 0:"hub", 1:"ignis".
        everything.sort(Comparator.comparingInt((Wing w) -> w.def().slot()).thenComparing(w -> w.def().id()));

        List<Wing> enabled = new ArrayList<>();
        Map<String, Wing> enabledMap = new LinkedHashMap<>();
        for (Wing w : everything) {
            if (w.def().enabled()) {
                enabled.add(w);
                enabledMap.put(w.def().id(), w);
            }
        }

        // The copies are immutable, so a reader holding an earlier snapshot is never affected by a
        // later publish. Ordering is carried by the two sorted lists, not by the maps.
        registry = Map.copyOf(all);
        allSorted = List.copyOf(everything);
        enabledById = Map.copyOf(enabledMap);
        enabledSorted = List.copyOf(enabled);
    }

    private static Wing buildWing(WingDefinition def, ResourceManager resources) {
        // parse never leaves the template blank, so this guard only matters for a definition built
        // some other way.
        WingTemplate.Parsed parsed = null;
        if (!def.template().isBlank()) {
            parsed = readTemplate(def, resources);
        }
        // A null result means either no template id or a template that could not be read. Both
        // cases fall back to the placeholder built from the palette.
        boolean placeholder = (parsed == null);
        if (placeholder) {
            parsed = PlaceholderWings.build(def);
        }
        return new Wing(def, WingTemplate.build(parsed, def), placeholder);
    }

    /**
     * Reads {@code def.template()} (a structure-template resource id) from the reload resources.
     * Returns null (= build the placeholder) if it does not exist yet, or if it fails to parse.
     */
    @Nullable
    private static WingTemplate.Parsed readTemplate(WingDefinition def, ResourceManager resources) {
        // A null result means the template id could not be turned into a resource location.
        ResourceLocation file = SanctumEditorIO.resourceFile(def);
        if (file == null) {
            SanctumLog.warn("wing '{}': invalid template id '{}', using placeholder", def.id(), def.template());
            return null;
        }
        Optional<Resource> resource = resources.m_213713_(file);
        if (resource.isEmpty()) {
            SanctumLog.debug("wing '{}': template {} not found, using placeholder room", def.id(), file);
            return null;
        }
        // The stream is closed by try-with-resources. Any exception from reading or parsing the
        // NBT turns into a null return, which leads to the placeholder.
        try (InputStream in = resource.get().m_215507_()) {
            return WingTemplate.readStructure(NbtIo.m_128939_(in));
        } catch (Exception e) {
            SanctumLog.warn("wing '{}': template {} unreadable ({}), using placeholder room",
                    def.id(), file, e.getMessage());
            return null;
        }
    }

    /** Rebuilds one wing from a freshly saved structure tag without a datapack reload (editor fast path). */
    public static synchronized void hotSwap(WingDefinition def, CompoundTag structure) {
        WingTemplate.Parsed parsed = WingTemplate.readStructure(structure);
        Map<String, Wing> next = new LinkedHashMap<>(registry);
        next.put(def.id(), new Wing(def, WingTemplate.build(parsed, def), false));
        publish(next);
    }

    /**
     * Applies the editor's generated/ bank: each wing with an editor save there uses that save as
     * its template. No-op unless the dev editor is enabled.
     */
    public static void applyGeneratedOverrides(MinecraftServer server) {
        if (!SanctumConfig.EDITOR_ENABLED.get()) {
            return;
        }
        // This walks every defined wing, including disabled ones. Each hotSwap republishes, but
        // the loop keeps iterating the list it read at the start.
        for (Wing wing : allSorted) {
            Optional<CompoundTag> tag = SanctumEditorIO.readGenerated(server, wing.def());
            if (tag.isEmpty()) {
                continue;
            }
            try {
                hotSwap(wing.def(), tag.get());
                SanctumLog.debug("wing '{}': using template from generated/ (editor save)", wing.def().id());
            } catch (RuntimeException e) {
                SanctumLog.warn("wing '{}': generated template unusable ({})", wing.def().id(), e.getMessage());
            }
        }
    }

    /** All enabled wings, sorted by slot then id. */
    public static List<Wing> all() {
        // The returned list is the immutable snapshot itself. Callers cannot modify it, and it
        // does not change when the next publish runs.
        return enabledSorted;
    }

    /** Every defined wing, enabled or not, sorted by slot then id. */
    public static List<Wing> allWithDisabled() {
        return allSorted;
    }

    @Nullable
    public static Wing get(String id) {
        // Only enabled wings are found; a disabled id returns null here, and getAny is needed to
        // reach it.
        return enabledById.get(id);
    }

    /** Any defined wing, enabled or not. */
    @Nullable
    public static Wing getAny(String id) {
        return registry.get(id);
    }

    @Nullable
    public static WingDefinition def(String id) {
        Wing w = enabledById.get(id);
        return (w == null) ? null : w.def();
    }

    /** The enabled wing at slot 0, or null if there is none. */
    @Nullable
    public static Wing hub() {
        // Offset wings do not claim slots in apply, so more than one enabled wing may carry slot
        // 0. The first one in slot-then-id order is returned.
        for (Wing w : enabledSorted) {
            if (w.def().slot() == 0) {
                return w;
            }
        }
        return null;
    }

    /**
     * Empties all four views, so every getter afterwards returns an empty list or null until the
     * next publish.
     */
    public static void clear() {
        registry = Map.of();
        enabledById = Map.of();
        enabledSorted = List.of();
        allSorted = List.of();
    }

    public static String stats() {
        // Blocks and placeholders are counted over all defined wings, disabled ones included. The
        // enabled count comes only from enabledSorted.
        int blocks = 0;
        int placeholders = 0;
        for (Wing w : allSorted) {
            blocks += w.template().totalBlocks();
            if (w.placeholder()) {
                placeholders++;
            }
        }
        return enabledSorted.size() + " room(s) enabled (" + allSorted.size() + " defined), "
                + blocks + " template blocks in memory, " + placeholders + " placeholder room(s)";
    }
}
