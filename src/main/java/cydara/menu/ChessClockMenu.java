/*
 * Presents a chess clock's controls as a nine-slot menu whose locked slots serve as buttons. The
 * menu stores only the level and the clock's position, and it looks the block entity up again on
 * each use, so a clock that has gone away gets placeholder buttons. On the server, a click maps
 * the slot index to one clock action and shows any non-blank reply to the clicking player. It then
 * rebuilds every button stack from the clock's current state.
 */
package cydara.menu;

import cydara.block.entity.ChessClockBlockEntity;
import cydara.game.ChessMatch;
import cydara.registry.ModBlocks;
import cydara.registry.ModItems;
import cydara.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ChessClockMenu extends AbstractContainerMenu {
    private static final int SLOT_COUNT = 9;
    /**
     * Holds x,y pairs indexed by slot and needs exactly SLOT_COUNT entries. Five slots sit at y=18
     * starting at x=44 in steps of 18, and four sit below them at y=36.
     */
    private static final int[][] SLOT_POSITIONS = {
            {44, 18}, {62, 18}, {80, 18}, {98, 18}, {116, 18},
            {44, 36}, {62, 36}, {80, 36}, {98, 36}
    };

    /**
     * Menu-local storage for the button stacks; nothing here is written back to the clock.
     */
    private final SimpleContainer buttons = new SimpleContainer(SLOT_COUNT);
    private final ContainerLevelAccess access;
    private final Level level;
    private final BlockPos clockPos;

    /**
     * Entry point used with a network buffer; unlike the block-entity constructor, it does not
     * fill the buttons.
     */
    public ChessClockMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        this(containerId, playerInventory, buffer.m_130135_());
    }

    public ChessClockMenu(int containerId, Inventory playerInventory, ChessClockBlockEntity clock) {
        this(containerId, playerInventory, clock.m_58899_());
        // Fills the labels right away so the menu opens showing the clock's live state.
        refreshButtons();
    }

    private ChessClockMenu(int containerId, Inventory playerInventory, BlockPos clockPos) {
        super(ModMenus.CHESS_CLOCK.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.clockPos = clockPos.m_7949_();
        this.access = ContainerLevelAccess.m_39289_(level, this.clockPos);

        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // The menu adds only these nine slots, so valid slot ids are 0 to 8.
            m_38897_(new LockedSlot(buttons, slot, SLOT_POSITIONS[slot][0], SLOT_POSITIONS[slot][1]));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // The trailing true is the fallback result handed to the access when it has no level to
        // evaluate against.
        return access.m_39299_((level, pos) -> {
            Block block = level.m_8055_(pos).m_60734_();
            if (block != ModBlocks.CHESS_CLOCK.get() && block != ModBlocks.CHESS_CLOCK_NEW.get()) {
                return false;
            }
            // Measured from the block centre (+0.5 on each axis) and compared inclusively against
            // 64.0.
            return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
        }, true);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The index is ignored; every call returns the same constant stack.
        return ItemStack.f_41583_;
    }

    // The slots act as buttons: each index triggers one clock action on the server.
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Negative or out-of-range ids return before any action, including ids for clicks outside
        // the slots.
        if (slotId < 0 || slotId >= SLOT_COUNT) {
            return;
        }
        // Actions run only for a server-side player; on other sides the click does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            ChessClockBlockEntity chessClock = clock();
            if (chessClock == null) {
                return;
            }

            Component message = switch (slotId) {
                case 0 -> chessClock.setGameMode(ChessMatch.GameMode.PLAYER_VS_PLAYER);
                case 1 -> chessClock.setGameMode(ChessMatch.GameMode.PLAYER_VS_AI);
                case 2 -> chessClock.toggleTimedGame();
                case 3 -> chessClock.onCentralButtonPressed(serverPlayer, Util.m_137550_());
                // Mouse button 0 passes true and any other button passes false, so the two buttons
                // cycle in opposite directions.
                case 4 -> chessClock.cycleAiDifficulty(button == 0);
                case 5 -> chessClock.cycleInitialTimeLimit(button == 0);
                case 7 -> chessClock.startConfiguredMatch(serverPlayer, Util.m_137550_());
                case 8 -> chessClock.stopMatch(Util.m_137550_());
                // Slot 6 has no case and yields an empty component, so it only displays board
                // status.
                default -> Component.m_237119_();
            };
            // Actions that return a blank message produce no popup for the player.
            if (!message.getString().isBlank()) {
                serverPlayer.m_5661_(message, true);
            }
            // Rebuilt after every action, because a mode, timer or start change alters the labels
            // of other slots too.
            refreshButtons();
            // The menu closes only when the start action actually left a game running; a failed
            // start keeps it open.
            if (slotId == 7 && chessClock.isGameStarted()) {
                player.m_6915_();
            }
        }
    }

    public void refreshButtons() {
        ChessClockBlockEntity chessClock = clock();
        if (chessClock == null) {
            fillFallbackButtons();
            return;
        }

        boolean started = chessClock.isGameStarted();
        boolean timed = chessClock.isTimedGame();
        boolean boardDetected = chessClock.hasDetectedBoard();
        ChessMatch.GameMode mode = chessClock.getGameMode();
        int aiDifficulty = chessClock.getAiDifficulty();

        setButton(0, ModItems.WHITE_KING.get(),
                mode == ChessMatch.GameMode.PLAYER_VS_PLAYER
                        ? Component.m_237115_("menu.cydara.chess_clock.mode_pvp_active")
                        : Component.m_237115_("menu.cydara.chess_clock.mode_pvp_enable"));
        setButton(1, ModItems.BLACK_KING.get(),
                mode == ChessMatch.GameMode.PLAYER_VS_AI
                        ? Component.m_237115_("menu.cydara.chess_clock.mode_ai_active")
                        : Component.m_237115_("menu.cydara.chess_clock.mode_ai_enable"));
        // The timer toggle shows the configured minutes in its label only when timed play is on.
        setButton(2, Items.f_42524_,
                timed
                        ? Component.m_237110_("menu.cydara.chess_clock.clock_fide", chessClock.getInitialTimeLimitMinutes())
                        : Component.m_237115_("menu.cydara.chess_clock.clock_casual"));
        // The same slot offers a flag claim only during a running timed game and otherwise offers
        // a reset; the actual behaviour is decided by onCentralButtonPressed.
        setButton(3, Items.f_42083_,
                started && timed
                        ? Component.m_237115_("menu.cydara.chess_clock.claim_flag")
                        : Component.m_237115_("menu.cydara.chess_clock.reset_clock"));

        // Slot 4 shows the difficulty number only in AI mode; in player-vs-player mode it gets a
        // placeholder stack.
        if (mode == ChessMatch.GameMode.PLAYER_VS_AI) {
            setButton(4, Items.f_42612_,
                    Component.m_237110_("menu.cydara.chess_clock.ai_difficulty", aiDifficulty));
        } else {
            setButton(4, Items.f_42183_, Component.m_237115_("menu.cydara.chess_clock.ai_difficulty_pvp"));
        }
        if (timed) {
            setButton(5, Items.f_42524_,
                    Component.m_237110_("menu.cydara.chess_clock.time_limit", chessClock.getInitialTimeLimitMinutes()));
        } else {
            setButton(5, Items.f_42183_, Component.m_237115_("menu.cydara.chess_clock.time_limit_off"));
        }
        // Both the indicator in slot 6 and the start button in slot 7 depend on whether a board
        // was detected.
        setButton(6, boardDetected ? ModItems.BOARD_WHITE.get() : Items.f_42127_,
                boardDetected ? Component.m_237115_("menu.cydara.chess_clock.board_detected")
                        : Component.m_237115_("menu.cydara.chess_clock.board_missing"));
        setButton(7, boardDetected ? Items.f_42304_ : Items.f_42313_,
                boardDetected ? Component.m_237115_("menu.cydara.chess_clock.start")
                        : Component.m_237115_("menu.cydara.chess_clock.start_unavailable"));
        setButton(8, Items.f_42153_,
                started ? Component.m_237115_("menu.cydara.chess_clock.stop_game")
                        : Component.m_237115_("menu.cydara.chess_clock.stop_reset"));
    }

    /**
     * Gives all nine slots the same not-found label, so a missing clock cannot leave stale labels
     * from an earlier state.
     */
    private void fillFallbackButtons() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            setButton(slot, Items.f_42127_, Component.m_237115_("menu.cydara.chess_clock.not_found"));
        }
    }

    private void setButton(int slot, Item item, Component label) {
        // Each call builds a new stack and renames it with the label, replacing whatever was in
        // the slot.
        ItemStack stack = new ItemStack(item);
        stack.m_41714_(label);
        buttons.m_6836_(slot, stack);
    }

    public int configuredTimeLimitMinutes() {
        ChessClockBlockEntity chessClock = clock();
        // Returns 10 minutes when no clock is present.
        return chessClock == null ? 10 : chessClock.getInitialTimeLimitMinutes();
    }

    @Nullable
    private ChessClockBlockEntity clock() {
        // Returns null when the position holds nothing or holds a block entity of a different
        // type.
        BlockEntity blockEntity = level.m_7702_(clockPos);
        return blockEntity instanceof ChessClockBlockEntity chessClock ? chessClock : null;
    }

    private static final class LockedSlot extends Slot {
        private LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Both overrides return false for any stack and any player.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }
    }
}
