// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen constructor of each menu type. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?>> CONSTRUCTORS = new ConcurrentHashMap<>();

    private MenuScreens() {
    }

    /** register */
    public static <M extends AbstractContainerMenu> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M> constructor) {
        CONSTRUCTORS.put(type, constructor);
    }

    /** Host side: the screen for a client menu, or null when its type has no screen. */
    @SuppressWarnings("unchecked")
    public static AbstractContainerScreen<?> create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor<AbstractContainerMenu> constructor = (ScreenConstructor<AbstractContainerMenu>) CONSTRUCTORS.get(menu.getType());
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu> {
        AbstractContainerScreen<M> create(M menu, Inventory inventory, Component title);
    }
}
