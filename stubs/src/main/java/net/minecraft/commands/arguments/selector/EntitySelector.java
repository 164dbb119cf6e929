// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector, written for RAD Companion from its calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * A parsed player selector: a player name, @s (the source), @a (every player) or @p (the source
 * when it is a player, else the first player online). Resolved against the server's player list.
 */
public class EntitySelector {

    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** The players selected for this source; may be empty. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> out = new ArrayList<>();
        switch (text) {
            case "@s" -> {
                if (source.m_81373_() instanceof ServerPlayer self) out.add(self);
            }
            case "@a" -> out.addAll(online);
            case "@p" -> {
                if (source.m_81373_() instanceof ServerPlayer self) out.add(self);
                else if (!online.isEmpty()) out.add(online.get(0));
            }
            default -> {
                for (ServerPlayer player : online) {
                    if (player.m_36316_().getName().equalsIgnoreCase(text)) {
                        out.add(player);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** The one player selected, or "No player was found". */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }
}
