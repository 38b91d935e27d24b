// Stand-in for Brigadier, written for this project: not Brigadier's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one space-free token into an argument value. */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
