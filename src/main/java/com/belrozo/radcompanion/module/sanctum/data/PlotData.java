/*
 * Holds one player's persistent Sanctum state and converts it to and from NBT. save writes every
 * field into a CompoundTag, and load rebuilds a PlotData from one, using writeIntMap/readIntMap
 * for the version maps and writeStringSet/readStringSet for the string sets. save always stamps
 * layout version 2. load clears the built-state collections of any tag stamped lower, while the
 * Caretaker's memory (intro, heard sets, lastTalk) and returnPos carry over. The collections are
 * final but mutable, and load and other code fill them in place.
 */
package com.belrozo.radcompanion.module.sanctum.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;

import org.jetbrains.annotations.Nullable;

/**
 * One player's Sanctum plot and what the Caretaker remembers about them.
 */
public final class PlotData {

    /**
     * Sequential slot the plot occupies.
     */
    public final int plotIndex;

    /** Whether the Caretaker's intro has been shown. */
    public boolean introSeen;

    /** Wing template versions last built into this plot. */
    public final Map<String, Integer> templateVersion = new HashMap<>();

    /** Paint cursor of each wing: how many of its template cells are painted. */
    public final Map<String, Integer> painted = new HashMap<>();
    /**
     * Base template versions of this plot's grid.
     */
    public final Map<String, Integer> baseVersion = new HashMap<>();
    /** Trophy slots marked collected. */
    public final Set<String> trophies = new HashSet<>();
    /**
     * Where the player returns when leaving the Sanctum.
     */
    @Nullable
    public GlobalPos returnPos;
    /**
     * Wings whose completion the Caretaker has already acknowledged — a wing id,
     * or {@code "*"} for the whole Sanctum complete.
     */
    public final Set<String> completionHeard = new HashSet<>();
    /**
     * Milestones the Caretaker has already commented on.
     */
    public final Set<String> milestonesHeard = new HashSet<>();
    /**
     * Last game tick this player spoke to the Caretaker — lets the absence line
     * fire after a long time away.
     */
    public long lastTalk;

    /**
     * Only the index is set here, so a new plot starts with empty maps and sets, introSeen false,
     * lastTalk 0 and no returnPos. Caretaker code treats a lastTalk of 0 as never having talked.
     */
    public PlotData(int plotIndex) {
        this.plotIndex = plotIndex;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("plotIndex", plotIndex);
        tag.m_128379_("introSeen", introSeen);
        tag.m_128365_("templateVersion", writeIntMap(templateVersion));
        tag.m_128365_("painted", writeIntMap(painted));
        // Written as a constant, so a plot loaded from an older layout is reset by load and then
        // saved back as version 2.
        tag.m_128405_("stageModel", 2); // layout version; older plots are reset on load
        tag.m_128365_("baseVersion", writeIntMap(baseVersion));
        tag.m_128365_("trophies", writeStringSet(trophies));
        tag.m_128365_("completionHeard", writeStringSet(completionHeard));
        tag.m_128365_("milestonesHeard", writeStringSet(milestonesHeard));
        tag.m_128356_("lastTalk", lastTalk);
        if (returnPos != null) {
            // The position goes through the GlobalPos codec. If encoding produces no result, the
            // key is simply omitted and the plot later loads with a null returnPos.
            GlobalPos.f_122633_.encodeStart(NbtOps.f_128958_, returnPos).result()
                    .ifPresent(t -> tag.m_128365_("returnPos", t));
        }
        return tag;
    }

    public static PlotData load(CompoundTag tag) {
        // Each read tolerates an absent key because the NBT getters fall back to defaults, so a
        // bare tag yields a fresh plot with index 0.
        PlotData plot = new PlotData(tag.m_128451_("plotIndex"));
        plot.introSeen = tag.m_128471_("introSeen");
        readIntMap(tag.m_128469_("templateVersion"), plot.templateVersion);
        readIntMap(tag.m_128469_("painted"), plot.painted);
        readIntMap(tag.m_128469_("baseVersion"), plot.baseVersion);
        // The element type requested here must agree with the string tags that writeStringSet
        // produces, or the set comes back empty.
        readStringSet(tag.m_128437_("trophies", 8), plot.trophies);
        readStringSet(tag.m_128437_("completionHeard", 8), plot.completionHeard);
        readStringSet(tag.m_128437_("milestonesHeard", 8), plot.milestonesHeard);
        plot.lastTalk = tag.m_128454_("lastTalk");
        // When the codec cannot parse the stored position, returnPos stays null rather than
        // failing the load.
        if (tag.m_128441_("returnPos")) {
            GlobalPos.f_122633_.parse(NbtOps.f_128958_, tag.m_128423_("returnPos")).result()
                    .ifPresent(pos -> plot.returnPos = pos);
        }
        // Plots saved before layout version 2 drop their built state so it gets rebuilt.
        if (tag.m_128451_("stageModel") < 2) {
            // Example: a tag stamped 1, or with no stageModel at all (which reads as 0), keeps
            // introSeen, completionHeard, milestonesHeard, lastTalk and returnPos but comes back
            // with empty version maps and no trophies.
            plot.templateVersion.clear();
            plot.baseVersion.clear();
            plot.painted.clear();
            plot.trophies.clear();
        }
        return plot;
    }

    /**
     * Small int-valued maps round-trip as a {@link CompoundTag}.
     */
    private static CompoundTag writeIntMap(Map<String, Integer> map) {
        CompoundTag tag = new CompoundTag();
        // Each map key becomes a tag key holding its int value, so keys must be unique strings,
        // which a Map already guarantees.
        map.forEach(tag::m_128405_);
        return tag;
    }

    private static void readIntMap(CompoundTag tag, Map<String, Integer> out) {
        for (String key : tag.m_128431_()) {
            // Every key present in the tag is copied into the caller's map, which is added to
            // rather than replaced.
            out.put(key, tag.m_128451_(key));
        }
    }

    /**
     * A set of strings round-trips as a {@link ListTag} of string tags.
     */
    private static ListTag writeStringSet(Set<String> set) {
        ListTag list = new ListTag();
        for (String value : set) {
            // Iteration order of the HashSet decides the list order, which does not matter because
            // readStringSet puts everything back into a set.
            list.add(StringTag.m_129297_(value));
        }
        return list;
    }

    private static void readStringSet(ListTag list, Set<String> out) {
        for (int i = 0; i < list.size(); i++) {
            // A duplicate string in the list collapses to a single set entry.
            out.add(list.m_128778_(i));
        }
    }
}
