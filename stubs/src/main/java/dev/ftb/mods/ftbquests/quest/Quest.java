// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.quest.Quest, written for RAD Companion from its reflective
// lookups (field id, getCodeString, getTags). Not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.List;
import java.util.Locale;

/** A quest of the quest file: its id and its tags. */
public final class Quest {
    public final long id;
    private final List<String> tags;

    public Quest(long id, List<String> tags) {
        this.id = id;
        this.tags = List.copyOf(tags);
    }

    /** The id as 16 upper-case hex digits, the code players and pack makers write. */
    public String getCodeString() {
        return String.format(Locale.ROOT, "%016X", id);
    }

    public List<String> getTags() {
        return tags;
    }
}
