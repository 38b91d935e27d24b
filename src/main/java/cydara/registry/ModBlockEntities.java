/*
 * Registers the chess clock block entity type under the "cydara" namespace, shared by both chess
 * clock blocks. register must be given the mod event bus so the deferred entries are created.
 */
package cydara.registry;

import cydara.block.entity.ChessClockBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types for the "cydara" namespace.
 */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "cydara");

    /**
     * One type covers both CHESS_CLOCK and CHESS_CLOCK_NEW, which is why the menu accepts either
     * block.
     */
    public static final RegistryObject<BlockEntityType<ChessClockBlockEntity>> CHESS_CLOCK = BLOCK_ENTITIES.register(
            "chess_clock",
            () -> BlockEntityType.Builder.m_155273_(
                    ChessClockBlockEntity::new,
                    ModBlocks.CHESS_CLOCK.get(),
                    ModBlocks.CHESS_CLOCK_NEW.get()
            ).m_58966_(null)
    );

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
