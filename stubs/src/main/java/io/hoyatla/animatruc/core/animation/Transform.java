// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.animation;

/** A bone's offset; translation in 1/16 block. */
public record Transform(Vector translation) {
    public record Vector(float x, float y, float z) {
    }
}
