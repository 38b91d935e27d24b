// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.nbt;

/** A saved value. Type ids: 1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array, 12 long array. */
public interface Tag {
    byte getId();

    /** A deep copy. */
    Tag copy();
}
