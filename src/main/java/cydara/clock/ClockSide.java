/*
 * The two clock sides; ordinals index ChessClock's per-side arrays.
 */
package cydara.clock;

public enum ClockSide {
    WHITE,
    BLACK;

    public ClockSide opponent() {
        return this == WHITE ? BLACK : WHITE;
    }
}
