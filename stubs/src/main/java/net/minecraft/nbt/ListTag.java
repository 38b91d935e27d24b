// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.nbt;

import java.util.ArrayList;

/** A list of tags (type id 9). */
public class ListTag extends ArrayList<Tag> implements Tag {
    /**
     * Unlike Minecraft's list, this accepts elements of different types.
     */
    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(t -> copy.add(t.copy()));
        return copy;
    }
}
