/*
 * Declares the item form of the mod's blocks through a second DeferredRegister, each item built
 * from a block's RegistryObject in ModBlocks. The item suppliers call .get() on those blocks only
 * when Forge runs item registration, which comes after block registration. For that reason, both
 * this register and ModBlocks' register must be attached to the mod event bus through their
 * register methods.
 */
package cydara.registry;

import cydara.item.ChessClockItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item registry for the "cydara" namespace. Every item here is a BlockItem, or a ChessClockItem,
 * wrapping a block from ModBlocks under the same registry name.
 */
public final class ModItems {
    /**
     * Declared first for the same reason as ModBlocks.BLOCKS: every later field calls
     * ITEMS.register during static initialization.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "cydara");

    /**
     * Each supplier reads ModBlocks' .get() inside the lambda rather than when the field
     * initializes, because the block does not exist until block registration has run.
     */
    public static final RegistryObject<Item> BOARD_WHITE = ITEMS.register(
            "board_white",
            () -> new BlockItem(ModBlocks.BOARD_WHITE.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> BOARD_BLACK = ITEMS.register(
            "board_black",
            () -> new BlockItem(ModBlocks.BOARD_BLACK.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> BOARD_WOOD_WHITE = ITEMS.register(
            "board_wood_white",
            () -> new BlockItem(ModBlocks.BOARD_WOOD_WHITE.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> BOARD_WOOD_BLACK = ITEMS.register(
            "board_wood_black",
            () -> new BlockItem(ModBlocks.BOARD_WOOD_BLACK.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> BOARD_WOOD_BORDER_LIGHT = ITEMS.register(
            "board_wood_border_light",
            () -> new BlockItem(ModBlocks.BOARD_WOOD_BORDER_LIGHT.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> BOARD_WOOD_BORDER_DARK = ITEMS.register(
            "board_wood_border_dark",
            () -> new BlockItem(ModBlocks.BOARD_WOOD_BORDER_DARK.get(), new Item.Properties())
    );

    /**
     * Clock items use ChessClockItem instead of a plain BlockItem, each wrapping its own clock
     * variant.
     */
    public static final RegistryObject<Item> CHESS_CLOCK = ITEMS.register(
            "chess_clock",
            () -> new ChessClockItem(ModBlocks.CHESS_CLOCK.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> CHESS_CLOCK_NEW = ITEMS.register(
            "chess_clock_new",
            () -> new ChessClockItem(ModBlocks.CHESS_CLOCK_NEW.get(), new Item.Properties())
    );

    /**
     * Piece items follow the same classic, wood and checker groups as ModBlocks. Each one goes
     * through registerBlockItem with default Item.Properties.
     */
    public static final RegistryObject<Item> WHITE_PAWN = registerBlockItem("white_pawn", ModBlocks.WHITE_PAWN);
    public static final RegistryObject<Item> WHITE_ROOK = registerBlockItem("white_rook", ModBlocks.WHITE_ROOK);
    public static final RegistryObject<Item> WHITE_KNIGHT = registerBlockItem("white_knight", ModBlocks.WHITE_KNIGHT);
    public static final RegistryObject<Item> WHITE_BISHOP = registerBlockItem("white_bishop", ModBlocks.WHITE_BISHOP);
    public static final RegistryObject<Item> WHITE_QUEEN = registerBlockItem("white_queen", ModBlocks.WHITE_QUEEN);
    public static final RegistryObject<Item> WHITE_KING = registerBlockItem("white_king", ModBlocks.WHITE_KING);

    public static final RegistryObject<Item> BLACK_PAWN = registerBlockItem("black_pawn", ModBlocks.BLACK_PAWN);
    public static final RegistryObject<Item> BLACK_ROOK = registerBlockItem("black_rook", ModBlocks.BLACK_ROOK);
    public static final RegistryObject<Item> BLACK_KNIGHT = registerBlockItem("black_knight", ModBlocks.BLACK_KNIGHT);
    public static final RegistryObject<Item> BLACK_BISHOP = registerBlockItem("black_bishop", ModBlocks.BLACK_BISHOP);
    public static final RegistryObject<Item> BLACK_QUEEN = registerBlockItem("black_queen", ModBlocks.BLACK_QUEEN);
    public static final RegistryObject<Item> BLACK_KING = registerBlockItem("black_king", ModBlocks.BLACK_KING);

    public static final RegistryObject<Item> WHITE_PAWN_WOOD = registerBlockItem("white_pawn_wood", ModBlocks.WHITE_PAWN_WOOD);
    public static final RegistryObject<Item> WHITE_ROOK_WOOD = registerBlockItem("white_rook_wood", ModBlocks.WHITE_ROOK_WOOD);
    public static final RegistryObject<Item> WHITE_KNIGHT_WOOD = registerBlockItem("white_knight_wood", ModBlocks.WHITE_KNIGHT_WOOD);
    public static final RegistryObject<Item> WHITE_BISHOP_WOOD = registerBlockItem("white_bishop_wood", ModBlocks.WHITE_BISHOP_WOOD);
    public static final RegistryObject<Item> WHITE_QUEEN_WOOD = registerBlockItem("white_queen_wood", ModBlocks.WHITE_QUEEN_WOOD);
    public static final RegistryObject<Item> WHITE_KING_WOOD = registerBlockItem("white_king_wood", ModBlocks.WHITE_KING_WOOD);

    public static final RegistryObject<Item> BLACK_PAWN_WOOD = registerBlockItem("black_pawn_wood", ModBlocks.BLACK_PAWN_WOOD);
    public static final RegistryObject<Item> BLACK_ROOK_WOOD = registerBlockItem("black_rook_wood", ModBlocks.BLACK_ROOK_WOOD);
    public static final RegistryObject<Item> BLACK_KNIGHT_WOOD = registerBlockItem("black_knight_wood", ModBlocks.BLACK_KNIGHT_WOOD);
    public static final RegistryObject<Item> BLACK_BISHOP_WOOD = registerBlockItem("black_bishop_wood", ModBlocks.BLACK_BISHOP_WOOD);
    public static final RegistryObject<Item> BLACK_QUEEN_WOOD = registerBlockItem("black_queen_wood", ModBlocks.BLACK_QUEEN_WOOD);
    public static final RegistryObject<Item> BLACK_KING_WOOD = registerBlockItem("black_king_wood", ModBlocks.BLACK_KING_WOOD);

    public static final RegistryObject<Item> WHITE_CHECKER = registerBlockItem("white_checker", ModBlocks.WHITE_CHECKER);
    public static final RegistryObject<Item> BLACK_CHECKER = registerBlockItem("black_checker", ModBlocks.BLACK_CHECKER);

    private ModItems() {
    }

    /**
     * Call this with the mod event bus alongside ModBlocks.register. If only this register is
     * attached, the item suppliers fail when they call .get() on the ModBlocks entries.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /**
     * Takes the RegistryObject rather than a Block so that .get() is delayed into the supplier.
     * Calling block.get() here instead would run during class initialization, before any block is
     * registered.
     */
    private static RegistryObject<Item> registerBlockItem(String name, RegistryObject<? extends Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
