// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.runtime;

import io.hoyatla.animatruc.core.animation.Pose;

public record AnimatorResult(Pose pose) {
}
