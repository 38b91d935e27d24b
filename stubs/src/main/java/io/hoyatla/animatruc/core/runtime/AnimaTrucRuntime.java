// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.runtime;

public final class AnimaTrucRuntime {
    private AnimaTrucRuntime() {
    }

    public static AnimatorInstance createAnimator() {
        return new AnimatorInstance();
    }
}
