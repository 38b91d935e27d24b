// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view of a container slot at a place in the screen. */
public class Slot {
    private final Container container;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    /** Host side: sets the item (as the game's sync does on the client). */
    public void set(ItemStack stack) {
        // No setChanged call, unlike Minecraft's Slot.set.
        container.m_6836_(slot, stack);
    }
}
