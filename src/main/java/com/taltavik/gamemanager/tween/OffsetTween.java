package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

/**
 * Moves an object's scale toward the current keyframe's x and y, by remaining distance over frames
 * left in mode 0 or by setting both on the frame before the keyframe time in mode 1.
 */
public class OffsetTween extends KeyframeTween {
    @Override
    public void reset() {
        this.currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        int i2 = this.mode;
        if (i2 == 0) {
            float scaleX = gameObject.getScaleX();
            float scaleY = gameObject.getScaleY();
            // Example: scaleX 1, target 2, keyframe time 8, frame 6: 1 + 1/2 = 1.5.
            float abs = scaleX + ((this.currentKeyframe.x - scaleX) / Math.abs(this.currentKeyframe.time - i));
            gameObject.setScale(abs, (((this.currentKeyframe.y - scaleY) / Math.abs(this.currentKeyframe.time - i)) + scaleY));
        } else if (i2 == 1 && i == this.currentKeyframe.time - 1) {
            gameObject.setScale(this.currentKeyframe.x, this.currentKeyframe.y);
        }
    }
}
