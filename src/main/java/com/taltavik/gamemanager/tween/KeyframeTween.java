/*
 * Base for tweens that move one property of a GameObject through a time-sorted keyframe array.
 * currentKeyframe is the target that subclasses' apply() moves toward, and step() advances it
 * forward or backward once the frame reaches its time, setting mode from the keyframe being left.
 * sortKeyframes must run before stepping, because step picks the next keyframe by the current
 * keyframe's index in the array. reset() and seek() move the target back to the first or to the
 * last keyframe.
 */
package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.cinematic.Keyframe;

public abstract class KeyframeTween {
    public int endTime;
    public Keyframe previousKeyframe;
    public Keyframe currentKeyframe;
    // 0: move towards the current keyframe every frame; 1: apply the keyframe once, on the frame before it
    public int mode = 0;

    public Keyframe[] keyframes;

    public abstract void reset();

    public abstract void apply(GameObject gameObject, int i);

    public void seek(int i) {
        // -1 jumps to the last keyframe; any other value resets to the subclass's start.
        if (i == -1) {
            this.currentKeyframe = this.keyframes[this.keyframes.length - 1];
        } else {
            reset();
        }
    }

    /**
     * Exchange sort into ascending time; keyframes with equal times are also swapped, and index is
     * rewritten on each swap.
     */
    public void sortKeyframes() {
        if (this.keyframes != null) {
            for (int i = 0; i < this.keyframes.length; i++) {
                for (int i2 = i + 1; i2 < this.keyframes.length; i2++) {
                    if (this.keyframes[i].time >= this.keyframes[i2].time) {
                        Keyframe keyframe = this.keyframes[i];
                        this.keyframes[i] = this.keyframes[i2];
                        this.keyframes[i2] = keyframe;
                        this.keyframes[i].index = i;
                        this.keyframes[i2].index = i2;
                    }
                }
            }
        }
    }

    // Moves to the next keyframe in direction i2 once frame i has reached the current one; false at either end
    public boolean step(GameObject gameObject, int i, int i2) {
        boolean z = true;
        // Multiplying both sides by the direction flips the test: forward (1) needs frame >= time,
        // backward (-1) needs frame <= time, e.g. time 20 and frame 15 going backward gives -15 >=
        // -20.
        if (i * i2 >= this.currentKeyframe.time * i2) {
            if ((i2 != 1 || this.currentKeyframe.index != this.keyframes.length - 1) && (i2 != -1 || this.currentKeyframe.index != 0)) {
                this.previousKeyframe = this.currentKeyframe;
                // The interpolation of the keyframe being left decides how the next segment is
                // applied.
                this.mode = this.previousKeyframe.interpolation;
                this.currentKeyframe = this.keyframes[this.currentKeyframe.index + i2];
                // The object is told about each keyframe change, with the tween and both
                // keyframes.
                gameObject.onHit(this, this.previousKeyframe, this.currentKeyframe);
            } else {
                z = false;
            }
        }
        return z;
    }

    public void swap() {
        Keyframe keyframe = this.currentKeyframe;
        this.currentKeyframe = this.previousKeyframe;
        this.previousKeyframe = keyframe;
    }
}
