// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException, written for RAD Companion from its calls.
package com.mojang.brigadier.exceptions;

/** A command that cannot be parsed or run; getMessage() is the text the player sees. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
