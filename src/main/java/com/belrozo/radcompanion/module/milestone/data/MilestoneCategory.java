/*
 * Fixed milestone categories with short and display labels, a lower-case serialized name, lenient
 * parsing and cyclic stepping.
 */
package com.belrozo.radcompanion.module.milestone.data;

import java.util.Locale;

public enum MilestoneCategory {
    DIMENSION("Dims", "Dimension"),
    BOSS("Bosses", "Boss"),
    ITEM("Items", "Item"),
    QUEST("Quests", "Quest"),
    MISC("Misc", "Misc");

    private final String shortLabel;
    private final String displayLabel;

    MilestoneCategory(String shortLabel, String displayLabel) {
        this.shortLabel = shortLabel;
        this.displayLabel = displayLabel;
    }

    public String shortLabel() { return shortLabel; }
    public String displayLabel() { return displayLabel; }
    public String serializedName() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Accepts singular, plural and a few aliases regardless of case, so " Chapters" maps to QUEST.
     * Null, blank and unrecognised input, including "misc", all map to MISC, so each
     * serializedName parses back to its own constant.
     */
    public static MilestoneCategory fromString(String raw) {
        if (raw == null || raw.isBlank()) return MISC;
        String clean = raw.trim().toLowerCase(Locale.ROOT);
        return switch (clean) {
            case "dimension", "dimensions", "dim", "dims" -> DIMENSION;
            case "boss", "bosses" -> BOSS;
            case "item", "items" -> ITEM;
            case "quest", "quests", "chapter", "chapters" -> QUEST;
            default -> MISC;
        };
    }

    /**
     * Wraps around by ordinal, so MISC steps back to DIMENSION.
     */
    public MilestoneCategory next() {
        MilestoneCategory[] vals = values();
        return vals[(ordinal() + 1) % vals.length];
    }
}
