// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.animation;

import java.util.Map;

/** The transforms of the bones a clip moves. */
public record Pose(Map<String, Transform> transforms) {
    /** Null for a bone the clip does not move. */
    public Transform transform(String bone) {
        return transforms.get(bone);
    }
}
