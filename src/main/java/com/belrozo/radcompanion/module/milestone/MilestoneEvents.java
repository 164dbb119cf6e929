/*
 * Routes server-side player lifecycle, datapack and trigger events for milestones to
 * MilestoneStorage, MilestoneRegistry and MilestoneManager. Join, respawn, clone, dimension change
 * and logout keep the cached storage, perks, game stages and cosmetics in step with the player.
 * onTrigger is the unlock path: it looks up milestones for the event's trigger type, skips
 * unlocked ones, tests each and unlocks the matches.
 */
package com.belrozo.radcompanion.module.milestone;

import com.belrozo.radcompanion.core.trigger.TriggerEvent;
import com.belrozo.radcompanion.module.milestone.command.MilestoneSubcommand;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneIds;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;
import com.belrozo.radcompanion.module.milestone.data.MilestoneRegistry;
import com.belrozo.radcompanion.module.milestone.data.MilestoneStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Forge-bus handlers for the milestone module. Wired into MinecraftForge.EVENT_BUS via the module. */
public final class MilestoneEvents {

    private MilestoneEvents() {}

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(MilestoneRegistry.createMilestoneListener());
        event.addListener(MilestoneRegistry.createRankListener());
        event.addListener(MilestoneRegistry.createMasteryListener());
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        MilestoneSubcommand.registerAliases(event.getDispatcher());
    }

    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The copy from the old player entity must run before the cache eviction and perk refresh,
        // which then act on the new entity.
        MilestoneStorage.copyOnClone(event.getOriginal(), event.getEntity());
        if (event.getEntity() instanceof ServerPlayer sp) {
            MilestoneStorage.evict(sp.m_20148_());
            MilestoneManager.refreshPlayerPerks(sp);
        }
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Perks are refreshed before any syncing. Cosmetics are then exchanged in both
            // directions: this player's go to those nearby, then nearby players' come to this one.
            MilestoneManager.refreshPlayerPerks(sp);
            MilestoneManager.syncUnlockedGameStages(sp);
            MilestoneManager.syncCompletedQuests(sp);
            MilestoneManager.syncToPlayer(sp, 0, false);
            MilestoneManager.broadcastCosmeticToNearby(sp);
            MilestoneManager.syncNearbyCosmeticsTo(sp);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Eviction runs for any player entity, without the ServerPlayer check the other handlers
        // use.
        MilestoneStorage.evict(event.getEntity().m_20148_());
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Same sequence as login, except that completed quests are not re-synced.
            MilestoneManager.refreshPlayerPerks(sp);
            MilestoneManager.syncUnlockedGameStages(sp);
            MilestoneManager.syncToPlayer(sp, 0, false);
            MilestoneManager.broadcastCosmeticToNearby(sp);
            MilestoneManager.syncNearbyCosmeticsTo(sp);
        }
    }

    // Push the target's cosmetic to the player that just started tracking them.
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer tracker
                && event.getTarget() instanceof ServerPlayer target) {
            MilestoneManager.sendCosmeticToViewer(target, tracker);
        }
    }

    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Re-send cosmetics both ways after the dimension change.
            MilestoneManager.broadcastCosmeticToNearby(sp);
            MilestoneManager.syncNearbyCosmeticsTo(sp);
        }
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Forge sets a player only when syncing to one joining player, and then only definitions
        // are sent. A null player means a reload for everyone, so every online player also gets a
        // fresh sync after the new definitions.
        if (event.getPlayer() != null) {
            MilestoneManager.sendDefs(event.getPlayer());
        } else {
            for (ServerPlayer sp : event.getPlayerList().m_11314_()) {
                MilestoneManager.sendDefs(sp);
                MilestoneManager.syncToPlayer(sp, 0, false);
            }
        }
    }

    public static void onTrigger(TriggerEvent event) {
        // Block-break events are matched against milestones registered under the y_level trigger
        // instead, since the module subscribes to block_break but not to y_level.
        boolean yLevel = "block_break".equals(event.type());
        String type = yLevel ? "y_level" : event.type();

        for (MilestoneDefinition m : MilestoneRegistry.byTrigger(type)) {
            if (MilestoneStorage.hasUnlocked(event.player(), m.id())) continue;

            boolean hit;
            if (yLevel) {
                // Y-level milestones hit at or below their threshold: a break with value 12
                // against threshold 16 unlocks, while one with value 20 does not.
                hit = event.value() <= m.triggerThreshold();
            } else if ("quest".equals(type)) {
                // Quests also match when the event's aliases contain the path part of the
                // milestone ID.
                hit = event.matches(m.triggerTarget())
                        || event.aliases().contains(MilestoneIds.pathOf(m.id()));
            } else {
                hit = event.matches(m.triggerTarget());
            }

            // One event can unlock several milestones, because the loop does not stop at the first
            // hit.
            if (hit) MilestoneManager.unlock(event.player(), m.id());
        }
    }

    public static void clearState() {
        MilestoneStorage.clearCache();
    }
}
