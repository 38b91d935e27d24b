// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.animation;

/** Playback of one clip: its time in ticks, moved by advance. */
public final class ClipState {
    private final AnimationClip clip;
    private final float speed;
    private final boolean looping;
    private float time;

    public ClipState(AnimationClip clip, float speed, boolean looping) {
        this.clip = clip;
        this.speed = speed;
        this.looping = looping;
    }

    /** Moves the time by dt * speed, wrapping when looping, else held between the start and the end. */
    public void advance(float dt) {
        float length = clip.length();
        time += dt * speed;
        if (looping && length > 0) {
            time %= length;
            if (time < 0) time += length;
        } else {
            time = Math.max(0, Math.min(length, time));
        }
    }

    public AnimationClip clip() {
        return clip;
    }

    public float time() {
        return time;
    }
}
