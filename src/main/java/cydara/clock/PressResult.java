/*
 * Outcomes of ChessClock.press: turn passed, mover out of time awaiting a claim, or clock not
 * running.
 */
package cydara.clock;

public enum PressResult {
    SWITCHED,
    FLAG_MUST_BE_CLAIMED,
    NOT_RUNNING
}
