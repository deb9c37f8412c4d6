package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

/**
 * Moves an object's position toward the current keyframe's x and y; mode 0 steps every frame and
 * mode 1 sets them on the frame before the keyframe time.
 */
public class PositionTween extends KeyframeTween {
    @Override
    public void reset() {
        this.currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        int i2 = this.mode;

        if (i2 == 0) {
            float f = gameObject.position.x;
            float f2 = gameObject.position.y;
            // Dividing the remaining distance by frames left gives even steps: x 0, target 100,
            // time 10 adds 20 at frame 5, then 80/4 = 20 at frame 6.
            float abs = (this.currentKeyframe.x - f) / Math.abs(this.currentKeyframe.time - i);
            float abs2 = (this.currentKeyframe.y - f2) / Math.abs(this.currentKeyframe.time - i);
            gameObject.position.x += abs;
            gameObject.position.y += abs2;
        } else if (i2 == 1 && i == this.currentKeyframe.time - 1) {
            gameObject.position.x = this.currentKeyframe.x;
            gameObject.position.y = this.currentKeyframe.y;
        }
    }
}
