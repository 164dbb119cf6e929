// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.quest.ServerQuestFile, written for RAD Companion from its
// reflective lookups (INSTANCE, getOrCreateTeamData(Entity), getQuest(long)). Not the real mod.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.architectury.event.EventActor;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The server's quest file: the quests it knows and each team's data (here one team per player).
 * A quest is known once the `quest` console line has named it.
 */
public final class ServerQuestFile {
    public static final ServerQuestFile INSTANCE = new ServerQuestFile();

    private final Map<Long, Quest> quests = new HashMap<>();
    private final Map<UUID, TeamData> teams = new HashMap<>();

    private ServerQuestFile() {
    }

    public TeamData getOrCreateTeamData(Entity entity) {
        return teams.computeIfAbsent(entity.m_20148_(), id -> new TeamData());
    }

    public Quest getQuest(long id) {
        return quests.get(id);
    }

    /**
     * The player completes the quest (known by now, with these tags if new): the team's data marks
     * it and QUEST's listeners are called with the team's online member. False when it was done.
     */
    public boolean complete(ServerPlayer player, long id, List<String> tags) {
        Quest quest = quests.computeIfAbsent(id, k -> new Quest(k, tags));
        if (!getOrCreateTeamData(player).complete(quest)) return false;
        ObjectCompletedEvent event = new ObjectCompletedEvent(quest, List.of(player));
        for (EventActor<ObjectCompletedEvent> listener : ObjectCompletedEvent.QUEST.listeners()) listener.act(event);
        return true;
    }
}
