/*
 * Collects the mod's menu types in a deferred register and adds them to the game registry once
 * register hooks that register to the mod event bus.
 */
package cydara.registry;

import cydara.menu.ChessClockMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The registry ID is "cydara", and the menu's full ID is "cydara:chess_clock".
 */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "cydara");

    /**
     * IForgeMenuType.create passes the extra data buffer sent on opening to the ChessClockMenu
     * constructor; CHESS_CLOCK.get() works only after registration has run.
     */
    public static final RegistryObject<MenuType<ChessClockMenu>> CHESS_CLOCK =
            MENUS.register("chess_clock", () -> IForgeMenuType.create(ChessClockMenu::new));

    private ModMenus() {
    }

    /**
     * Call during mod construction, or the chess clock menu is never registered.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
