// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher, written for RAD Companion from its calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs a command line through it. Words are split on spaces; a literal
 * matches its own word (and then it alone is tried), otherwise the argument children are tried in
 * the order they were added, each reading its value with its type. A node whose requirement fails
 * for the source is invisible. The line runs the command of the node it ends on; when no path
 * reaches the end, the error of the path that got furthest is thrown.
 */
public class CommandDispatcher<S> {

    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (without a leading slash) for {@code source} and runs it; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Outcome<S> outcome = reader.canRead()
                ? walk(root, reader, source, new LinkedHashMap<>(), input)
                : Outcome.failure(new CommandSyntaxException(UNKNOWN_COMMAND), 0);
        if (outcome.context == null) throw outcome.error;
        return outcome.context.getCommand().run(outcome.context);
    }

    /** Tries the children of {@code node} on the word at the reader's cursor. */
    private Outcome<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                            String input) {
        int start = reader.getCursor();
        String word = new StringReader(reader).readUntilSpace();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getOrderedChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                candidates.clear();
                candidates.add(child);
                break;
            }
            if (child instanceof ArgumentCommandNode) candidates.add(child);
        }
        Outcome<S> best = null;
        for (CommandNode<S> child : candidates) {
            StringReader r = new StringReader(reader);
            Outcome<S> outcome;
            try {
                Map<String, Object> childArgs = args;
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    Object value = argument.getType().parse(r);
                    childArgs = new LinkedHashMap<>(args);
                    childArgs.put(argument.getName(), value);
                } else {
                    r.setCursor(start + word.length());
                }
                outcome = after(child, r, source, childArgs, input);
            } catch (CommandSyntaxException e) {
                outcome = Outcome.failure(e, r.getCursor());
            }
            if (outcome.context != null) return outcome;
            if (best == null || outcome.position > best.position) best = outcome;
        }
        return best != null ? best : Outcome.failure(new CommandSyntaxException(UNKNOWN_COMMAND), start);
    }

    /** After a node has read its word: the end of the line runs it, a space goes on to its children. */
    private Outcome<S> after(CommandNode<S> node, StringReader r, S source, Map<String, Object> args, String input) {
        if (r.canRead() && r.peek() != ' ') {
            return Outcome.failure(new CommandSyntaxException(TRAILING_DATA), r.getCursor());
        }
        if (r.canRead()) r.skip();
        if (r.canRead()) return walk(node, r, source, args, input);
        if (node.getCommand() == null) {
            return Outcome.failure(new CommandSyntaxException(UNKNOWN_COMMAND), r.getCursor());
        }
        return Outcome.success(new CommandContext<>(source, input, args, node.getCommand()));
    }

    private static final class Outcome<S> {
        final CommandContext<S> context;
        final CommandSyntaxException error;
        final int position;

        private Outcome(CommandContext<S> context, CommandSyntaxException error, int position) {
            this.context = context;
            this.error = error;
            this.position = position;
        }

        static <S> Outcome<S> success(CommandContext<S> context) {
            return new Outcome<>(context, null, Integer.MAX_VALUE);
        }

        static <S> Outcome<S> failure(CommandSyntaxException error, int position) {
            return new Outcome<>(null, error, position);
        }
    }
}
