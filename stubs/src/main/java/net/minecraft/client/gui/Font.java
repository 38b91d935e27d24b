// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.client.gui;

/** The text renderer; nothing is measured or drawn. */
public class Font {
}
