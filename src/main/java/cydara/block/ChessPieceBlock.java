package cydara.block;

import cydara.block.entity.ChessClockBlockEntity;
import cydara.game.ChessBoard;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A chess piece standing on a board square. Right-clicking it selects it, or captures it when
 * another piece is selected; the square below decides which board and clock it belongs to.
 */
public class ChessPieceBlock extends Block {
    /**
     * Checkers: no side or type. ModBlocks.pieceForBlock maps blocks back to pieces by identity, so
     * no block keeps its side and type.
     */
    public ChessPieceBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.0F, 3.0F)
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
    }

    public ChessPieceBlock(ChessBoard.PlayerSide side, ChessBoard.PieceType pieceType) {
        this();
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                      Level level,
                                      BlockPos pos,
                                      Player player,
                                      InteractionHand hand,
                                      BlockHitResult hit) {
        // Only main-hand clicks are handled, so a single click is never acted on twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // Held clocks and pieces are placed as with a board square (see ChessBoardBlock): a piece
        // counts as a click only once a linked clock runs a game.
        if (player.m_21120_(hand).m_41720_() instanceof BlockItem blockItem) {
            // A held clock always passes, so the item's own placement goes ahead.
            if (blockItem.m_40614_() instanceof ChessClockBlock) {
                return InteractionResult.PASS;
            }
            // A held piece passes on the client, and on the server unless the square below links
            // to a clock with a game running. When it passes, the piece item is placed instead of
            // the click counting as a move.
            if (blockItem.m_40614_() instanceof ChessPieceBlock) {
                if (level.f_46443_) {
                    return InteractionResult.PASS;
                }
                ChessClockBlockEntity chessClock = ChessClockBlockEntity.findLinkedClock(level, pos.m_7495_());
                if (chessClock == null || !chessClock.isGameStarted()) {
                    return InteractionResult.PASS;
                }
            }
        }

        // The client only reports success. The server decides the move and sends the result.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The piece stands one block above its square, so the clock is linked through the
            // square below.
            ChessClockBlockEntity chessClock = ChessClockBlockEntity.findLinkedClock(level, pos.m_7495_());
            // Consumed even without a clock, so the held item is not used as well.
            if (chessClock == null) {
                player.m_5661_(Component.m_237115_("message.cydara.no_linked_clock"), true);
                return InteractionResult.CONSUME;
            }
            // The clock returns the text to show, and it goes to the action bar.
            player.m_5661_(chessClock.onPieceUsed(serverPlayer, pos, Util.m_137550_()), true);
            return InteractionResult.CONSUME;
        }

        // Any other player object is not handled on the server side.
        return InteractionResult.PASS;
    }
}
