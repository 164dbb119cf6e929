// Stand-in for FTB Quests' dev.ftb.mods.ftbquests.events.ObjectCompletedEvent, written for RAD Companion from its
// reflective lookups (static QUEST, getObject, getOnlineMembers). Not the real mod.
package dev.ftb.mods.ftbquests.events;

import java.util.List;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.server.level.ServerPlayer;

/** A quest was completed: the quest and the online members of the team that completed it. */
public final class ObjectCompletedEvent {
    public static final Event<EventActor<ObjectCompletedEvent>> QUEST = new Event<>();

    private final Quest quest;
    private final List<ServerPlayer> onlineMembers;

    public ObjectCompletedEvent(Quest quest, List<ServerPlayer> onlineMembers) {
        this.quest = quest;
        this.onlineMembers = List.copyOf(onlineMembers);
    }

    public Quest getObject() {
        return quest;
    }

    public List<ServerPlayer> getOnlineMembers() {
        return onlineMembers;
    }
}
