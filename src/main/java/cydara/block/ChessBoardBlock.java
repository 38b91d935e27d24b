/*
 * Board-square block whose hand-interaction handler routes main-hand clicks to the chess clock
 * linked to that square's position. Clicks holding a clock item, or a piece item while no linked
 * clock has a started game, return PASS so normal placement goes ahead. Other clicks go to
 * ChessClockBlockEntity.onBoardSquareUsed, and its returned message is passed to the player.
 */
package cydara.block;

import cydara.block.entity.ChessClockBlockEntity;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class ChessBoardBlock extends Block {
    /**
     * lightSquare only chooses between the two map colours; all other properties are shared.
     */
    public ChessBoardBlock(boolean lightSquare) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(lightSquare ? MapColor.f_283919_ : MapColor.f_283927_)
                .m_60913_(1.8F, 6.0F)
                .m_60999_()
                .m_60918_(SoundType.f_56742_));
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                      Level level,
                                      BlockPos pos,
                                      Player player,
                                      InteractionHand hand,
                                      BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack heldItem = player.m_21120_(hand);
        if (heldItem.m_41720_() instanceof BlockItem clockBlockItem
                && clockBlockItem.m_40614_() instanceof ChessClockBlock) {
            // Clock-item placement click happens on board; do not hijack it as move click.
            return InteractionResult.PASS;
        }

        // Let piece placement go through unless a linked clock has a game running.
        if (heldItem.m_41720_() instanceof BlockItem pieceBlockItem
                && pieceBlockItem.m_40614_() instanceof ChessPieceBlock) {
            // When level.f_46443_ is set the clock is not looked up and the piece click passes.
            if (level.f_46443_) {
                return InteractionResult.PASS;
            }
            ChessClockBlockEntity chessClock = ChessClockBlockEntity.findLinkedClock(level, pos);
            if (chessClock == null || !chessClock.isGameStarted()) {
                return InteractionResult.PASS;
            }
        }

        // With level.f_46443_ set the click reports SUCCESS without touching the clock; lookup and
        // move handling happen only in the other branch.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            ChessClockBlockEntity chessClock = ChessClockBlockEntity.findLinkedClock(level, pos);
            // Without a linked clock the click is still consumed, so nothing gets placed, and the
            // no_linked_clock message is sent.
            if (chessClock == null) {
                player.m_5661_(Component.m_237115_("message.cydara.no_linked_clock"), true);
                return InteractionResult.CONSUME;
            }
            Component message = chessClock.onBoardSquareUsed(serverPlayer, pos, Util.m_137550_());
            player.m_5661_(message, true);
            return InteractionResult.CONSUME;
        }

        // Reached only when level.f_46443_ is unset and the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}
