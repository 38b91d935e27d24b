// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.level;

/** What block shapes and face checks are asked about (the mod passes its Level). */
public interface BlockGetter {
}
