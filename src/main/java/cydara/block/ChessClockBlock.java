/*
 * Clock block backed by a block entity that holds the game. Each instance carries its own outline
 * and collision shapes, either the default box or the wide shapes defined here, and reuses the
 * outline for interaction. A ticker delegating to ChessClockBlockEntity.serverTick is returned
 * only when level.f_46443_ is unset. Main-hand clicks open the clock's screen when a menu check
 * passes or no game has started, and otherwise call onSideButtonPressed. When the block is
 * replaced by a different block, the entity's onClockBroken runs before the parent removal logic.
 */
package cydara.block;

import cydara.block.entity.ChessClockBlockEntity;
import cydara.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class ChessClockBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public static final VoxelShape DEFAULT_SHAPE = Block.m_49796_(1, 1, 3, 15, 13, 13);
    // Wide clock: body spanning the neighbouring blocks, the top displays and the front buttons.
    public static final VoxelShape WIDE_OUTLINE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(-8, 1, 3, 24, 11, 13),
            Block.m_49796_(-6, 11, 5, -2, 13, 8), // main display-left
            Block.m_49796_(10, 11, 5, 14, 13, 8), // main display-right
            Block.m_49796_(20, 11, 5, 24, 13, 8), // lever display
            // Thin front faces for the buttons.
            Block.m_49796_(-6, 4, 2.8, 6, 10, 3.2),
            Block.m_49796_(10, 4, 2.8, 22, 10, 3.2)
    );
    // Same as the outline, without the front button faces.
    public static final VoxelShape WIDE_COLLISION_SHAPE = Shapes.m_83124_(
            Block.m_49796_(-8, 1, 3, 24, 11, 13),
            Block.m_49796_(-6, 11, 5, -2, 13, 8), // main display-left
            Block.m_49796_(10, 11, 5, 14, 13, 8), // main display-right
            Block.m_49796_(20, 11, 5, 24, 13, 8)  // lever display
    );

    /**
     * Fixed per instance; the shape hooks below ignore their state and position arguments and
     * return these.
     */
    private final VoxelShape outlineShape;
    private final VoxelShape collisionShape;

    /**
     * Uses the same box for outline and collision.
     */
    public ChessClockBlock() {
        this(DEFAULT_SHAPE, DEFAULT_SHAPE);
    }

    /**
     * Pairing WIDE_OUTLINE_SHAPE with WIDE_COLLISION_SHAPE makes the button faces part of the
     * outline but not of the collision shape.
     */
    public ChessClockBlock(VoxelShape outlineShape, VoxelShape collisionShape) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(2.0F, 6.0F)
                .m_60999_()
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
        this.outlineShape = outlineShape;
        this.collisionShape = collisionShape;
        // Every clock starts facing NORTH until placement sets FACING from the placement context.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return outlineShape;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return collisionShape;
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        // Use the outline as interaction shape so hovering the visible wide clock targets this block.
        return outlineShape;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // One fresh entity per placed clock; the game state lives there.
        return new ChessClockBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                    BlockState state,
                                                                    BlockEntityType<T> blockEntityType) {
        // No ticker when level.f_46443_ is set, so serverTick runs only in the other case.
        if (level.f_46443_) {
            return null;
        }

        return m_152132_(blockEntityType,
                ModBlockEntities.CHESS_CLOCK.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        ChessClockBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared in the state definition, because the constructor and placement
        // both set it.
        builder.m_61104_(FACING);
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
        // With level.f_46443_ set the click reports SUCCESS and does nothing else; screens and
        // button presses happen only in the other branch.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        // A missing block entity, or one of another type, at this position lets the click pass.
        if (!(blockEntity instanceof ChessClockBlockEntity chessClock)) {
            return InteractionResult.PASS;
        }

        // Any one of the three player checks is enough to ask for the screen.
        boolean wantsMenu = player.m_36341_() || player.m_6047_() || player.m_6144_();
        // The ServerPlayer pattern supplies the type NetworkHooks.openScreen needs; the clock
        // entity is the menu provider and pos is written as the menu's extra data.
        if (wantsMenu && player instanceof ServerPlayer shiftPlayer) {
            NetworkHooks.openScreen(shiftPlayer, chessClock, pos);
            return InteractionResult.CONSUME;
        }

        if (!chessClock.isGameStarted() && player instanceof ServerPlayer serverPlayer) {
            // Before the game starts, a plain click opens the setup screen.
            NetworkHooks.openScreen(serverPlayer, chessClock, pos);
            return InteractionResult.CONSUME;
        }

        // Reached once a game has started, or for a player that is not a ServerPlayer; the
        // returned message is then sent to the player.
        Component message = chessClock.onSideButtonPressed(player, Util.m_137550_());
        player.m_5661_(message, true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state,
                         Level level,
                         BlockPos pos,
                         BlockState newState,
                         boolean isMoving) {
        // Only a change to a different block counts as breaking; a new state of the same block,
        // such as another FACING, keeps the game.
        if (!level.f_46443_ && state.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof ChessClockBlockEntity chessClock) {
                chessClock.onClockBroken();
            }
        }
        // super runs last so the entity is still found at pos while onClockBroken runs.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
