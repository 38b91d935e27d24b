// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.runtime;

import io.hoyatla.animatruc.core.animation.ClipState;
import io.hoyatla.animatruc.core.animation.Pose;
import io.hoyatla.animatruc.core.animation.Transform;
import java.util.HashMap;
import java.util.Map;

/** Plays one clip state; update samples it without advancing it. */
public final class AnimatorInstance {
    private ClipState playing;

    AnimatorInstance() {
    }

    public void play(ClipState state) {
        playing = state;
    }

    /** The pose at the playing clip state's time (empty with nothing playing); dt is not used. */
    public AnimatorResult update(AnimatorContext context, float dt) {
        Map<String, Transform> transforms = new HashMap<>();
        if (playing != null) {
            for (String bone : playing.clip().bones()) {
                transforms.put(bone, playing.clip().sample(bone, playing.time()));
            }
        }
        return new AnimatorResult(new Pose(transforms));
    }
}
