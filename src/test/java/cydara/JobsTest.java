/*
 * Drives the mod end to end through Host, which places blocks, moves and switches players, clicks
 * block faces and menu slots, runs commands and ticks, and records every message a player sees.
 * Most tests start from game(), which lays a board, sets the pieces and places a clock the way a
 * player would. They then act through clicks or /cydara commands and check the resulting blocks,
 * entities and message text. Each test builds its own Host, so no state carries between tests.
 */
package cydara;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydara.animation.AnimaTrucBridge;
import cydara.client.ChessClockScreen;
import cydara.registry.ModBlockEntities;
import cydara.registry.ModMenus;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** One test per job of JOBS.md, through the mod as the stand-in host loads it. */
class JobsTest {
    /**
     * Back-rank pieces from the a-file to the h-file, so BACK[x] names the piece for file x; index
     * 3 is the queen on d1 and index 4 the king on e1.
     */
    private static final String[] BACK = {"rook", "knight", "bishop", "queen", "king", "bishop", "knight", "rook"};
    /**
     * Block text the Host reports for the clock that game() places, which faces north towards the
     * player.
     */
    private static final String CLOCK = "cydara:chess_clock facing=north";
    /**
     * Entity tag of the armour stands that show captured pieces; the rack and persistence checks
     * search entity text for it.
     */
    private static final String CAPTURED = "cydara_captured_piece_display";

    /**
     * A stone floor with the board in it (a1 at 0 1 0, files along x, ranks along z), White's
     * pieces (and Black's when asked), and the clock placed by p1 from h2 with the clock item,
     * standing at 7 2 -2 facing south: it lands at 10 2 3.
     */
    private static Host game(boolean black) {
        Host h = new Host();
        // The floor reaches past the board on every side, so the clock flanks, the capture rack
        // and the spot past the eighth rank all have ground under them.
        h.fill(-4, 1, -2, 11, 1, 9, "minecraft:stone");
        squares(h, "cydara:board_");
        for (int x = 0; x < 8; x++) {
            // x is the file and z the rank: rank 1 is z 0 and rank 2 is z 1, while Black's rank 7
            // is z 6 and rank 8 is z 7.
            h.setblock(x, 2, 0, "cydara:white_" + BACK[x]);
            h.setblock(x, 2, 1, "cydara:white_pawn");
            if (black) {
                h.setblock(x, 2, 6, "cydara:black_pawn");
                h.setblock(x, 2, 7, "cydara:black_" + BACK[x]);
            }
        }
        // Yaw 0 looks along +z towards the board, so the clock placed next faces north, back
        // towards the player at z -2.
        h.at(7, 2, -2, 0);
        h.hold("cydara:chess_clock");
        // Clicking the h2 square with the clock item puts the clock on the flank nearer to h2,
        // three blocks past the h-file at rank 4, not on the square itself.
        use(h, 7, 1, 1);
        // Emptying the hand keeps later clicks on squares and pieces from being taken as clock
        // placements.
        h.hold("empty");
        // Draining the placement's own messages keeps them from satisfying a later shown().
        h.newMessages();
        return h;
    }

    /** Lays the 8 by 8 squares at y 1, dark on a1: PREFIX + "black" and PREFIX + "white". */
    private static void squares(Host h, String prefix) {
        for (int x = 0; x < 8; x++) {
            for (int z = 0; z < 8; z++) {
                // Example: a1 at x 0 z 0 sums to 0 and is dark, b1 at x 1 z 0 sums to 1 and is
                // light, and h8 at 7 7 sums to 14 and is dark again.
                h.setblock(x, 1, z, prefix + ((x + z) % 2 == 0 ? "black" : "white"));
            }
        }
    }

    private static void use(Host h, int x, int y, int z) {
        // Always clicks the top face, so a click at y 1 aims at a square and a click at y 2 aims
        // at the piece standing on it.
        h.use(x, y, z, Direction.UP);
    }

    /** Asserts that each line starts one of the messages shown since the last look; returns them all. */
    private static List<String> shown(Host h, String... lines) {
        // newMessages drains what it returns, so a message matched here can never match a later
        // call.
        List<String> got = h.newMessages();
        for (String line : lines) {
            // Each expected line need only start some message, in any order, which lets tests
            // ignore the clock times that trail many lines.
            assertTrue(got.stream().anyMatch(m -> m.startsWith(line)), () -> "missing \"" + line + "\" in " + got);
        }
        return got;
    }

    private static List<String> entities(Host h, String part) {
        // Matches a substring of each entity's text, such as a tag, a head block or a type name.
        return h.entities().stream().filter(e -> e.contains(part)).toList();
    }

    /** Runs one command per player, alternating as given ("p1 /cydara move e2e4"). */
    private static void as(Host h, String... lines) {
        for (String line : lines) {
            // The first two characters pick the player and the rest after the space is the
            // command, so "p2 /cydara join black" runs "/cydara join black" as p2; player names
            // must be exactly two characters.
            h.player(line.substring(0, 2));
            h.command(line.substring(3));
        }
    }

    private static String id(Host h, String player) {
        // First eight characters of the player's UUID, the form in which status lists who plays
        // each side.
        return h.players.get(player).m_20148_().toString().substring(0, 8);
    }

    @Test
    void loading() {
        Host h = new Host();
        assertEquals(CydaRa.class, Host.modClass());
        assertEquals("cydara:chess_clock", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(ModBlockEntities.CHESS_CLOCK.get())));
        assertEquals("cydara:chess_clock", String.valueOf(ForgeRegistries.MENU_TYPES.getKey(ModMenus.CHESS_CLOCK.get())));
        assertTrue(AnimaTrucBridge.isAvailable(), "common setup initialised the AnimaTruc bridge");
        h.command("/cydara status");
        // With no clock in range, status reports an error instead of a game state.
        shown(h, "[p1 command error] No chess clock found within 24 blocks.");
        h.setblock(2, 1, 2, "minecraft:stone");
        h.hold("cydara:chess_clock");
        // Plain stone with no board nearby: the clock goes on top of the clicked block.
        use(h, 2, 1, 2);
        assertEquals(CLOCK, h.block(2, 2, 2));
        use(h, 2, 2, 2);
        shown(h, "[p1 menu] 6: No board detected", "[p1 screen] Configure Chess Clock");
        assertInstanceOf(ChessClockScreen.class, h.views.get(h.player()).screen());
    }

    @Test
    void creativeTab() {
        // The items are compared as one ordered string, so adding or reordering a tab item changes
        // this expectation.
        assertEquals(List.of("title: CydaRa", "icon: cydara:white_king", "items: cydara:board_white cydara:board_black "
                + "cydara:chess_clock cydara:white_pawn cydara:white_rook cydara:white_knight cydara:white_bishop "
                + "cydara:white_queen cydara:white_king cydara:black_pawn cydara:black_rook cydara:black_knight "
                + "cydara:black_bishop cydara:black_queen cydara:black_king"), new Host().tab());
    }

    @Test
    void clockPlacement() {
        Host h = game(false);
        assertEquals(CLOCK, h.block(10, 2, 3), "3 past the h-file at rank 4, nearer to h2, facing the player");
        h.breakBlock(10, 2, 3);
        h.hold("cydara:chess_clock");
        use(h, 0, 1, 2);
        assertEquals(CLOCK, h.block(-3, 2, 3), "the a-file flank is nearer to a3");
        assertEquals("minecraft:air", h.block(0, 2, 2), "not on the square");
        use(h, 0, 1, 2);
        assertEquals(CLOCK, h.block(10, 2, 3), "the a-file spot is taken: the other flank");
        h.breakBlock(10, 2, 3);
        // Removing the floor under the h-file flank leaves no usable flank, because the a-file one
        // still holds the clock at -3 2 3.
        h.breakBlock(10, 1, 3);
        use(h, 0, 1, 2);
        assertEquals("minecraft:air", h.block(10, 2, 3), "no floor to stand on");
        assertEquals(CLOCK, h.block(0, 2, 2), "no free flank: placed as clicked");
        // Breaking f6's square makes the board incomplete; the player now stands north of the
        // board with yaw 180, so the clock above e5 faces south towards them.
        h.breakBlock(5, 1, 5);
        h.at(4, 2, 9, 180);
        use(h, 4, 1, 4);
        assertEquals("cydara:chess_clock facing=south", h.block(4, 2, 4), "no complete board: above the clicked square");
    }

    @Test
    void clockBlock() {
        Host h = game(false);
        use(h, 10, 2, 3);
        shown(h, "[p1 menu] 7: Start game", "[p1 menu] 8: Reset board");
        // click(slot, 0) is a left click (up) and click(slot, 1) a right click (down); here slot 1
        // picks Player vs AI, slot 2 turns the clock off and slot 7 starts the game, which closes
        // the menu.
        h.click(1, 0);
        h.click(2, 0);
        h.click(7, 0);
        shown(h, "[p1 menu] closed");
        use(h, 10, 2, 3);
        // In a running untimed game a plain click on the clock does not open the menu; sneaking
        // does, with slot 8 now stopping the game.
        shown(h, "[p1 action bar] This game is untimed, so turns switch automatically.");
        h.sneak(true);
        use(h, 10, 2, 3);
        shown(h, "[p1 menu] 8: Stop game");
        h.sneak(false);
        h.close();
        h.command("/cydara move e2e4");
        // The AI moves on a later tick, so the loop ticks one at a time, at most 60 times, until a
        // gliding piece appears.
        for (int i = 0; i < 60 && entities(h, "cydara_piece_anim").isEmpty(); i++) {
            h.tick(1);
        }
        assertEquals(1, entities(h, "cydara_piece_anim").size(), "the AI's piece glides");
        assertEquals(1, entities(h, "cydara_difficulty_avatar").size());
        h.breakBlock(10, 2, 3);
        // Breaking the clock removes every entity the game spawned, the glide and the difficulty
        // avatar included.
        assertEquals(List.of(), h.entities());
    }

    @Test
    void setupMenu() {
        Host h = game(false);
        use(h, 10, 2, 3);
        // subList(0, 9) keeps the nine menu slots in order and leaves out the screen lines sent
        // after them.
        assertEquals(List.of("[p1 menu] 0: Player vs Player (selected)", "[p1 menu] 1: Switch to Player vs AI",
                "[p1 menu] 2: Clock on: 10 min per side", "[p1 menu] 3: Reset clock",
                "[p1 menu] 4: AI difficulty (Player vs AI only)", "[p1 menu] 5: Time limit: 10 min",
                "[p1 menu] 6: Board detected", "[p1 menu] 7: Start game", "[p1 menu] 8: Reset board"),
                h.newMessages().subList(0, 9));
        h.click(1, 0);
        shown(h, "[p1 action bar] Mode: Player vs AI. The AI plays Black.", "[p1 menu] 0: Switch to Player vs Player",
                "[p1 menu] 1: Player vs AI (selected)", "[p1 menu] 4: AI difficulty: 5/10");
        // Difficulty moves one step per click from its default of 5: up to 6, then two right
        // clicks down to 4.
        h.click(4, 0);
        shown(h, "[p1 action bar] AI difficulty: 6/10.", "[p1 menu] 4: AI difficulty: 6/10");
        h.click(4, 1);
        h.click(4, 1);
        shown(h, "[p1 menu] 4: AI difficulty: 4/10");
        // The time limit goes from 10 to 15 minutes, then two right clicks take it down to 5.
        h.click(5, 0);
        shown(h, "[p1 action bar] Time limit: 15 minutes per side.", "[p1 menu] 2: Clock on: 15 min per side",
                "[p1 menu] 5: Time limit: 15 min");
        h.click(5, 1);
        h.click(5, 1);
        shown(h, "[p1 menu] 5: Time limit: 5 min");
        h.click(2, 0);
        shown(h, "[p1 action bar] Clock off: untimed game.", "[p1 menu] 2: Clock off: untimed game",
                "[p1 menu] 5: Time limit: off (untimed)");
        h.click(2, 0);
        h.click(3, 0);
        shown(h, "[p1 action bar] Clock reset.", "[p1 menu] 3: Reset clock");
        // With a1's square gone, slot 6 rescans and reports no board, and slot 7 refuses to start.
        h.breakBlock(0, 1, 0);
        h.click(6, 0);
        shown(h, "[p1 menu] 6: No board detected", "[p1 menu] 7: Cannot start: no board detected");
        h.click(7, 0);
        shown(h, "[p1 action bar] No complete chess board found next to this clock.");
        // Restoring a1 as a dark square completes the board, so the start goes through and the
        // menu closes.
        h.setblock(0, 1, 0, "cydara:board_black");
        h.click(7, 0);
        shown(h, "[p1 menu] closed");
        h.sneak(true);
        use(h, 10, 2, 3);
        // During a game the sneaking menu turns slot 3 into the flag claim and slot 8 into stop;
        // stopping restores both.
        shown(h, "[p1 menu] 3: Claim flag", "[p1 menu] 4: AI difficulty: 4/10", "[p1 menu] 8: Stop game");
        h.click(8, 0);
        shown(h, "[p1 action bar] Game stopped.", "[p1 menu] 3: Reset clock", "[p1 menu] 8: Reset board");
    }

    @Test
    void setupScreen() {
        Host h = game(false);
        use(h, 10, 2, 3);
        List<String> screen = h.newMessages().stream().filter(m -> m.startsWith("[p1 screen]")).toList();
        assertEquals(List.of("[p1 screen] Configure Chess Clock", "[p1 screen] Time limit: 10 min per side",
                "[p1 screen] Mode, clock, reset, AI level", "[p1 screen] Time, board, start, stop",
                "[p1 screen] In AI mode the AI plays Black.", "[p1 screen] Left-click: up. Right-click: down."), screen);
        GuiGraphics graphics = new GuiGraphics();
        // Rendering records each draw call in graphics.drawn; the first two are the background
        // blits.
        h.views.get(h.player()).screen().m_88315_(graphics, 0, 0, 0F);
        assertEquals(List.of("blit minecraft:textures/gui/container/generic_54.png 72 45 0 0 176 53",
                "blit minecraft:textures/gui/container/generic_54.png 72 98 0 126 176 96"), graphics.drawn.subList(0, 2));
        h.click(5, 0);
        shown(h, "[p1 screen] Time limit: 15 min per side");
    }

    @Test
    void startingAMatch() {
        Host h = game(false);
        // A piece on e4 blocks the start because e4 must be empty in the starting position.
        h.setblock(4, 2, 3, "cydara:white_pawn");
        h.command("/cydara new");
        shown(h, "[p1 command] Clear e4: it must be empty.");
        h.breakBlock(4, 2, 3);
        h.command("/cydara new");
        // game(false) sets no Black pieces, so in Player vs Player the command asks for them,
        // beginning with a7.
        shown(h, "[p1 command] Place a Black Pawn on a7.");
        use(h, 10, 2, 3);
        // After switching to Player vs AI the missing Black pieces are no longer reported, only
        // the stray white pawn on e5.
        h.click(1, 0);
        h.close();
        h.setblock(4, 2, 4, "cydara:white_pawn");
        h.command("/cydara new");
        shown(h, "[p1 command] Remove the white piece on e5.");
        h.breakBlock(4, 2, 4);
        h.breakBlock(7, 1, 7);
        h.command("/cydara new");
        shown(h, "[p1 command] No complete chess board found next to this clock.");
        h.setblock(7, 1, 7, "cydara:board_black");
        assertEquals("minecraft:air", h.block(3, 2, 7));
        // With h8's square restored, pressing the clock starts the game, shows the resource pack
        // notice and sets the missing Black pieces, d8's queen among them.
        h.command("/cydara press");
        assertEquals(List.of("[p1 chat] Piece models and textures come from the CydaRa resource pack.",
                "[p1 command] New game started on board (0, 1, 0) to (7, 1, 7). Clock: 10 minutes per side."), h.newMessages());
        assertEquals("cydara:black_queen", h.block(3, 2, 7), "the pieces are set");

        Host wood = game(true);
        // Relaying every square as wood makes the new game add annotations at the corner outside
        // a1.
        squares(wood, "cydara:board_wood_");
        wood.command("/cydara new");
        shown(wood, "[p1 command] New game started on board (0, 1, 0) to (7, 1, 7).");
        assertEquals("cydara:board_wood_annotations facing=north", wood.block(-1, 2, -1), "a wooden board gets its annotations");
    }

    @Test
    void playingByClicks() {
        Host h = game(true);
        use(h, 10, 2, 3);
        h.click(2, 0);
        h.click(7, 0);
        // Clicking the e2 pawn selects it and lists its targets; clicking the e4 square then plays
        // the move.
        use(h, 4, 2, 1);
        shown(h, "[p1 action bar] Selected e2. Moves: e3, e4");
        use(h, 4, 1, 3);
        shown(h, "[p1 action bar] Played e2e4. Black to move.");
        assertEquals("minecraft:air", h.block(4, 2, 1));
        assertEquals("cydara:white_pawn", h.block(4, 2, 3));
        h.player("p2");
        use(h, 3, 2, 6);
        use(h, 3, 1, 4);
        h.player("p1");
        use(h, 4, 2, 3);
        // With e4 selected, clicking the Black pawn on d5 captures it, and its head goes onto an
        // armour stand west of the a-file, opposite the clock.
        use(h, 3, 2, 4);
        shown(h, "[p2 action bar] Played d7d5. White to move.", "[p1 action bar] Played e4d5. Black to move.");
        assertEquals("cydara:white_pawn", h.block(3, 2, 4));
        assertEquals(List.of("minecraft:armor_stand tags=[" + CAPTURED + "] name=- head=cydara:black_pawn at -2.50 2.00 3.50"),
                entities(h, CAPTURED), "on the rack across from the clock");
        h.breakBlock(10, 2, 3);
        // With the clock broken, a click on a square and a click on a piece each report the
        // missing link.
        use(h, 4, 1, 4);
        use(h, 3, 2, 4);
        assertEquals(List.of("[p1 action bar] This board has no linked chess clock.",
                "[p1 action bar] This board has no linked chess clock."), h.newMessages());
        h.hold("cydara:black_queen");
        // Holding a piece with no linked clock, clicks fall through to ordinary placement: on top
        // of the e5 square at y 2 and on top of the d5 pawn at y 3.
        use(h, 4, 1, 4);
        use(h, 3, 2, 4);
        assertEquals("cydara:black_queen", h.block(4, 2, 4));
        assertEquals("cydara:black_queen", h.block(3, 3, 4));
    }

    @Test
    void timedPlay() {
        Host h = game(true);
        use(h, 10, 2, 3);
        // Four right clicks on slot 5 bring the limit down to one minute.
        for (int i = 0; i < 4; i++) {
            h.click(5, 1);
        }
        h.click(7, 0);
        shown(h, "[p1 menu] 5: Time limit: 1 min", "[p1 action bar] New game started on board (0, 1, 0) to (7, 1, 7). Clock: 1 minutes per side.");
        as(h, "p2 /cydara join black", "p1 /cydara move e2e4");
        shown(h, "[p1 command] Played e2e4. Press the clock to end your turn. [White ");
        // White's clock has run 10.5 seconds when pressed, so it shows 00:49 of its 01:00.
        h.waitSeconds(10.5);
        use(h, 10, 2, 3);
        shown(h, "[p1 action bar] Clock pressed. Black to move. [White 00:49 | Black 01:00]");
        // Black's clock runs past its full minute first, so e7e5 is refused and the pawn stays on
        // e7; slot 3 of the sneaking menu then claims the flag.
        h.waitSeconds(61);
        as(h, "p2 /cydara move e7e5");
        h.player("p1");
        h.sneak(true);
        use(h, 10, 2, 3);
        h.click(3, 0);
        shown(h, "[p2 command] Your time has run out.", "[p1 action bar] 1-0 Black loses on time. [White 00:49 | Black 00:00]");
        assertEquals("cydara:black_pawn", h.block(4, 2, 6));
    }

    @Test
    void commands() {
        Host h = game(true);
        // From z -30 the clock at z 3 is 33 blocks away, beyond the 24-block search.
        h.at(7, 2, -30, 0);
        h.command("/cydara new");
        shown(h, "[p1 command error] No chess clock found within 24 blocks.");
        h.at(7, 2, -2, 0);
        as(h, "p1 /cydara new", "p2 /cydara join white", "p2 /cydara join black", "p1 /cydara move e2e4",
                "p1 /cydara press", "p1 /cydara claim", "p1 /cydara status");
        shown(h, "[p2 command] White is already taken by another player.", "[p2 command] You now play Black.",
                "[p1 command] Clock pressed. Black to move. [White ",
                "[p1 command] Your opponent still has time left.", "[p1 command] Status: In progress",
                "[p1 command] Played e2e4. Press the clock to end your turn. [White ",
                "[p1 command] Turn: Black (clock running for Black, ", "[p1 command] 4 . . . . P . . .");
        // The command move put the pawn on e4 just as a click would.
        assertEquals("cydara:white_pawn", h.block(4, 2, 3));
        as(h, "p2 /cydara resign", "p2 /cydara stop");
        shown(h, "[p2 command] 1-0 Black resigns. White wins. [White ", "[p2 command] Game stopped.");
        h.command("/cydara status");
        shown(h, "[p2 command] Status: Setup");
    }

    @Test
    void aiOpponent() {
        Host h = game(false);
        use(h, 10, 2, 3);
        h.click(1, 0);
        // Four right clicks take difficulty from 5 to 1, matching the avatar's name "AI 1/10".
        for (int i = 0; i < 4; i++) {
            h.click(4, 1);
        }
        h.click(2, 0);
        h.click(7, 0);
        use(h, 4, 2, 1);
        use(h, 4, 1, 3);
        shown(h, "[p1 action bar] Played e2e4. Black to move. The AI is thinking...");
        String glide = null;
        List<String> got = List.of();
        // Ticks at most 80 times until the AI reports its move, keeping the last gliding piece
        // seen, since it may be gone by the time the message comes.
        for (int i = 0; i < 80 && got.stream().noneMatch(m -> m.contains("AI plays")); i++) {
            h.tick(1);
            got = h.newMessages();
            glide = entities(h, "cydara_piece_anim").isEmpty() ? glide : entities(h, "cydara_piece_anim").get(0);
        }
        assertTrue(glide != null && glide.contains("head=cydara:black_"), "an armour stand glides the piece");
        String said = got.stream().filter(m -> m.contains("AI plays")).findFirst().orElseThrow();
        assertTrue(said.matches("\\[p1 action bar] AI plays [a-h][78][a-h][56]\\. White to move\\."), said);
        // The four characters after "plays " are the move; file minus 'a' gives x and rank minus
        // '1' gives z, so "e7e5" runs from 4 2 6 to 4 2 4.
        String uci = said.substring(said.indexOf("plays ") + 6, said.indexOf("plays ") + 10);
        assertEquals("minecraft:air", h.block(uci.charAt(0) - 'a', 2, uci.charAt(1) - '1'));
        assertTrue(h.block(uci.charAt(2) - 'a', 2, uci.charAt(3) - '1').startsWith("cydara:black_"), "the move is applied");
        assertEquals(List.of("minecraft:chicken tags=[cydara_difficulty_avatar] name=AI 1/10 head=- at 4.50 2.00 9.50"),
                entities(h, "avatar"), "past the eighth rank");
        // From the avatar at x 4.5 z 9.5 to p1 at x 7 z -2, dx is 2.5 and dz -11.5; Minecraft's
        // yaw atan2(-dx, dz) gives about -167.7 degrees.
        Entity avatar = h.level.entities().stream().filter(e -> e instanceof Mob).findFirst().orElseThrow();
        assertEquals(-167.75, avatar.m_146908_(), 0.1, "turned toward p1 at 7 2 -2");
    }

    @Test
    void gameEnd() {
        Host h = game(true);
        use(h, 10, 2, 3);
        h.click(2, 0);
        h.click(7, 0);
        // f3, e5, g4 and then Qh4 mate; no fireworks may exist before the mating move.
        as(h, "p2 /cydara join black", "p1 /cydara move f2f3", "p2 /cydara move e7e5", "p1 /cydara move g2g4");
        assertEquals(List.of(), entities(h, "firework"));
        as(h, "p2 /cydara move d8h4");
        shown(h, "[p2 command] 0-1 Checkmate! Black wins.");
        assertEquals("cydara:black_queen", h.block(7, 2, 3));
        List<Entity> rockets = h.level.entities().stream().filter(e -> e instanceof FireworkRocketEntity).toList();
        assertEquals(10, rockets.size());
        // Reads the first explosion of the first rocket's firework data to check its colours.
        CompoundTag burst = (CompoundTag) ((FireworkRocketEntity) rockets.get(0)).stack().tag()
                .m_128469_("Fireworks").m_128437_("Explosions", 10).get(0);
        assertArrayEquals(new int[] {0x1C1C1C, 0x2A2A2A}, burst.m_128465_("Colors"), "in Black's colours");

        Host draw = game(true);
        use(draw, 10, 2, 3);
        draw.click(2, 0);
        draw.click(7, 0);
        as(draw, "p2 /cydara join black");
        // Two rounds of knights out and back return to the start position twice, its third
        // occurrence, which draws by repetition.
        for (int i = 0; i < 2; i++) {
            as(draw, "p1 /cydara move g1f3", "p2 /cydara move g8f6", "p1 /cydara move f3g1", "p2 /cydara move f6g8");
        }
        shown(draw, "[p2 command] 1/2-1/2 Draw by threefold repetition.");
        assertEquals(List.of(), entities(draw, "firework"), "no winner, no fireworks");
    }

    @Test
    void persistence() {
        Host h = game(true);
        use(h, 10, 2, 3);
        // One right click takes the limit from 10 to 5 minutes.
        h.click(5, 1);
        h.click(7, 0);
        as(h, "p2 /cydara join black", "p1 /cydara move e2e4", "p1 /cydara press", "p2 /cydara move d7d5",
                "p2 /cydara press", "p1 /cydara move e4d5", "p1 /cydara press");
        // A second complete board laid beside the first after the game began; status after reload
        // must still describe the original game.
        for (int x = 0; x < 8; x++) {
            for (int z = 0; z < 8; z++) {
                h.setblock(13 + x, 1, z, (x + z) % 2 == 0 ? "cydara:board_black" : "cydara:board_white");
            }
        }
        h.newMessages();
        h.command("/cydara status");
        // Lines with mm:ss times are dropped because the clocks move between the two reads.
        List<String> before = h.newMessages().stream().filter(m -> !m.matches(".*\\d\\d:\\d\\d.*")).toList();
        h.reload();
        // Right after reload the capture rack is empty; one tick brings it back.
        assertEquals(List.of(), entities(h, CAPTURED));
        h.tick(1);
        h.command("/cydara status");
        List<String> after = h.newMessages().stream().filter(m -> !m.matches(".*\\d\\d:\\d\\d.*")).toList();
        assertEquals(before, after);
        assertTrue(after.containsAll(List.of("[p1 command] Mode: Player vs Player (5 min per side)",
                "[p1 command] Last move: e4d5", "[p1 command] 5 . . . P . . . .")), after::toString);
        assertTrue(after.contains("[p1 command] White: " + id(h, "p1") + " | Black: " + id(h, "p2")), after::toString);
        assertEquals(1, entities(h, "head=cydara:black_pawn").size(), "the captured pawn is back on its rack");
        h.player("p2");
        // p2 clicking the Black queen on d8 lists d7, d6 and d5, showing that the position, turn
        // and side ownership survived the reload.
        use(h, 3, 2, 7);
        shown(h, "[p2 action bar] Selected d8. Moves: d7, d6, d5");
    }
}
