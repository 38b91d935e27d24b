/*
 * Mod entry point: the constructor takes the mod loading context, adds the common-setup listener
 * and hands the mod event bus to each of the five registries, then subscribes this instance to the
 * global Forge bus. Common setup queues the animation bridge's initialisation, server start only
 * logs, and command registration passes the dispatcher to ChessCommands.
 */
package cydara;

import cydara.animation.AnimaTrucBridge;
import cydara.command.ChessCommands;
import cydara.registry.ModBlockEntities;
import cydara.registry.ModBlocks;
import cydara.registry.ModItems;
import cydara.registry.ModMenus;
import cydara.registry.ModTabs;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CydaRa.MODID)
public class CydaRa {
    public static final String MODID = "cydara";
    private static final Logger LOGGER = LogUtils.getLogger();

    public CydaRa(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        modEventBus.addListener(this::commonSetup);

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModTabs.register(modEventBus);

        // The instance, not the class, is registered, so the two non-static @SubscribeEvent
        // methods below are the ones picked up.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs initialize on the main thread after the parallel setup phase, not on
        // the setup worker thread.
        event.enqueueWork(AnimaTrucBridge::initialize);
        LOGGER.info("CydaRa systems initialized");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("CydaRa server is starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ChessCommands.register(event.getDispatcher());
    }
}
