/*
 * Runs one chess match per clock block, tying a ChessMatch to a board of blocks found near the
 * clock and keeping the world in step with it. Player actions from the clock, its menu, the pieces
 * and the board squares go to the match. After each action the piece blocks on every square are
 * rewritten, captured pieces are shown on armor stands, the next AI move is queued, and fireworks
 * fire if that action ended the game. AI moves are searched on a shared background pool. On a
 * later tick the move is shown as a gliding armor stand, and it is applied to the match only once
 * the glide's time is up. The match and the bound board go into NBT tags, while the avatar, glide
 * stands and captured displays are entities that are rebuilt when a dirty flag is set and found
 * again by their tags.
 */
package cydara.block.entity;

import cydara.animation.AnimaTrucBridge;
import cydara.block.BoardWoodAnnotationBlock;
import cydara.game.BoardAnchors;
import cydara.game.ChessBoard;
import cydara.game.ChessBoardStructure;
import cydara.game.ChessEngine;
import cydara.game.ChessMatch;
import cydara.menu.ChessClockMenu;
import cydara.registry.ModBlockEntities;
import cydara.registry.ModBlocks;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class ChessClockBlockEntity extends BlockEntity implements MenuProvider {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MATCH_KEY = "Match";
    private static final String BOUND_BOARD_KEY = "BoundBoard";
    /**
     * Half-width, in blocks, of the box findLinkedClock scans around a board position. The box
     * spans 25 by 5 by 25 blocks, since y only reaches ±2.
     */
    private static final int LINK_SEARCH_RADIUS = 12;
    /**
     * Kept squared (32 × 32 = 1024) and compared directly with the m_20275_ value in
     * broadcastNearbyPlayers.
     */
    private static final double AI_BROADCAST_RADIUS_SQ = 32.0D * 32.0D;
    /**
     * Bounds on the glide length of an AI move: a one-square move takes 20 ticks and a
     * seven-square move takes 40, as worked out in computeAiMoveAnimationTicks.
     */
    private static final int MIN_AI_MOVE_ANIMATION_TICKS = 20;
    private static final int MAX_AI_MOVE_ANIMATION_TICKS = 40;
    /**
     * These tags mark the armor stands and the mob spawned here, so the clear and tracking methods
     * can find them again by searching boxes around the clock, even when no reference to them is
     * held.
     */
    private static final String PIECE_ANIM_TAG = "cydara_piece_anim";
    private static final String DIFFICULTY_AVATAR_TAG = "cydara_difficulty_avatar";
    private static final String CAPTURED_PIECE_DISPLAY_TAG = "cydara_captured_piece_display";
    /**
     * Horizontal half-sizes of the boxes searched for tagged entities. The avatar box reaches 4
     * blocks up and down and the display box reaches 6, so tagged entities outside those boxes are
     * never cleared.
     */
    private static final double AVATAR_SEARCH_RADIUS = 20.0D;
    private static final double CAPTURED_DISPLAY_SEARCH_RADIUS = 16.0D;
    /**
     * Distances passed to BoardAnchors when placing the AI avatar and the captured-piece rack.
     */
    private static final int OPPONENT_AVATAR_DISTANCE = 2;
    private static final int CAPTURED_RACK_SIDE_DISTANCE = 3;
    /**
     * Final clamp on the search time handed to ChessEngine.chooseMove, applied after the load
     * factor.
     */
    private static final long MIN_AI_BUDGET_MS = 60L;
    private static final long MAX_AI_BUDGET_MS = 2_500L;
    /**
     * Base search time per difficulty, indexed by difficulty minus one. Difficulty 1 starts at 120
     * ms and difficulty 10 at 2100 ms.
     */
    private static final long[] BASE_AI_BUDGET_MS = new long[]{
            120L, 150L, 220L, 320L, 450L, 620L, 850L, 1_150L, 1_500L, 2_100L
    };
    /**
     * Shared by every clock and sized max(1, min(2, processors - 1)): one or two processors give
     * one thread, and four or more give two. Requests beyond that queue on the pool.
     */
    private static final ExecutorService AI_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors() - 1)),
            runnable -> {
                Thread thread = new Thread(runnable, "CydaRa-Engine");
                // Daemon threads do not keep the JVM alive if the server stops while a search is
                // still running.
                thread.setDaemon(true);
                return thread;
            }
    );

    /**
     * Replaced wholesale on load. Turn logic and game rules live in ChessMatch; this class mirrors
     * that state into blocks and entities.
     */
    private ChessMatch match = ChessMatch.newStandard();
    /**
     * Glides in progress, advanced by tickPieceAnimations. This list is never saved, so stands it
     * no longer holds are only removed by the tag sweep in clearPieceAnimations.
     */
    private final List<PieceAnimation> activeAnimations = new ArrayList<>();
    /**
     * Starts true so the first server tick builds the avatar and the captured displays. It is set
     * whenever mode, difficulty, match start or stop, or loaded data may change them, and
     * tickServer clears it after rebuilding.
     */
    private boolean visualEntitiesDirty = true;
    @Nullable
    private ChessBoardStructure.DetectedBoard boundBoard;
    @Nullable
    private CompletableFuture<AiComputationResult> aiTask;
    @Nullable
    private PendingAiMove pendingAiMove;

    public ChessClockBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHESS_CLOCK.get(), pos, state);
    }

    /**
     * The time is read once here and passed down, so every step of one tick works from the same
     * now.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ChessClockBlockEntity blockEntity) {
        if (level.f_46443_) {
            return;
        }
        blockEntity.tickServer(Util.m_137550_());
    }

    public boolean isGameStarted() {
        return this.match.hasStarted();
    }

    public boolean isTimedGame() {
        return this.match.isTimedGame();
    }

    public ChessMatch.GameMode getGameMode() {
        return this.match.gameMode();
    }

    /**
     * Goes through findBoard, so before a match starts this runs a fresh detection, and while a
     * match runs it can also drop or replace boundBoard.
     */
    public boolean hasDetectedBoard() {
        return this.findBoard() != null;
    }

    public Component setGameMode(ChessMatch.GameMode gameMode) {
        Component message = this.match.setGameMode(gameMode);
        // The avatar exists only in PLAYER_VS_AI, so a mode change marks visuals dirty and the
        // next tick spawns or removes it.
        this.visualEntitiesDirty = true;
        this.m_6596_();
        return message;
    }

    public Component toggleTimedGame() {
        Component message = this.match.toggleTimedGame();
        this.m_6596_();
        return message;
    }

    public int getAiDifficulty() {
        return this.match.getAiDifficulty();
    }

    public int getInitialTimeLimitMinutes() {
        return this.match.getInitialTimeLimitMinutes();
    }

    public Component cycleAiDifficulty(boolean forward) {
        Component message = this.match.cycleAiDifficulty(forward);
        // The avatar's entity type and name both depend on difficulty, so it has to be rebuilt on
        // the next tick.
        this.visualEntitiesDirty = true;
        this.m_6596_();
        return message;
    }

    public Component cycleInitialTimeLimit(boolean forward) {
        Component message = this.match.cycleInitialTimeLimit(forward);
        this.m_6596_();
        return message;
    }

    public Component onSideButtonPressed(Player player, long now) {
        // Before a match starts, the side button starts it instead of pressing the clock, and only
        // a ServerPlayer can do that.
        if (!this.match.hasStarted()) {
            if (player instanceof ServerPlayer serverPlayer) {
                return this.startConfiguredMatch(serverPlayer, now);
            }
            return Component.m_237115_("message.cydara.clock.player_only_start");
        }
        // Captured before the action so maybeLaunchVictoryFireworks fires only on the transition
        // into a finished game, not on every later press.
        boolean wasFinished = this.match.isFinished();
        Component message = this.match.pressClock(player.m_20148_(), now);
        this.syncBoardState();
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.scheduleAiTaskIfNeeded(now);
        this.m_6596_();
        return message;
    }

    public Component onCentralButtonPressed(Player player, long now) {
        // Order matters here. restorePendingAiMoveOrigin reads pendingAiMove, which
        // cancelPendingAiTask clears, so restoring has to come first or the piece lifted for the
        // glide would stay missing from its square.
        this.restorePendingAiMoveOrigin();
        this.cancelPendingAiTask();
        boolean wasFinished = this.match.isFinished();
        Component message = this.match.centralButton(player.m_20148_(), now);
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.m_6596_();
        return message;
    }

    public Component assignPlayer(ServerPlayer player, ChessBoard.PlayerSide side) {
        Component message = this.match.assignPlayer(player.m_20148_(), side);
        this.m_6596_();
        return message;
    }

    public Component submitMove(ServerPlayer player, String moveText, long now) {
        boolean wasFinished = this.match.isFinished();
        Component message = this.match.submitMove(player.m_20148_(), moveText, now);
        // Syncs with the board when one is found. Without a board, syncBoardState() only clears
        // the captured displays.
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board != null) {
            this.syncBoardState(board);
        } else {
            this.syncBoardState();
        }
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.scheduleAiTaskIfNeeded(now);
        this.m_6596_();
        return message;
    }

    public Component startNewMatch(long now) {
        return this.startConfiguredMatch(null, now);
    }

    public Component startConfiguredMatch(@Nullable ServerPlayer player, long now) {
        // An earlier search is dropped before the board is checked, so tickServer can never
        // resolve a result from before the restart.
        this.cancelPendingAiTask();
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board == null) {
            return Component.m_237115_("message.cydara.clock.board_incomplete");
        }
        // In PLAYER_VS_AI the detected board is replaced by the result of
        // ChessBoardStructure.alignToWhiteSetup before it is checked.
        if (this.f_58857_ != null && this.match.gameMode() == ChessMatch.GameMode.PLAYER_VS_AI) {
            board = ChessBoardStructure.alignToWhiteSetup(this.f_58857_, board);
        }

        // A non-null result is the first setup problem found; the match is then left unstarted and
        // nothing is bound.
        Component setupError = this.validateSetup(board);
        if (setupError != null) {
            return setupError;
        }

        // boundBoard is set before match.start, so later findBoard calls, which reuse it once the
        // match has started, stay on this board.
        this.boundBoard = board;
        this.applyBoardAnnotationBorder(board);
        // startNewMatch passes no player, so the match is started with a null id and no credit
        // message is sent.
        this.match.start(player == null ? null : player.m_20148_(), now);
        this.visualEntitiesDirty = true;
        this.syncBoardState(board);
        this.scheduleAiTaskIfNeeded(now);
        this.m_6596_();
        if (player != null) {
            player.m_213846_(Component.m_237115_("message.cydara.clock.resourcepack_credit"));
        }
        // The reply names the board, plus the starting minutes for a timed game or the untimed
        // message otherwise.
        return Component.m_237110_(
                "message.cydara.clock.game_initialized",
                board.summary(),
                this.match.isTimedGame()
                        ? Component.m_237110_(
                                "message.cydara.clock.clock_enabled",
                                this.match.getInitialTimeLimitMinutes()
                        )
                        : Component.m_237115_("message.cydara.clock.untimed_mode")
        );
    }

    public Component claimFlag(ServerPlayer player, long now) {
        // Uses the same restore-then-cancel order as onCentralButtonPressed, for the same reason.
        this.restorePendingAiMoveOrigin();
        this.cancelPendingAiTask();
        boolean wasFinished = this.match.isFinished();
        Component message = this.match.claimFlag(player.m_20148_(), now);
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.m_6596_();
        return message;
    }

    public Component resign(ServerPlayer player, long now) {
        // Uses the same restore-then-cancel order as onCentralButtonPressed before the match
        // records the resignation.
        this.restorePendingAiMoveOrigin();
        this.cancelPendingAiTask();
        boolean wasFinished = this.match.isFinished();
        Component message = this.match.resign(player.m_20148_(), now);
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.m_6596_();
        return message;
    }

    /**
     * Unlike claimFlag and resign, stopping also removes glide stands and captured displays at
     * once, and it marks visuals dirty so the avatar is rebuilt next tick.
     */
    public Component stopMatch(long now) {
        this.restorePendingAiMoveOrigin();
        this.cancelPendingAiTask();
        this.clearPieceAnimations();
        this.clearCapturedPieceDisplays();
        Component message = this.match.stopMatch(now);
        this.visualEntitiesDirty = true;
        this.m_6596_();
        return message;
    }

    public Component onPieceUsed(ServerPlayer player, BlockPos piecePos, long now) {
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board == null) {
            return Component.m_237115_("message.cydara.clock.no_board_found");
        }

        // Pieces stand at squarePos(square).m_7494_(), as syncBoardState shows, so the clicked
        // piece position is mapped with m_7495_ before squareAt. A negative result means the piece
        // is off the board.
        int square = board.squareAt(piecePos.m_7495_());
        if (square < 0) {
            return Component.m_237115_("message.cydara.clock.piece_outside_board");
        }

        boolean wasFinished = this.match.isFinished();
        Component message = this.match.handlePieceClick(player.m_20148_(), square, now);
        this.syncBoardState(board);
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.scheduleAiTaskIfNeeded(now);
        this.m_6596_();
        return message;
    }

    public Component onBoardSquareUsed(ServerPlayer player, BlockPos boardPos, long now) {
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board == null) {
            return Component.m_237115_("message.cydara.clock.no_board_found");
        }

        // Here the clicked block is the square itself, so it goes to squareAt unchanged and then
        // to playSelectedMove.
        int square = board.squareAt(boardPos);
        if (square < 0) {
            return Component.m_237115_("message.cydara.clock.square_outside_board");
        }

        boolean wasFinished = this.match.isFinished();
        Component message = this.match.playSelectedMove(player.m_20148_(), square, now);
        this.syncBoardState(board);
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.scheduleAiTaskIfNeeded(now);
        this.m_6596_();
        return message;
    }

    public List<Component> statusLines(long now) {
        List<Component> lines = this.match.statusLines(now);
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        // The board line is inserted at index 0, so match.statusLines has to return a modifiable
        // list.
        lines.add(0, board == null
                ? Component.m_237115_("status.cydara.board_not_detected")
                : Component.m_237110_("status.cydara.board", board.summary()));
        return lines;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The match is saved with the current time, and loading calls reanchorClock with the
        // current time as well.
        tag.m_128365_(MATCH_KEY, this.match.save(Util.m_137550_()));
        if (this.boundBoard != null) {
            tag.m_128365_(BOUND_BOARD_KEY, this.boundBoard.save());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Any running search is dropped before the match object is replaced.
        this.cancelPendingAiTask();
        // Tag type 10 is the NBT compound type. A missing or wrongly typed entry gives a fresh
        // standard match or no bound board rather than a failed load.
        if (tag.m_128425_(MATCH_KEY, 10)) {
            this.match = ChessMatch.load(tag.m_128469_(MATCH_KEY));
            this.match.reanchorClock(Util.m_137550_());
        } else {
            this.match = ChessMatch.newStandard();
        }
        if (tag.m_128425_(BOUND_BOARD_KEY, 10)) {
            this.boundBoard = ChessBoardStructure.DetectedBoard.load(tag.m_128469_(BOUND_BOARD_KEY));
        } else {
            this.boundBoard = null;
        }
        this.visualEntitiesDirty = true;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.cydara.configure_clock");
    }

    @Override
    public void m_7651_() {
        // Cancels the search and removes every tagged entity this clock spawned before the
        // superclass call; the match itself is left as it is.
        this.cancelPendingAiTask();
        this.clearPieceAnimations();
        this.clearCapturedPieceDisplays();
        this.clearDifficultyAvatar();
        super.m_7651_();
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new ChessClockMenu(containerId, inventory, this);
    }

    @Nullable
    public static ChessClockBlockEntity findLinkedClock(Level level, BlockPos boardPos) {
        // Scans every block entity in a 25 × 5 × 25 box (3125 positions) around the board block. A
        // clock qualifies only if its own findBoard result contains boardPos. Among those, the
        // smallest m_123331_ value wins, and a tie keeps the clock found first.
        ChessClockBlockEntity closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(
                boardPos.m_7918_(-LINK_SEARCH_RADIUS, -2, -LINK_SEARCH_RADIUS),
                boardPos.m_7918_(LINK_SEARCH_RADIUS, 2, LINK_SEARCH_RADIUS)
        )) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof ChessClockBlockEntity chessClock)) {
                continue;
            }

            // Calling findBoard on another clock can change that clock's boundBoard as a side
            // effect.
            ChessBoardStructure.DetectedBoard board = chessClock.findBoard();
            if (board == null || !board.contains(boardPos)) {
                continue;
            }

            double distance = pos.m_123331_(boardPos);
            if (closest == null || distance < closestDistance) {
                closest = chessClock;
                closestDistance = distance;
            }
        }

        return closest;
    }

    /**
     * Unlike stopMatch, this also removes the avatar and forgets the bound board.
     */
    public void onClockBroken() {
        this.restorePendingAiMoveOrigin();
        this.cancelPendingAiTask();
        this.clearPieceAnimations();
        this.clearCapturedPieceDisplays();
        this.clearDifficultyAvatar();
        this.boundBoard = null;
        this.match.stopMatch(Util.m_137550_());
        this.m_6596_();
    }

    private void tickServer(long now) {
        // The order is deliberate. A due glide's move is applied first, then a finished search is
        // taken up, and only after that can a new search be scheduled, because scheduling waits
        // for both aiTask and pendingAiMove to be null. Avatar facing is updated every tick, while
        // the costlier entity rebuilds run only when visualEntitiesDirty is set.
        this.tickPieceAnimations();
        this.resolvePendingAiMove(now);
        this.resolveAiTask(now);
        this.scheduleAiTaskIfNeeded(now);
        this.updateDifficultyAvatarTracking();

        if (!this.visualEntitiesDirty) {
            return;
        }

        this.updateDifficultyAvatar();
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board != null) {
            // With no board, the captured displays are removed rather than rebuilt.
            this.refreshCapturedPieceDisplays(board);
        } else {
            this.clearCapturedPieceDisplays();
        }
        this.visualEntitiesDirty = false;
    }

    private void resolveAiTask(long now) {
        // The task is polled from the tick instead of acting in a future callback, so results are
        // applied on the thread that runs tickServer.
        if (this.aiTask == null || !this.aiTask.isDone()) {
            return;
        }

        AiComputationResult result;
        try {
            // Cancellation ends the task without a move. Engine errors are already turned into a
            // null-move result by the exceptionally stage.
            result = this.aiTask.join();
        } catch (CancellationException | CompletionException ignored) {
            this.aiTask = null;
            return;
        }

        this.aiTask = null;

        // When the glide cannot be started, the move is applied at once on this tick.
        if (this.startPendingAiMoveAnimation(result, now)) {
            this.m_6596_();
            return;
        }

        this.applyAiResult(result, now);
    }

    // Animates the AI's piece gliding to its target; the move itself is applied once the animation ends.
    private boolean startPendingAiMoveAnimation(AiComputationResult result, long now) {
        // Each early false sends resolveAiTask straight to applyAiResult. That happens for a null
        // move, no board, an empty origin square, a piece whose block is f_50016_, or a failed
        // stand creation.
        if (!(this.f_58857_ instanceof ServerLevel serverLevel) || result.move() == null) {
            return false;
        }

        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board == null) {
            return false;
        }

        ChessBoard.Move move = result.move();
        ChessBoard.Piece movedPiece = this.match.pieceAt(move.from());
        if (movedPiece == null) {
            return false;
        }

        Block pieceBlock = ModBlocks.blockForPiece(movedPiece, board.theme());
        if (pieceBlock == Blocks.f_50016_) {
            return false;
        }

        // Capture is judged before the move is applied, by whether the target square holds a
        // piece. It is only used to pick the runtime clip.
        boolean captureMove = this.match.pieceAt(move.to()) != null;
        ArmorStand stand = EntityType.f_20529_.m_20615_(serverLevel);
        if (stand == null) {
            return false;
        }

        // The stand glides between the positions above the two squares, horizontally centred by
        // centerOf.
        Vec3 from = centerOf(board.squarePos(move.from()).m_7494_());
        Vec3 to = centerOf(board.squarePos(move.to()).m_7494_());
        int durationTicks = this.computeAiMoveAnimationTicks(move);

        stand.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        stand.m_20242_(true);
        stand.m_6842_(true);
        stand.m_20331_(true);
        stand.m_20225_(true);
        stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(pieceBlock));
        // The tag lets clearPieceAnimations find the stand even after the list has lost it.
        stand.m_20049_(PIECE_ANIM_TAG);
        serverLevel.m_7967_(stand);

        // The origin square is rewritten with no piece while the stand carries it.
        // restorePendingAiMoveOrigin puts the piece back if the move is dropped.
        this.applySquareState(board.squarePos(move.from()).m_7494_(), null);

        AnimaTrucBridge.RuntimeClip runtimeClip = AnimaTrucBridge.createRuntimeClip(movedPiece, captureMove);
        this.activeAnimations.add(new PieceAnimation(stand, from, to, durationTicks, runtimeClip));
        // Ticks become milliseconds at 50 per tick, so a 23-tick glide started at now applies the
        // move at now + 1150. The move's timing is kept here, independently of when the stand is
        // discarded.
        this.pendingAiMove = new PendingAiMove(result, now + durationTicks * 50L);
        return true;
    }

    private void resolvePendingAiMove(long now) {
        if (this.pendingAiMove == null) {
            return;
        }

        // Waits on elapsed milliseconds rather than a tick count, so on a slow server the move
        // lands on the first tick after applyAtMillis.
        if (now < this.pendingAiMove.applyAtMillis()) {
            return;
        }

        // pendingAiMove is cleared only after applying, so scheduleAiTaskIfNeeded stays blocked
        // until the move is in the match.
        this.applyAiResult(this.pendingAiMove.result(), now);
        this.pendingAiMove = null;
    }

    private boolean applyAiResult(AiComputationResult result, long now) {
        boolean wasFinished = this.match.isFinished();
        // expectedFen is the position the search started from. When the match returns null,
        // nothing is synced, broadcast or marked.
        Component message = this.match.applyComputedAiMove(result.expectedFen(), result.move(), now);
        if (message == null) {
            return false;
        }

        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board != null) {
            this.syncBoardState(board);
        } else {
            this.syncBoardState();
        }
        this.maybeLaunchVictoryFireworks(wasFinished);
        this.broadcastNearbyPlayers(message);
        this.m_6596_();
        return true;
    }

    private void scheduleAiTaskIfNeeded(long now) {
        // Also skipped while a search is running or a glide is pending, and when the level is
        // missing or its f_46443_ flag is set.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.aiTask != null || this.pendingAiMove != null) {
            return;
        }
        // A null request means the match has no AI turn to play right now.
        ChessMatch.AiTurnRequest request = this.match.createAiTurnRequest(now);
        if (request == null) {
            return;
        }
        // These are read on this thread, and the lambda captures only these locals, so the worker
        // thread reads no field of this block entity.
        long budgetMillis = this.computeAiBudgetMillis(request.difficulty());
        ChessBoard boardSnapshot = request.boardSnapshot();
        int difficulty = request.difficulty();
        String expectedFen = request.expectedFen();

        this.aiTask = CompletableFuture.supplyAsync(() -> {
            ChessBoard.Move move = ChessEngine.chooseMove(boardSnapshot, difficulty, budgetMillis);
            return new AiComputationResult(expectedFen, move);
        }, AI_EXECUTOR).exceptionally(error -> {
            // A null move makes the match play its fallback move, so a failing engine cannot stall the AI's turn.
            LOGGER.error("The chess engine failed to choose a move", error);
            return new AiComputationResult(expectedFen, null);
        });
    }

    // Shrinks the search budget when the server's average tick time is high.
    private long computeAiBudgetMillis(int difficulty) {
        // Difficulty is clamped to 1..10 before indexing, so 0 uses 120 ms and 15 uses 2100 ms.
        int index = Math.max(1, Math.min(10, difficulty)) - 1;
        long baseBudget = BASE_AI_BUDGET_MS[index];

        // Defaults to 50 when no value can be read, and a value that is read is floored at 1.
        double mspt = 50.0D;
        if (this.f_58857_ != null && this.f_58857_.m_7654_() != null) {
            mspt = Math.max(1.0D, this.f_58857_.m_7654_().m_129903_());
        }

        double loadFactor;
        // Example at difficulty 5 (450 ms): 30 ms gives a factor of 1.15 and a budget of 518 ms;
        // 48 ms gives 0.9 and 405 ms; 100 ms gives 50/100 = 0.5 and 225 ms.
        if (mspt <= 35.0D) {
            loadFactor = 1.15D;
        } else if (mspt <= 45.0D) {
            loadFactor = 1.0D;
        } else if (mspt <= 50.0D) {
            loadFactor = 0.9D;
        } else {
            // The 0.25 floor applies from 200 ms upward: at 300 ms, 50/300 ≈ 0.17 is raised to
            // 0.25.
            loadFactor = Math.max(0.25D, 50.0D / mspt);
        }

        long budget = Math.round(baseBudget * loadFactor);
        // Clamped to 60..2500 ms. Difficulty 1 at factor 0.25 gives 30 ms, which is raised to 60;
        // difficulty 10 at 1.15 gives 2415 ms, just under the cap.
        return Math.max(MIN_AI_BUDGET_MS, Math.min(MAX_AI_BUDGET_MS, budget));
    }

    private void broadcastNearbyPlayers(Component message) {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Distance is measured from the centre of the clock block.
        double centerX = this.f_58858_.m_123341_() + 0.5D;
        double centerY = this.f_58858_.m_123342_() + 0.5D;
        double centerZ = this.f_58858_.m_123343_() + 0.5D;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20275_(centerX, centerY, centerZ) <= AI_BROADCAST_RADIUS_SQ) {
                player.m_5661_(message, true);
            }
        }
    }

    // The glide took the AI's piece off its origin square; a move dropped before it lands puts it back.
    private void restorePendingAiMoveOrigin() {
        if (this.pendingAiMove == null) {
            return;
        }
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        if (board == null) {
            return;
        }
        // move() is non-null here because pendingAiMove is only set after
        // startPendingAiMoveAnimation has checked it.
        int from = this.pendingAiMove.result().move().from();
        // The piece is read from the match, which has not applied the AI move yet, so the origin
        // square gets back the piece it held before the glide.
        this.applySquareState(board.squarePos(from).m_7494_(), this.match.pieceAt(from), board.theme());
    }

    private void cancelPendingAiTask() {
        if (this.aiTask == null) {
            this.pendingAiMove = null;
            return;
        }
        // CompletableFuture.cancel does not interrupt a search already running on the pool, so it
        // runs to the end, but its result is never read because aiTask is dropped. pendingAiMove
        // is cleared on both paths.
        this.aiTask.cancel(true);
        this.aiTask = null;
        this.pendingAiMove = null;
    }

    @Nullable
    private ChessBoardStructure.DetectedBoard findBoard() {
        if (this.f_58857_ == null) {
            return null;
        }

        // While a match runs, the bound board is kept as long as isBoardIntact holds, which skips
        // a full search.
        if (this.match.hasStarted() && this.boundBoard != null && ChessBoardStructure.isBoardIntact(this.f_58857_, this.boundBoard)) {
            return this.boundBoard;
        }

        // Otherwise a complete board is detected from the clock's position. If none is found, any
        // binding is dropped.
        ChessBoardStructure.DetectedBoard detected = ChessBoardStructure.findCompleteBoard(this.f_58857_, this.m_58899_());
        if (detected == null) {
            this.boundBoard = null;
            return null;
        }

        // Only a running match rebinds. Before start the result is returned without being stored,
        // so a board only sticks once startConfiguredMatch binds it.
        if (this.match.hasStarted()) {
            this.boundBoard = detected;
            return this.boundBoard;
        }

        return detected;
    }

    @Nullable
    private Component validateSetup(ChessBoardStructure.DetectedBoard board) {
        if (this.f_58857_ == null) {
            return Component.m_237115_("message.cydara.clock.level_unavailable");
        }

        // A new ChessBoard supplies the expected starting position, compared square by square from
        // 0 to 63; the first mismatch is returned.
        ChessBoard expectedBoard = new ChessBoard();
        boolean aiMode = this.match.gameMode() == ChessMatch.GameMode.PLAYER_VS_AI;
        for (int square = 0; square < 64; square++) {
            ChessBoard.Piece expectedPiece = expectedBoard.pieceAt(square);
            BlockPos piecePos = board.squarePos(square).m_7494_();
            Block actualBlock = this.f_58857_.m_8055_(piecePos).m_60734_();

            // In AI mode only white's side is checked. Each white starting square must hold its
            // exact piece block, and every other square must not hold a white piece block. Black
            // pieces and other blocks on those squares are not checked.
            if (aiMode) {
                if (expectedPiece != null && expectedPiece.side() == ChessBoard.PlayerSide.WHITE) {
                    Block expectedBlock = ModBlocks.blockForPiece(expectedPiece, board.theme());
                    if (actualBlock != expectedBlock) {
                        return Component.m_237110_(
                                "message.cydara.clock.place_piece",
                                describePiece(expectedPiece),
                                ChessBoard.squareName(square)
                        );
                    }
                } else if (ModBlocks.isWhitePieceBlock(actualBlock)) {
                    return Component.m_237110_(
                            "message.cydara.clock.remove_white_piece",
                            ChessBoard.squareName(square)
                    );
                }
                continue;
            }

            // In other modes every square must match exactly: starting squares need their piece
            // block in the board's theme, and squares with no expected piece must pass m_60795_.
            Block expectedBlock = expectedPiece == null ? Blocks.f_50016_ : ModBlocks.blockForPiece(expectedPiece, board.theme());
            if (expectedPiece == null) {
                if (!this.f_58857_.m_8055_(piecePos).m_60795_()) {
                    return Component.m_237110_(
                            "message.cydara.clock.remove_misplaced",
                            ChessBoard.squareName(square)
                    );
                }
            } else if (actualBlock != expectedBlock) {
                return Component.m_237110_(
                        "message.cydara.clock.place_piece",
                        describePiece(expectedPiece),
                        ChessBoard.squareName(square)
                );
            }
        }

        return null;
    }

    private void syncBoardState() {
        ChessBoardStructure.DetectedBoard board = this.findBoard();
        // Without a board only the captured displays are cleared, and the piece blocks are left as
        // they stand.
        if (board != null) {
            this.syncBoardState(board);
        } else {
            this.clearCapturedPieceDisplays();
        }
    }

    private void syncBoardState(ChessBoardStructure.DetectedBoard board) {
        if (this.f_58857_ == null) {
            return;
        }

        // Every one of the 64 positions above the squares is rewritten from the match, and then
        // the captured displays are rebuilt.
        for (int square = 0; square < 64; square++) {
            BlockPos piecePos = board.squarePos(square).m_7494_();
            ChessBoard.Piece piece = this.match.pieceAt(square);
            this.applySquareState(piecePos, piece, board.theme());
        }
        this.refreshCapturedPieceDisplays(board);
    }

    private void applySquareState(BlockPos piecePos, @Nullable ChessBoard.Piece piece) {
        // The theme is fixed to CLASSIC. This overload is only called with a null piece, to empty
        // the origin square of a glide.
        this.applySquareState(piecePos, piece, ChessBoardStructure.BoardTheme.CLASSIC);
    }

    private void applySquareState(BlockPos piecePos, @Nullable ChessBoard.Piece piece, ChessBoardStructure.BoardTheme boardTheme) {
        if (this.f_58857_ == null) {
            return;
        }

        // When the expected block is f_50016_, the world is written only if the position fails
        // m_60795_. Otherwise the piece block's default state is set.
        Block expectedBlock = ModBlocks.blockForPiece(piece, boardTheme);
        if (expectedBlock == Blocks.f_50016_) {
            if (!this.f_58857_.m_8055_(piecePos).m_60795_()) {
                this.f_58857_.m_7471_(piecePos, false);
            }
            return;
        }

        this.f_58857_.m_46597_(piecePos, expectedBlock.m_49966_());
    }

    private void applyBoardAnnotationBorder(ChessBoardStructure.DetectedBoard board) {
        // Only WOOD boards get a border and overlay.
        if (this.f_58857_ == null || board == null || board.theme() != ChessBoardStructure.BoardTheme.WOOD) {
            return;
        }

        Block light = board.theme().borderLightBlock();
        Block dark = board.theme().borderDarkBlock();
        // The corners may come in any order, so min and max give the board's bounds.
        int minX = Math.min(board.minCorner().m_123341_(), board.oppositeCorner().m_123341_());
        int maxX = Math.max(board.minCorner().m_123341_(), board.oppositeCorner().m_123341_());
        int minZ = Math.min(board.minCorner().m_123343_(), board.oppositeCorner().m_123343_());
        int maxZ = Math.max(board.minCorner().m_123343_(), board.oppositeCorner().m_123343_());
        for (BlockPos borderPos : board.annotationBorderPositions()) {
            // Positions that are board squares, or that hold a block other than the two border
            // blocks, are skipped. Only positions that pass m_60795_ or already hold a border
            // block are written, so a rerun refreshes the border it placed before.
            if (ChessBoardStructure.isBoardSquare(this.f_58857_.m_8055_(borderPos))) {
                continue;
            }

            BlockState existing = this.f_58857_.m_8055_(borderPos);
            if (!existing.m_60795_() && existing.m_60734_() != light && existing.m_60734_() != dark) {
                continue;
            }

            // Clamping the border position into the board's bounds picks the nearest edge square
            // at the same y; for example, (minX - 1, minZ + 3) samples (minX, minZ + 3). The
            // border copies that square's colour: light if it is the theme's light square block,
            // dark otherwise.
            int sampleX = Math.max(minX, Math.min(maxX, borderPos.m_123341_()));
            int sampleZ = Math.max(minZ, Math.min(maxZ, borderPos.m_123343_()));
            Block sampleBlock = this.f_58857_.m_8055_(new BlockPos(
                    sampleX,
                    borderPos.m_123342_(),
                    sampleZ
            )).m_60734_();
            Block borderBlock = sampleBlock == board.theme().lightSquareBlock() ? light : dark;
            this.f_58857_.m_46597_(borderPos, borderBlock.m_49966_());
        }

        this.placeWoodAnnotationOverlay(board, minX, maxX, minZ, maxZ);
    }

    private void placeWoodAnnotationOverlay(
            ChessBoardStructure.DetectedBoard board,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        if (this.f_58857_ == null) {
            return;
        }

        Block overlay = ModBlocks.BOARD_WOOD_ANNOTATIONS.get();
        // The overlay sits one block above the board's min corner, with its anchor just outside
        // the min x and min z corner.
        int y = board.minCorner().m_123342_() + 1;
        BlockPos anchor = new BlockPos(minX - 1, y, minZ - 1);
        Direction facing = this.annotationFacing(board);

        // Overlay blocks anywhere else within two blocks of the board at that height are removed,
        // so only the anchor holds one.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(minX - 2, y, minZ - 2), new BlockPos(maxX + 2, y, maxZ + 2))) {
            if (pos.equals(anchor)) {
                continue;
            }

            if (this.f_58857_.m_8055_(pos).m_60734_() == overlay) {
                this.f_58857_.m_7471_(pos, false);
            }
        }

        BlockState existing = this.f_58857_.m_8055_(anchor);
        // The anchor is written only if it passes m_60795_ or already holds the overlay, which
        // lets a restart update its facing.
        if (existing.m_60795_() || existing.m_60734_() == overlay) {
            this.f_58857_.m_46597_(
                    anchor,
                    overlay.m_49966_().m_61124_(BoardWoodAnnotationBlock.f_54117_, facing)
            );
        }
    }

    private Direction annotationFacing(ChessBoardStructure.DetectedBoard board) {
        // Maps the board's file and rank step vectors to a facing. The four exact pairs are tried
        // first; for example, file +x with rank +z gives NORTH. For any other pair only the file
        // step decides, and a step that matches none gives NORTH.
        int fx = board.fileStepX();
        int fz = board.fileStepZ();
        int rx = board.rankStepX();
        int rz = board.rankStepZ();

        if (fx == 1 && fz == 0 && rx == 0 && rz == 1) {
            return Direction.NORTH;
        }
        if (fx == 0 && fz == 1 && rx == -1 && rz == 0) {
            return Direction.EAST;
        }
        if (fx == -1 && fz == 0 && rx == 0 && rz == -1) {
            return Direction.SOUTH;
        }
        if (fx == 0 && fz == -1 && rx == 1 && rz == 0) {
            return Direction.WEST;
        }
        if (fx == 1 && fz == 0) {
            return Direction.NORTH;
        }
        if (fx == 0 && fz == 1) {
            return Direction.EAST;
        }
        if (fx == -1 && fz == 0) {
            return Direction.SOUTH;
        }
        if (fx == 0 && fz == -1) {
            return Direction.WEST;
        }
        return Direction.NORTH;
    }

    private int computeAiMoveAnimationTicks(ChessBoard.Move move) {
        // Squares are numbered with file = square % 8 and rank = square / 8. The distance is the
        // larger of the file gap and the rank gap.
        int fromFile = move.from() % 8;
        int toFile = move.to() % 8;
        int fromRank = move.from() / 8;
        int toRank = move.to() / 8;
        int distanceSquares = Math.max(Math.abs(fromFile - toFile), Math.abs(fromRank - toRank));
        // Clamped to 1..7, then mapped linearly onto 20..40 ticks. A two-square move gives 20 +
        // 20/6 ≈ 23.3, rounded to 23, and a diagonal from 0 to 63 gives 40.
        distanceSquares = Math.max(1, Math.min(7, distanceSquares));
        double normalized = (distanceSquares - 1) / 6.0D;
        double ticks = MIN_AI_MOVE_ANIMATION_TICKS + normalized * (MAX_AI_MOVE_ANIMATION_TICKS - MIN_AI_MOVE_ANIMATION_TICKS);
        return (int) Math.round(ticks);
    }

    private void tickPieceAnimations() {
        // Walks backwards so that removing by index does not skip the next entry.
        for (int index = this.activeAnimations.size() - 1; index >= 0; index--) {
            PieceAnimation animation = this.activeAnimations.get(index);
            // Stands that fail m_6084_ are dropped from the list with no further work.
            if (!animation.stand.m_6084_()) {
                this.activeAnimations.remove(index);
                continue;
            }

            animation.ageTicks++;
            // Progress is age over duration, capped at 1; at 10 of 23 ticks it is about 0.43. The
            // clip's y offset is added on top of the interpolated path.
            double progress = Math.min(1.0D, animation.ageTicks / (double) animation.durationTicks);
            Vec3 position = animation.from.m_165921_(animation.to, progress);
            double yOffset = animation.sampleYOffset();
            animation.stand.m_6021_(position.f_82479_, position.f_82480_ + yOffset, position.f_82481_);

            // The stand is discarded on arrival. The piece block appears when resolvePendingAiMove
            // applies the move, which is timed separately in milliseconds.
            if (progress >= 1.0D) {
                animation.stand.m_146870_();
                this.activeAnimations.remove(index);
            }
        }
    }

    private void clearPieceAnimations() {
        for (PieceAnimation animation : this.activeAnimations) {
            if (animation.stand.m_6084_()) {
                animation.stand.m_146870_();
            }
        }
        this.activeAnimations.clear();

        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Then sweeps tagged glide stands in a box around the clock, which also catches stands the
        // list no longer holds.
        AABB area = new AABB(this.f_58858_).m_82377_(AVATAR_SEARCH_RADIUS, 4.0D, AVATAR_SEARCH_RADIUS);
        for (ArmorStand stand : serverLevel.m_6443_(ArmorStand.class, area, entity -> entity.m_19880_().contains(PIECE_ANIM_TAG))) {
            stand.m_146870_();
        }
    }

    private void refreshCapturedPieceDisplays(ChessBoardStructure.DetectedBoard board) {
        // Displays are rebuilt from scratch: every tagged display near the clock is removed before
        // the current captured lists are spawned.
        this.clearCapturedPieceDisplays();
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        List<ChessBoard.Piece> capturedByWhite = this.match.capturedByWhite();
        List<ChessBoard.Piece> capturedByBlack = this.match.capturedByBlack();
        if (capturedByWhite.isEmpty() && capturedByBlack.isEmpty()) {
            return;
        }

        int clockSideSign = BoardAnchors.clockSideSign(board, this.f_58858_);
        // The rack goes on the side of the board opposite the clock, so the row offsets use the
        // negated clock side sign.
        int rackSideSign = -clockSideSign;
        BlockPos anchor = BoardAnchors.capturedRackAnchorOppositeClock(board, this.f_58858_, CAPTURED_RACK_SIDE_DISTANCE);
        // White's captures use row 0 and black's use row 1.
        this.spawnCapturedPieceRow(serverLevel, board, anchor, rackSideSign, capturedByWhite, 0);
        this.spawnCapturedPieceRow(serverLevel, board, anchor, rackSideSign, capturedByBlack, 1);
    }

    private void spawnCapturedPieceRow(
            ServerLevel serverLevel,
            ChessBoardStructure.DetectedBoard board,
            BlockPos anchor,
            int rackSideSign,
            List<ChessBoard.Piece> capturedPieces,
            int rowIndex
    ) {
        // Each row holds 8 pieces along the rank direction. The ninth and later wrap to a new
        // layer two rows further out, and the layer is also passed as the last offset. For
        // example, index 10 gives column 2 and layer 1, so the file offset is sign × (row + 2) and
        // the rank offset is -2.
        for (int index = 0; index < capturedPieces.size(); index++) {
            int column = index % 8;
            int layer = index / 8;
            int fileOffset = rackSideSign * (rowIndex + layer * 2);
            int rankOffset = -column;
            BlockPos piecePos = BoardAnchors.offset(board, anchor, fileOffset, rankOffset, layer);
            ChessBoard.Piece capturedPiece = capturedPieces.get(index);
            Block pieceBlock = ModBlocks.blockForPiece(capturedPiece, board.theme());
            // A piece whose block is f_50016_, or whose stand cannot be created, is skipped,
            // leaving a gap at that column.
            if (pieceBlock == Blocks.f_50016_) {
                continue;
            }

            ArmorStand stand = EntityType.f_20529_.m_20615_(serverLevel);
            if (stand == null) {
                continue;
            }

            Vec3 center = centerOf(piecePos);
            stand.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
            stand.m_20242_(true);
            stand.m_6842_(true);
            stand.m_20331_(true);
            stand.m_20225_(true);
            stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(pieceBlock));
            stand.m_20049_(CAPTURED_PIECE_DISPLAY_TAG);
            serverLevel.m_7967_(stand);
        }
    }

    private void clearCapturedPieceDisplays() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Only tagged stands within 16 blocks horizontally and 6 vertically of the clock are
        // removed.
        AABB area = new AABB(this.f_58858_).m_82377_(CAPTURED_DISPLAY_SEARCH_RADIUS, 6.0D, CAPTURED_DISPLAY_SEARCH_RADIUS);
        for (ArmorStand stand : serverLevel.m_6443_(
                ArmorStand.class,
                area,
                entity -> entity.m_19880_().contains(CAPTURED_PIECE_DISPLAY_TAG)
        )) {
            stand.m_146870_();
        }
    }

    private void updateDifficultyAvatar() {
        // Rebuilt from nothing: any existing avatar is removed first, and a new one is spawned
        // only in PLAYER_VS_AI.
        this.clearDifficultyAvatar();
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        if (this.match.gameMode() != ChessMatch.GameMode.PLAYER_VS_AI) {
            return;
        }

        Mob avatar = spawnDifficultyAvatar(serverLevel, this.match.getAiDifficulty());
        if (avatar == null) {
            return;
        }

        ChessBoardStructure.DetectedBoard board = this.findBoard();
        Vec3 avatarPos;
        if (board != null) {
            // Placed at BoardAnchors.opponentAvatarAnchor when a board exists. Otherwise it goes
            // one block up and two blocks along +z from the clock, centred in x.
            BlockPos anchor = BoardAnchors.opponentAvatarAnchor(board, OPPONENT_AVATAR_DISTANCE);
            avatarPos = centerOf(anchor);
        } else {
            avatarPos = new Vec3(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 1.0D, this.f_58858_.m_123343_() + 2.0D);
        }

        // Starts at yaw 180, and updateDifficultyAvatarTracking turns it from the next tick on.
        avatar.m_7678_(avatarPos.f_82479_, avatarPos.f_82480_, avatarPos.f_82481_, 180.0F, 0.0F);
        avatar.m_21557_(true);
        avatar.m_20242_(true);
        avatar.m_20331_(true);
        avatar.m_20225_(true);
        avatar.m_21530_();
        // The name shows the difficulty, for example AI 7/10.
        avatar.m_6593_(Component.m_237113_("AI " + this.match.getAiDifficulty() + "/10"));
        avatar.m_20340_(true);
        avatar.m_20049_(DIFFICULTY_AVATAR_TAG);
        serverLevel.m_7967_(avatar);
    }

    private void clearDifficultyAvatar() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Removes every tagged mob in the avatar box, so duplicates from earlier spawns are
        // cleared as well.
        AABB area = new AABB(this.f_58858_).m_82377_(AVATAR_SEARCH_RADIUS, 4.0D, AVATAR_SEARCH_RADIUS);
        for (Mob mob : serverLevel.m_6443_(Mob.class, area, entity -> entity.m_19880_().contains(DIFFICULTY_AVATAR_TAG))) {
            mob.m_146870_();
        }
    }

    // Turns the avatar to face the nearest player.
    private void updateDifficultyAvatarTracking() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Stops early when no tagged avatar is near, or when m_45924_ finds no ServerPlayer within
        // 40 blocks, which is twice the search radius.
        AABB area = new AABB(this.f_58858_).m_82377_(AVATAR_SEARCH_RADIUS, 4.0D, AVATAR_SEARCH_RADIUS);
        List<Mob> avatars = serverLevel.m_6443_(
                Mob.class,
                area,
                entity -> entity.m_19880_().contains(DIFFICULTY_AVATAR_TAG)
        );
        if (avatars.isEmpty()) {
            return;
        }

        double centerX = this.f_58858_.m_123341_() + 0.5D;
        double centerY = this.f_58858_.m_123342_() + 1.0D;
        double centerZ = this.f_58858_.m_123343_() + 0.5D;
        Player nearestPlayer = serverLevel.m_45924_(centerX, centerY, centerZ, AVATAR_SEARCH_RADIUS * 2.0D, false);
        if (!(nearestPlayer instanceof ServerPlayer target)) {
            return;
        }

        Vec3 targetEye = target.m_146892_();
        for (Mob avatar : avatars) {
            double dx = targetEye.f_82479_ - avatar.m_20185_();
            double dy = targetEye.f_82480_ - avatar.m_20188_();
            double dz = targetEye.f_82481_ - avatar.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);

            // Yaw is the heading to the player's eye minus 90°, so a player straight along +z
            // gives 0 and straight along +x gives -90. Pitch is negative when the eye is above the
            // avatar.
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
            float pitch = (float) (-Math.toDegrees(Math.atan2(dy, horizontal)));

            // The same yaw goes through every setter and field below, so they all agree.
            avatar.m_146922_(yaw);
            avatar.m_146926_(pitch);
            avatar.m_5616_(yaw);
            avatar.m_5618_(yaw);
            avatar.f_20886_ = yaw;
            avatar.f_20884_ = yaw;
        }
    }

    @Nullable
    private static Mob spawnDifficultyAvatar(ServerLevel level, int difficulty) {
        // Difficulty is clamped to 1..10, so out-of-range values use the nearest end, and 10 or
        // anything above falls to default.
        EntityType<? extends Mob> type = switch (Math.max(1, Math.min(10, difficulty))) {
            case 1 -> EntityType.f_20520_;
            case 2 -> EntityType.f_20555_;
            case 3 -> EntityType.f_20510_;
            case 4 -> EntityType.f_20499_;
            case 5 -> EntityType.f_20492_;
            case 6 -> EntityType.f_20452_;
            case 7 -> EntityType.f_147035_;
            case 8 -> EntityType.f_20507_;
            case 9 -> EntityType.f_20514_;
            default -> EntityType.f_20460_;
        };

        // May return null, in which case updateDifficultyAvatar spawns nothing.
        return type.m_20615_(level);
    }

    private static Vec3 centerOf(BlockPos pos) {
        // Centres x and z in the block but keeps y at the block's base.
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
    }

    private void maybeLaunchVictoryFireworks(boolean wasFinished) {
        // Fires only on the action that finished the game, and not for a finish with no winner
        // side.
        if (wasFinished || !this.match.isFinished()) {
            return;
        }

        ChessBoard.PlayerSide winner = this.match.winnerSide();
        if (winner == null || !(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack fireworkStack = createVictoryFirework(winner);
        // Ten rockets start within one block of the clock's centre horizontally and 1.1 to 1.9
        // blocks up. Each gets a small random sideways speed (±0.06) and an upward speed of 0.35
        // to 0.5.
        for (int index = 0; index < 10; index++) {
            double x = this.f_58858_.m_123341_() + 0.5D + (serverLevel.f_46441_.m_188500_() - 0.5D) * 2.0D;
            double y = this.f_58858_.m_123342_() + 1.1D + serverLevel.f_46441_.m_188500_() * 0.8D;
            double z = this.f_58858_.m_123343_() + 0.5D + (serverLevel.f_46441_.m_188500_() - 0.5D) * 2.0D;

            // Each rocket gets its own copy of the stack.
            FireworkRocketEntity rocket = new FireworkRocketEntity(serverLevel, x, y, z, fireworkStack.m_41777_());
            rocket.m_20334_(
                    (serverLevel.f_46441_.m_188500_() - 0.5D) * 0.12D,
                    0.35D + serverLevel.f_46441_.m_188500_() * 0.15D,
                    (serverLevel.f_46441_.m_188500_() - 0.5D) * 0.12D
            );
            serverLevel.m_7967_(rocket);
        }
    }

    private ItemStack createVictoryFirework(ChessBoard.PlayerSide winner) {
        ItemStack stack = new ItemStack(Items.f_42688_);
        // Builds a Fireworks tag with one explosion that has trail and flicker; the winner side
        // picks the explosion Type and its colour arrays.
        CompoundTag fireworks = stack.m_41698_("Fireworks");
        fireworks.m_128344_("Flight", (byte) 1);

        CompoundTag explosion = new CompoundTag();
        explosion.m_128344_("Type", (byte) (winner == ChessBoard.PlayerSide.WHITE ? 2 : 3));
        explosion.m_128379_("Trail", true);
        explosion.m_128379_("Flicker", true);

        if (winner == ChessBoard.PlayerSide.WHITE) {
            explosion.m_128385_("Colors", new int[]{0xFFFFFF, 0xE8F0F7});
            explosion.m_128385_("FadeColors", new int[]{0xC7D4E2});
        } else {
            explosion.m_128385_("Colors", new int[]{0x1C1C1C, 0x2A2A2A});
            explosion.m_128385_("FadeColors", new int[]{0x404040});
        }

        ListTag explosions = new ListTag();
        explosions.add(explosion);
        fireworks.m_128365_("Explosions", explosions);
        return stack;
    }

    /**
     * One glide: a stand moving in a straight line between two points over a fixed number of
     * ticks.
     */
    private static final class PieceAnimation {
        private final ArmorStand stand;
        private final Vec3 from;
        private final Vec3 to;
        private final int durationTicks;
        @Nullable
        private final AnimaTrucBridge.RuntimeClip runtimeClip;
        /**
         * Advanced once per tick by tickPieceAnimations.
         */
        private int ageTicks;

        private PieceAnimation(ArmorStand stand, Vec3 from, Vec3 to, int durationTicks, @Nullable AnimaTrucBridge.RuntimeClip runtimeClip) {
            this.stand = stand;
            this.from = from;
            this.to = to;
            // Kept at least 1, so the progress division in tickPieceAnimations never divides by
            // zero.
            this.durationTicks = Math.max(1, durationTicks);
            this.runtimeClip = runtimeClip;
            this.ageTicks = 0;
        }

        private double sampleYOffset() {
            // With no clip the glide stays flat.
            if (this.runtimeClip == null) {
                return 0.0D;
            }
            return this.runtimeClip.sampleYOffset();
        }
    }

    /**
     * applyAtMillis is on the same clock as the now passed into tickServer.
     */
    private record PendingAiMove(AiComputationResult result, long applyAtMillis) {
    }

    /**
     * expectedFen is the position the search was made for, and a null move marks an engine
     * failure.
     */
    private record AiComputationResult(String expectedFen, @Nullable ChessBoard.Move move) {
    }

    private Component describePiece(ChessBoard.Piece piece) {
        // Used in setup error messages to name the piece block that has to be placed.
        return Component.m_237115_(this.pieceTranslationKey(piece));
    }

    private String pieceTranslationKey(ChessBoard.Piece piece) {
        // Builds block.cydara.<side>_<type>; a white knight, for example, gives
        // block.cydara.white_knight.
        String side = piece.side() == ChessBoard.PlayerSide.WHITE ? "white" : "black";
        String type = switch (piece.type()) {
            case PAWN -> "pawn";
            case ROOK -> "rook";
            case KNIGHT -> "knight";
            case BISHOP -> "bishop";
            case QUEEN -> "queen";
            case KING -> "king";
        };
        return "block.cydara." + side + "_" + type;
    }
}
