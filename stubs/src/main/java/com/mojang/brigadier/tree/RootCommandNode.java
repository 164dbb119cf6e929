// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode, written for RAD Companion from its calls.
package com.mojang.brigadier.tree;

/** The nameless root of a dispatcher's tree; its children are the top-level commands. */
public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
