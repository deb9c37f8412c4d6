package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

/**
 * Turns the object's angle toward the current keyframe's z value; mode 0 steps every frame and
 * mode 1 sets it on the frame before the keyframe time.
 */
public class VerticalTween extends KeyframeTween {
    @Override
    public void reset() {
        this.currentKeyframe = this.keyframes[0];
        // Unlike the other tweens' reset, this also clears previousKeyframe, so swap() right after
        // reset makes currentKeyframe null.
        this.previousKeyframe = null;
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        int i2 = this.mode;
        if (i2 == 0) {
            float f = gameObject.angle;
            gameObject.angle += (this.currentKeyframe.z - f) / Math.abs(this.currentKeyframe.time - i);
        } else if (i2 == 1 && i == this.currentKeyframe.time - 1) {
            gameObject.angle = this.currentKeyframe.z;
        }
    }

}
