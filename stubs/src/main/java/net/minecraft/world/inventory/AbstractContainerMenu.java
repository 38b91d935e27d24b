// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: its type, window id and slots. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final MenuType<?> type;
    private final int containerId;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.containerId = containerId;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        // Minecraft also sets the slot's index; here it is only listed.
        slots.add(slot);
        return slot;
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** clicked: a click on a slot (nothing happens by default). */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    }

    /** Host side. */
    public MenuType<?> getType() {
        return type;
    }

    /** Host side: the window id. */
    public int containerId() {
        return containerId;
    }
}
