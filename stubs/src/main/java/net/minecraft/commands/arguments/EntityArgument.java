// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.EntityArgument, written for RAD Companion from its calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: a name, @s, @a or @p; one player for player(), any number for players(). */
public class EntityArgument implements ArgumentType<EntitySelector> {

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true);
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false);
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** getPlayers: the selected players, or "No player was found" when there are none. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Vanilla also reads selector arguments in brackets, such as @a[distance=..5]; this
            // stub reads only the letter after @.
            String type = reader.readUnquotedString();
            String text = "@" + type;
            // @r is refused here, unlike vanilla, where @r picks one random player and is accepted
            // for players.
            if (type.equals("e") || type.equals("r")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
            }
            if (!type.equals("s") && !type.equals("a") && !type.equals("p")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + text + "'");
            }
            if (single && text.equals("@a")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
            }
            return new EntitySelector(text);
        }
        // A UUID is read here as a name and matched only against player names, unlike vanilla,
        // which finds the player by that UUID.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Invalid name or UUID");
        }
        return new EntitySelector(name);
    }
}
