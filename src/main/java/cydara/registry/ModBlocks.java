/*
 * Declares the mod's blocks through one Forge DeferredRegister and maps between chess pieces and
 * the blocks that show them. Piece blocks come in a classic set and a wood set for each side and
 * type, plus two checker blocks. blockForPiece turns a ChessBoard.Piece and a board theme into one
 * of these blocks. pieceForBlock and the is*PieceBlock checks go the other way by comparing block
 * identity against each registered object. Every lookup calls RegistryObject.get(), so these
 * helpers only work once register has attached BLOCKS to the mod event bus and block registration
 * has run.
 */
package cydara.registry;

import cydara.ReleaseFlags;
import cydara.block.BoardWoodAnnotationBlock;
import cydara.block.ChessBoardBlock;
import cydara.block.ChessClockBlock;
import cydara.block.ChessPieceBlock;
import cydara.game.ChessBoard;
import cydara.game.ChessBoardStructure;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry of every block this mod adds under the "cydara" namespace. Fields are created when the
 * class loads, but each block object is built only when Forge fires registration, so .get() on any
 * field must wait until then.
 */
public final class ModBlocks {
    /**
     * Must stay the first field. Static fields initialize in source order, and every field below,
     * including those made through registerPiece and registerLegacyPiece, calls BLOCKS.register
     * during class initialization. If BLOCKS were declared later, that call would hit a null
     * register.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "cydara");

    /**
     * Board square blocks: the boolean passed to ChessBoardBlock is true for the white entries and
     * false for the black ones.
     */
    public static final RegistryObject<Block> BOARD_WHITE = BLOCKS.register(
            "board_white",
            () -> new ChessBoardBlock(true)
    );

    public static final RegistryObject<Block> BOARD_BLACK = BLOCKS.register(
            "board_black",
            () -> new ChessBoardBlock(false)
    );

    /**
     * Uses the same ChessBoardBlock argument as BOARD_WHITE but is registered under its own name,
     * so it is a separate Block instance and identity comparisons tell the two apart.
     */
    public static final RegistryObject<Block> BOARD_WOOD_WHITE = BLOCKS.register(
            "board_wood_white",
            () -> new ChessBoardBlock(true)
    );

    public static final RegistryObject<Block> BOARD_WOOD_BLACK = BLOCKS.register(
            "board_wood_black",
            () -> new ChessBoardBlock(false)
    );

    /**
     * A plain Block with no behaviour of its own. The light and dark border entries differ only in
     * the MapColor constant; both pass 1.8F and 6.0F to m_60913_ and use SoundType.f_56736_.
     */
    public static final RegistryObject<Block> BOARD_WOOD_BORDER_LIGHT = BLOCKS.register(
            "board_wood_border_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(1.8F, 6.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56736_))
    );

    public static final RegistryObject<Block> BOARD_WOOD_BORDER_DARK = BLOCKS.register(
            "board_wood_border_dark",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60913_(1.8F, 6.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56736_))
    );

    /**
     * Built with BoardWoodAnnotationBlock's no-argument constructor through a method reference, so
     * the block is created only when the supplier runs at registration.
     */
    public static final RegistryObject<Block> BOARD_WOOD_ANNOTATIONS = BLOCKS.register(
            "board_wood_annotations",
            BoardWoodAnnotationBlock::new
    );

    /**
     * Two clock variants: CHESS_CLOCK uses ChessClockBlock's no-argument constructor, while
     * CHESS_CLOCK_NEW passes the WIDE outline and collision shapes that ChessClockBlock exposes.
     */
    public static final RegistryObject<Block> CHESS_CLOCK = BLOCKS.register(
            "chess_clock",
            ChessClockBlock::new
    );

    public static final RegistryObject<Block> CHESS_CLOCK_NEW = BLOCKS.register(
            "chess_clock_new",
            () -> new ChessClockBlock(
                    ChessClockBlock.WIDE_OUTLINE_SHAPE,
                    ChessClockBlock.WIDE_COLLISION_SHAPE
            )
    );

    /**
     * Classic piece set. The supplier in registerPiece captures each entry's side and type and
     * hands them to ChessPieceBlock when registration runs. blockForPiece returns these blocks for
     * every theme except an enabled WOOD.
     */
    public static final RegistryObject<Block> WHITE_PAWN = registerPiece("white_pawn", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.PAWN);
    public static final RegistryObject<Block> WHITE_ROOK = registerPiece("white_rook", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.ROOK);
    public static final RegistryObject<Block> WHITE_KNIGHT = registerPiece("white_knight", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KNIGHT);
    public static final RegistryObject<Block> WHITE_BISHOP = registerPiece("white_bishop", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.BISHOP);
    public static final RegistryObject<Block> WHITE_QUEEN = registerPiece("white_queen", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.QUEEN);
    public static final RegistryObject<Block> WHITE_KING = registerPiece("white_king", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KING);

    /**
     * The black classic set mirrors the white one, piece for piece, and blockForPiece reaches it
     * for every side other than WHITE.
     */
    public static final RegistryObject<Block> BLACK_PAWN = registerPiece("black_pawn", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.PAWN);
    public static final RegistryObject<Block> BLACK_ROOK = registerPiece("black_rook", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.ROOK);
    public static final RegistryObject<Block> BLACK_KNIGHT = registerPiece("black_knight", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KNIGHT);
    public static final RegistryObject<Block> BLACK_BISHOP = registerPiece("black_bishop", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.BISHOP);
    public static final RegistryObject<Block> BLACK_QUEEN = registerPiece("black_queen", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.QUEEN);
    public static final RegistryObject<Block> BLACK_KING = registerPiece("black_king", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KING);

    /**
     * Wood piece set, with the same twelve side and type pairs as the classic set. pieceForBlock
     * maps each of these back to the same Piece as its classic twin, so the theme is lost on that
     * path.
     */
    public static final RegistryObject<Block> WHITE_PAWN_WOOD = registerPiece("white_pawn_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.PAWN);
    public static final RegistryObject<Block> WHITE_ROOK_WOOD = registerPiece("white_rook_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.ROOK);
    public static final RegistryObject<Block> WHITE_KNIGHT_WOOD = registerPiece("white_knight_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KNIGHT);
    public static final RegistryObject<Block> WHITE_BISHOP_WOOD = registerPiece("white_bishop_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.BISHOP);
    public static final RegistryObject<Block> WHITE_QUEEN_WOOD = registerPiece("white_queen_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.QUEEN);
    public static final RegistryObject<Block> WHITE_KING_WOOD = registerPiece("white_king_wood", ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KING);

    public static final RegistryObject<Block> BLACK_PAWN_WOOD = registerPiece("black_pawn_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.PAWN);
    public static final RegistryObject<Block> BLACK_ROOK_WOOD = registerPiece("black_rook_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.ROOK);
    public static final RegistryObject<Block> BLACK_KNIGHT_WOOD = registerPiece("black_knight_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KNIGHT);
    public static final RegistryObject<Block> BLACK_BISHOP_WOOD = registerPiece("black_bishop_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.BISHOP);
    public static final RegistryObject<Block> BLACK_QUEEN_WOOD = registerPiece("black_queen_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.QUEEN);
    public static final RegistryObject<Block> BLACK_KING_WOOD = registerPiece("black_king_wood", ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KING);

    /**
     * Checkers are built through registerLegacyPiece. pieceForBlock returns null for them and
     * blockForPiece never returns them, but isPieceBlock and the side checks count them as pieces.
     */
    public static final RegistryObject<Block> WHITE_CHECKER = registerLegacyPiece("white_checker");
    public static final RegistryObject<Block> BLACK_CHECKER = registerLegacyPiece("black_checker");

    private ModBlocks() {
    }

    /**
     * Must be called with the mod event bus during mod setup. Without this call, the
     * DeferredRegister never adds its entries and every .get() on the fields above fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Passes the CLASSIC theme, so it always yields a classic piece block, or Blocks.f_50016_ for
     * a null piece.
     */
    public static Block blockForPiece(ChessBoard.Piece piece) {
        return blockForPiece(piece, ChessBoardStructure.BoardTheme.CLASSIC);
    }

    /**
     * Returns Blocks.f_50016_ for a null piece, so callers can place the result without a null
     * check. A null theme is treated as CLASSIC, and so is WOOD while the wood set is switched off
     * (ReleaseFlags.WOOD_SET_ENABLED).
     */
    public static Block blockForPiece(ChessBoard.Piece piece, ChessBoardStructure.BoardTheme boardTheme) {
        if (piece == null) {
            return Blocks.f_50016_;
        }

        // Worked case: a white queen requested with WOOD gives WHITE_QUEEN_WOOD when the flag is
        // on and WHITE_QUEEN when it is off. Any theme value other than WOOD selects the classic
        // blocks below.
        ChessBoardStructure.BoardTheme safeTheme = boardTheme == null
                ? ChessBoardStructure.BoardTheme.CLASSIC
                : boardTheme;
        if (safeTheme == ChessBoardStructure.BoardTheme.WOOD && !ReleaseFlags.WOOD_SET_ENABLED) {
            safeTheme = ChessBoardStructure.BoardTheme.CLASSIC;
        }

        // Any side other than WHITE falls through to the black set. Both switches are expressions
        // over PieceType with no default, so they must name every PieceType constant for the code
        // to compile.
        if (piece.side() == ChessBoard.PlayerSide.WHITE) {
            return switch (piece.type()) {
                case PAWN -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_PAWN_WOOD.get() : WHITE_PAWN.get();
                case ROOK -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_ROOK_WOOD.get() : WHITE_ROOK.get();
                case KNIGHT -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_KNIGHT_WOOD.get() : WHITE_KNIGHT.get();
                case BISHOP -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_BISHOP_WOOD.get() : WHITE_BISHOP.get();
                case QUEEN -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_QUEEN_WOOD.get() : WHITE_QUEEN.get();
                case KING -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? WHITE_KING_WOOD.get() : WHITE_KING.get();
            };
        }
        return switch (piece.type()) {
            case PAWN -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_PAWN_WOOD.get() : BLACK_PAWN.get();
            case ROOK -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_ROOK_WOOD.get() : BLACK_ROOK.get();
            case KNIGHT -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_KNIGHT_WOOD.get() : BLACK_KNIGHT.get();
            case BISHOP -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_BISHOP_WOOD.get() : BLACK_BISHOP.get();
            case QUEEN -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_QUEEN_WOOD.get() : BLACK_QUEEN.get();
            case KING -> safeTheme == ChessBoardStructure.BoardTheme.WOOD ? BLACK_KING_WOOD.get() : BLACK_KING.get();
        };
    }

    /**
     * True for any of the 24 chess piece blocks of either theme and for both checkers. A null
     * block matches none of them and gives false.
     */
    public static boolean isPieceBlock(Block block) {
        return isWhitePieceBlock(block) || isBlackPieceBlock(block) || block == WHITE_CHECKER.get() || block == BLACK_CHECKER.get();
    }

    /**
     * Checks both themes regardless of ReleaseFlags, so a wood piece already in the world still
     * counts as white while the wood set is switched off.
     */
    public static boolean isWhitePieceBlock(Block block) {
        return isWhitePieceBlock(block, ChessBoardStructure.BoardTheme.CLASSIC)
                || isWhitePieceBlock(block, ChessBoardStructure.BoardTheme.WOOD)
                || block == WHITE_CHECKER.get();
    }

    /**
     * Only WOOD selects the wood blocks. CLASSIC, null or any other value checks the classic set
     * plus WHITE_CHECKER, so the checker counts as a classic white piece but not as a wood one.
     */
    public static boolean isWhitePieceBlock(Block block, ChessBoardStructure.BoardTheme boardTheme) {
        if (boardTheme == ChessBoardStructure.BoardTheme.WOOD) {
            return block == WHITE_PAWN_WOOD.get()
                    || block == WHITE_ROOK_WOOD.get()
                    || block == WHITE_KNIGHT_WOOD.get()
                    || block == WHITE_BISHOP_WOOD.get()
                    || block == WHITE_QUEEN_WOOD.get()
                    || block == WHITE_KING_WOOD.get();
        }
        return block == WHITE_PAWN.get()
                || block == WHITE_ROOK.get()
                || block == WHITE_KNIGHT.get()
                || block == WHITE_BISHOP.get()
                || block == WHITE_QUEEN.get()
                || block == WHITE_KING.get()
                || block == WHITE_CHECKER.get();
    }

    /**
     * Like isWhitePieceBlock(Block): it checks both themes whatever the flag says and includes
     * BLACK_CHECKER.
     */
    public static boolean isBlackPieceBlock(Block block) {
        return isBlackPieceBlock(block, ChessBoardStructure.BoardTheme.CLASSIC)
                || isBlackPieceBlock(block, ChessBoardStructure.BoardTheme.WOOD)
                || block == BLACK_CHECKER.get();
    }

    /**
     * Mirrors the white check. Only WOOD selects the wood set, and every other value, including
     * null, checks the classic set plus BLACK_CHECKER.
     */
    public static boolean isBlackPieceBlock(Block block, ChessBoardStructure.BoardTheme boardTheme) {
        if (boardTheme == ChessBoardStructure.BoardTheme.WOOD) {
            return block == BLACK_PAWN_WOOD.get()
                    || block == BLACK_ROOK_WOOD.get()
                    || block == BLACK_KNIGHT_WOOD.get()
                    || block == BLACK_BISHOP_WOOD.get()
                    || block == BLACK_QUEEN_WOOD.get()
                    || block == BLACK_KING_WOOD.get();
        }
        return block == BLACK_PAWN.get()
                || block == BLACK_ROOK.get()
                || block == BLACK_KNIGHT.get()
                || block == BLACK_BISHOP.get()
                || block == BLACK_QUEEN.get()
                || block == BLACK_KING.get()
                || block == BLACK_CHECKER.get();
    }

    /**
     * Tests each side and type in turn, matching either the classic or the wood block, and returns
     * at the first match. For example, WHITE_KNIGHT_WOOD gives Piece(WHITE, KNIGHT), the same as
     * WHITE_KNIGHT. Checkers, board blocks, any other block and a null block all give null, so
     * callers must check the result.
     */
    public static ChessBoard.Piece pieceForBlock(Block block) {
        if (block == WHITE_PAWN.get() || block == WHITE_PAWN_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.PAWN);
        }
        if (block == WHITE_ROOK.get() || block == WHITE_ROOK_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.ROOK);
        }
        if (block == WHITE_KNIGHT.get() || block == WHITE_KNIGHT_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KNIGHT);
        }
        if (block == WHITE_BISHOP.get() || block == WHITE_BISHOP_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.BISHOP);
        }
        if (block == WHITE_QUEEN.get() || block == WHITE_QUEEN_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.QUEEN);
        }
        if (block == WHITE_KING.get() || block == WHITE_KING_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.WHITE, ChessBoard.PieceType.KING);
        }
        if (block == BLACK_PAWN.get() || block == BLACK_PAWN_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.PAWN);
        }
        if (block == BLACK_ROOK.get() || block == BLACK_ROOK_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.ROOK);
        }
        if (block == BLACK_KNIGHT.get() || block == BLACK_KNIGHT_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KNIGHT);
        }
        if (block == BLACK_BISHOP.get() || block == BLACK_BISHOP_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.BISHOP);
        }
        if (block == BLACK_QUEEN.get() || block == BLACK_QUEEN_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.QUEEN);
        }
        if (block == BLACK_KING.get() || block == BLACK_KING_WOOD.get()) {
            return new ChessBoard.Piece(ChessBoard.PlayerSide.BLACK, ChessBoard.PieceType.KING);
        }
        return null;
    }

    /**
     * Registers a ChessPieceBlock for one side and type. The block is constructed only when Forge
     * runs the supplier during registration, not when the field initializes.
     */
    private static RegistryObject<Block> registerPiece(String name, ChessBoard.PlayerSide side, ChessBoard.PieceType pieceType) {
        return BLOCKS.register(name, () -> new ChessPieceBlock(side, pieceType));
    }

    /**
     * Uses ChessPieceBlock's no-argument constructor, so no side or type is passed in.
     */
    private static RegistryObject<Block> registerLegacyPiece(String name) {
        return BLOCKS.register(name, ChessPieceBlock::new);
    }
}
