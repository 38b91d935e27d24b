/*
 * Registers a "cydara" command tree whose subcommands act on the chess clock block entity nearest
 * the calling player. Every subcommand except status goes through withClock, which finds the clock
 * and passes it to a lambda that makes one clock call and returns the message to echo back. Status
 * instead prints each line the clock reports. A command returns 1 when it reaches a clock and 0,
 * with an error message, when no clock lies within the search cube.
 */
package cydara.command;

import cydara.block.entity.ChessClockBlockEntity;
import cydara.game.ChessBoard;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ChessCommands {
    /**
     * Half-width of the cube scanned around the player, so the search covers 49 blocks per axis,
     * 117,649 positions. The value is also shown in the not-found message.
     */
    private static final int SEARCH_RADIUS = 24;

    private ChessCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cydara")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .then(Commands.m_82127_("new")
                        .executes(context -> withClock(context.getSource(), clock -> clock.startConfiguredMatch(requirePlayer(context.getSource()), Util.m_137550_()))))
                .then(Commands.m_82127_("join")
                        .then(Commands.m_82127_("white")
                                .executes(context -> withClock(context.getSource(), clock -> clock.assignPlayer(requirePlayer(context.getSource()), ChessBoard.PlayerSide.WHITE))))
                        .then(Commands.m_82127_("black")
                                .executes(context -> withClock(context.getSource(), clock -> clock.assignPlayer(requirePlayer(context.getSource()), ChessBoard.PlayerSide.BLACK)))))
                .then(Commands.m_82127_("move")
                        .then(Commands.m_82129_("uci", StringArgumentType.word())
                                .executes(context -> withClock(context.getSource(), clock -> clock.submitMove(requirePlayer(context.getSource()), StringArgumentType.getString(context, "uci"), Util.m_137550_())))))
                .then(Commands.m_82127_("press")
                        .executes(context -> withClock(context.getSource(), clock -> clock.onSideButtonPressed(requirePlayer(context.getSource()), Util.m_137550_()))))
                .then(Commands.m_82127_("stop")
                        .executes(context -> withClock(context.getSource(), clock -> clock.stopMatch(Util.m_137550_()))))
                .then(Commands.m_82127_("status")
                        .executes(context -> showStatus(context.getSource())))
                .then(Commands.m_82127_("claim")
                        .executes(context -> withClock(context.getSource(), clock -> clock.claimFlag(requirePlayer(context.getSource()), Util.m_137550_()))))
                .then(Commands.m_82127_("resign")
                        .executes(context -> withClock(context.getSource(), clock -> clock.resign(requirePlayer(context.getSource()), Util.m_137550_())))));
    }

    /**
     * Kept apart from withClock because the clock returns several lines, and each is sent as its
     * own feedback message rather than as one Component.
     */
    private static int showStatus(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        ChessClockBlockEntity clock = findNearestClock(player);
        if (clock == null) {
            source.m_81352_(Component.m_237110_("message.cydara.no_clock_found", SEARCH_RADIUS));
            return 0;
        }

        for (Component line : clock.statusLines(Util.m_137550_())) {
            source.m_288197_(() -> line, false);
        }
        return 1;
    }

    /**
     * Finds the nearest clock, runs the action once and sends the returned Component as success
     * feedback, whatever the clock itself decided.
     */
    private static int withClock(CommandSourceStack source, ClockAction action) {
        ServerPlayer player = requirePlayer(source);
        ChessClockBlockEntity clock = findNearestClock(player);
        if (clock == null) {
            source.m_81352_(Component.m_237110_("message.cydara.no_clock_found", SEARCH_RADIUS));
            return 0;
        }

        Component message = action.run(clock);
        source.m_288197_(() -> message, false);
        return 1;
    }

    /**
     * Wraps any exception from the player lookup in an IllegalStateException whose text is the
     * resolved player-only translation, with the original exception kept as the cause.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception exception) {
            throw new IllegalStateException(Component.m_237115_("message.cydara.command_player_only").getString(), exception);
        }
    }

    /**
     * Checks every position in the cube and keeps the clock with the smallest distance to the
     * player's block position. When two distances are equal, the clock found first in scan order
     * stays. Returns null when there is no clock.
     */
    private static ChessClockBlockEntity findNearestClock(ServerPlayer player) {
        BlockEntity closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(
                player.m_20183_().m_7918_(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                player.m_20183_().m_7918_(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS))) {
            BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
            if (!(blockEntity instanceof ChessClockBlockEntity)) {
                continue;
            }

            double distance = pos.m_123331_(player.m_20183_());
            if (distance < closestDistance) {
                closest = blockEntity;
                closestDistance = distance;
            }
        }

        // Closest is only ever assigned a ChessClockBlockEntity, so this pattern just restores the
        // static type.
        return closest instanceof ChessClockBlockEntity chessClock ? chessClock : null;
    }

    /**
     * Lets each subcommand supply its clock call as a lambda that yields the feedback message.
     */
    @FunctionalInterface
    private interface ClockAction {
        Component run(ChessClockBlockEntity clock);
    }
}
