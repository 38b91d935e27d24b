// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.runtime;

/** Where the animated model is seen from; the stand-in always samples. */
public final class AnimatorContext {
    private static final AnimatorContext VISIBLE_NEAR = new AnimatorContext();

    private AnimatorContext() {
    }

    public static AnimatorContext visibleNear() {
        return VISIBLE_NEAR;
    }
}
