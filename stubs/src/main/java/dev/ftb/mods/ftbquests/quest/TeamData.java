// Stand-in for FTB Quests' team data, written for RAD Companion from its reflective lookups (isCompleted(quest)).
// Not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashSet;
import java.util.Set;

/** A team's progress: the ids of the quests it has completed. */
public final class TeamData {
    private final Set<Long> completed = new HashSet<>();

    public boolean isCompleted(Quest quest) {
        return completed.contains(quest.id);
    }

    /** Marks the quest completed; false when it already was. */
    boolean complete(Quest quest) {
        return completed.add(quest.id);
    }
}
