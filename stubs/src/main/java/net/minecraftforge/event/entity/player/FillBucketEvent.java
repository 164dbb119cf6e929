// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.player.FillBucketEvent, written for RAD Companion from its calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a player uses a bucket in a level; cancelling it stops the bucket. */
@Cancelable
public class FillBucketEvent extends PlayerEvent {
    private final Level level;

    public FillBucketEvent(Player player, Level level) {
        super(player);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
