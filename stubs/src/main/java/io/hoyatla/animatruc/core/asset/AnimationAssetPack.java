// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.asset;

import io.hoyatla.animatruc.core.animation.AnimationClip;
import java.util.Map;

/** A loaded pack: skeleton and clips in pack order. */
public record AnimationAssetPack(Skeleton skeleton, Map<String, AnimationClip> clipsByName) {
    /** Null when the pack has no clip of that name. */
    public AnimationClip clip(String name) {
        return clipsByName.get(name);
    }
}
