/*
 * Client-only setup that links the chess clock menu type to its screen once the client setup event
 * fires.
 */
package cydara.client;

import cydara.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Listens on the mod event bus and loads only on the client distribution.
 */
@Mod.EventBusSubscriber(modid = "cydara", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CydaRaClient {
    private CydaRaClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread, pairing ModMenus.CHESS_CLOCK
        // with a factory that builds a ChessClockScreen.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                ModMenus.CHESS_CLOCK.get(),
                (menu, inventory, title) -> new ChessClockScreen(menu, inventory, title)
        ));
    }
}
