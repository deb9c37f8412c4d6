/*
 * Moves an object's RGBA color toward the current keyframe; mode 0 moves each channel by its
 * remaining distance divided by the frames left, and mode 1 sets all four channels at once on the
 * frame before the keyframe time.
 */
package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;

public class ColorTween extends KeyframeTween {
    @Override
    public void reset() {
        this.currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        int i2 = this.mode;
        if (i2 == 0) {
            float f = gameObject.color.r;
            float f2 = gameObject.color.g;
            float f3 = gameObject.color.b;
            float f4 = gameObject.color.a;
            // Example: red 0.2, target 1.0, keyframe time 10, frame 6: step (1.0 - 0.2) / 4 = 0.2,
            // so red becomes 0.4.
            float abs = (this.currentKeyframe.red - f) / Math.abs(this.currentKeyframe.time - i);
            float abs2 = (this.currentKeyframe.green - f2) / Math.abs(this.currentKeyframe.time - i);
            float abs3 = (this.currentKeyframe.blue - f3) / Math.abs(this.currentKeyframe.time - i);
            float abs4 = (this.currentKeyframe.alpha - f4) / Math.abs(this.currentKeyframe.time - i);
            gameObject.color.r += abs;
            gameObject.color.g += abs2;
            gameObject.color.b += abs3;
            gameObject.color.a += abs4;
        } else if (i2 == 1 && i == this.currentKeyframe.time - 1) {
            gameObject.color.r = this.currentKeyframe.red;
            gameObject.color.g = this.currentKeyframe.green;
            gameObject.color.b = this.currentKeyframe.blue;
            gameObject.color.a = this.currentKeyframe.alpha;
        }
    }
}
