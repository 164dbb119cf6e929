// Stand-in for GameStages' net.darkhax.gamestages.GameStageHelper, written for RAD Companion from its reflective
// lookups (hasStage, addStage, syncPlayer). Not the real mod.
package net.darkhax.gamestages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.darkhax.gamestages.event.GameStageEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/** Each player's stages, kept while the program runs; adding a new stage posts GameStageEvent.Added on the Forge bus. */
public final class GameStageHelper {
    private static final Map<UUID, Set<String>> STAGES = new HashMap<>();

    private GameStageHelper() {
    }

    public static boolean hasStage(Player player, String stage) {
        return STAGES.getOrDefault(player.m_20148_(), Set.of()).contains(stage);
    }

    public static void addStage(ServerPlayer player, String stage) {
        if (STAGES.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(stage)) {
            MinecraftForge.EVENT_BUS.post(new GameStageEvent.Added(player, stage));
        }
    }

    /** Sends the stages to the player's client; nothing on the client reads them here. */
    public static void syncPlayer(ServerPlayer player) {
    }
}
