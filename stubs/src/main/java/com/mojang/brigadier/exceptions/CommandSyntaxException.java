// Stand-in for Brigadier, written for this project: not Brigadier's code.
package com.mojang.brigadier.exceptions;

/** A command line that does not fit the tree (unknown, incomplete or not permitted). */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
