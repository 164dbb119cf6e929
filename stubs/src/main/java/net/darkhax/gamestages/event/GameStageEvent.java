// Stand-in for GameStages' net.darkhax.gamestages.event.GameStageEvent, written for RAD Companion from its
// reflective lookups (GameStageEvent$Added, a Forge event with getStageName and getEntity). Not the real mod.
package net.darkhax.gamestages.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** An event about one of a player's stages. */
public class GameStageEvent extends PlayerEvent {
    private final String stageName;

    public GameStageEvent(Player player, String stageName) {
        super(player);
        this.stageName = stageName;
    }

    public String getStageName() {
        return stageName;
    }

    /** Posted on the Forge bus when a stage was added to a player. */
    public static class Added extends GameStageEvent {
        public Added(Player player, String stageName) {
            super(player, stageName);
        }
    }
}
