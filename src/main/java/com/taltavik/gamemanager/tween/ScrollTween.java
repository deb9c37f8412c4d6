package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

/**
 * Sends the current keyframe's action and its parts to the object once, on the frame before the
 * keyframe time; mode is not checked.
 */
public class ScrollTween extends KeyframeTween {
    @Override
    public void reset() {
        currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        if (i == currentKeyframe.time - 1) {
            gameObject.handleMessage(currentKeyframe.action, currentKeyframe.actionParts);
        }
    }
}
