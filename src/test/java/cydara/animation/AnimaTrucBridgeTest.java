/*
 * Checks how AnimaTrucBridge turns a piece's animation clip into a per-tick vertical offset. Each
 * sampleYOffset call advances the clip one tick and returns the root bone's height in blocks,
 * capped at a quarter block, with fallbacks when a piece or a pack has no clip of its own.
 */
package cydara.animation;

import static cydara.game.ChessBoard.PlayerSide.BLACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cydara.game.ChessBoard;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * The test packs (src/test/resources, ahead of the mod's placeholders on the class path): the
 * queen's root bone rises 8 units (half a block) over 10 ticks; the knight's pack has no clip.
 */
class AnimaTrucBridgeTest {
    @Test
    void rootBoneOffsetIsScaledClampedAndFallsBack() {
        new Host();
        AnimaTrucBridge.RuntimeClip queen = AnimaTrucBridge.createRuntimeClip(new ChessBoard.Piece(BLACK, ChessBoard.PieceType.QUEEN), false);
        assertEquals(0.05, queen.sampleYOffset(), 1e-6, "0.8 units after one tick is 0.05 block");
        assertEquals(0.10, queen.sampleYOffset(), 1e-6);
        // Nine more samples make the next call the twelfth tick. That is past the tenth tick,
        // where the bone has risen its full 8 units (0.5 block), so this sample shows the cap
        // rather than the raw height.
        for (int tick = 3; tick < 12; tick++) {
            queen.sampleYOffset();
        }
        assertEquals(0.25, queen.sampleYOffset(), 1e-9, "half a block is clamped to a quarter");
        AnimaTrucBridge.RuntimeClip take = AnimaTrucBridge.createRuntimeClip(new ChessBoard.Piece(BLACK, ChessBoard.PieceType.QUEEN), true);
        assertEquals(0.05, take.sampleYOffset(), 1e-6, "no take clip: the queen's move clip");
        AnimaTrucBridge.RuntimeClip knight = AnimaTrucBridge.createRuntimeClip(new ChessBoard.Piece(BLACK, ChessBoard.PieceType.KNIGHT), false);
        assertNotNull(knight, "no clip of its own: the fallback pack's move clip");
        assertEquals(0.0, knight.sampleYOffset(), "the placeholder fallback clip moves no bone");
        // A null piece yields no clip at all rather than a fallback clip.
        assertNull(AnimaTrucBridge.createRuntimeClip(null, false));
    }
}
