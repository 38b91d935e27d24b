// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    /** Registry id ("minecraft:clock"), set when registered. */
    public String id;

    /**
     * Properties ignored, unlike Minecraft.
     */
    public Item(Item.Properties properties) {
    }

    public Item setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    public static class Properties {
    }
}
