package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

/**
 * Resets to the first keyframe; apply tests for the frame before the keyframe time but its body is
 * empty.
 */
public class NoOpTween extends KeyframeTween {
    @Override
    public void reset() {
        currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        if (i == currentKeyframe.time - 1) {
        }
    }
}
