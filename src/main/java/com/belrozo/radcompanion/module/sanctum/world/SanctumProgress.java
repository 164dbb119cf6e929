/*
 * Computes, for each Sanctum wing, how many of its exhibited relics the player has unlocked out of
 * those its template exhibits, plus the first locked relic in exhibit order. Unlock ids come from
 * MailboxManager, wings from WingReloadListener and the ordered relic list from
 * TrophyManager.relicsOf. Exhibits map to relics by the same 1-based index that TrophyManager.sync
 * uses, so both agree on which relic an exhibit stands for.
 */
package com.belrozo.radcompanion.module.sanctum.world;

import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.sanctum.config.WingReloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reads the Sanctum back as a collector sees it: per room, how many of its relics
 * this player has unlocked against how many the room exhibits, and the first one
 * still missing.
 */
public final class SanctumProgress {

    /**
     * shown and total count exhibits, not distinct relics, so two exhibits with the same index
     * count twice. nextMissing is null once every counted exhibit is unlocked.
     */
    public record Room(String wingId, int shown, int total, @Nullable EntryDefinition nextMissing) {
        public boolean complete() { return shown >= total; }
    }

    private SanctumProgress() {}

    public static List<Room> compute(ServerPlayer player) {
        Set<String> unlocked = MailboxManager.unlockedCodexIds(player);
        List<Room> out = new ArrayList<>();
        for (WingReloadListener.Wing wing : WingReloadListener.all()) {
            List<EntryDefinition> relics = TrophyManager.relicsOf(wing.def().codexWing());
            // Wings whose codex wing yields no relics, including blank or * ids, leave no Room in
            // the result.
            if (relics.isEmpty()) continue;
            int shown = 0;
            int total = 0;
            EntryDefinition next = null;
            for (WingTemplate.Exhibit ex : wing.template().exhibits()) {
                // Indexes are 1-based. An exhibit pointing past the list, such as index 5 with 3
                // relics, is neither counted nor reported as missing.
                if (ex.index() < 1 || ex.index() > relics.size()) continue;
                EntryDefinition relic = relics.get(ex.index() - 1);
                total++;
                if (unlocked.contains(relic.id())) {
                    shown++;
                } else if (next == null) {
                    next = relic;
                }
            }
            // Rooms whose exhibits all fell out of range are dropped, so callers never receive a
            // Room with total 0.
            if (total > 0) out.add(new Room(wing.def().id(), shown, total, next));
        }
        return out;
    }
}
