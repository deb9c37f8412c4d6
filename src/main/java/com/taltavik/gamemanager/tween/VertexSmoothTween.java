package com.taltavik.gamemanager.tween;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.TexturedPolygon;

/**
 * Moves the x and y of every collider vertex toward the matching vertex of the current keyframe's
 * meshes. Mode 0 steps by remaining distance over frames left, and mode 1 sets them on the frame
 * before the keyframe time. Collider i2 is paired with meshes[i2], so each keyframe needs at least
 * as many meshes as the object has colliders.
 */
public class VertexSmoothTween extends KeyframeTween {
    @Override
    public void reset() {
        this.currentKeyframe = this.keyframes[0];
    }

    @Override
    public void apply(GameObject gameObject, int i) {
        TexturedPolygon[] colliders = gameObject.getColliders();
        for (int i2 = 0; i2 < colliders.length; i2++) {
            // Vertices are packed five floats each; offsets 0 and 1 are x and y, written with
            // setXY at the vertex's start index.
            for (int i3 = 0; i3 < colliders[i2].vertices.length; i3 += 5) {
                int i4 = this.mode;
                if (i4 == 0) {
                    float f = colliders[i2].vertices[i3 + 0];
                    float f2 = colliders[i2].vertices[i3 + 1];
                    float abs = (this.currentKeyframe.meshes[i2].vertices[i3 + 0] - f) / Math.abs(this.currentKeyframe.time - i);
                    float abs2 = (this.currentKeyframe.meshes[i2].vertices[i3 + 1] - f2) / Math.abs(this.currentKeyframe.time - i);
                    colliders[i2].setXY(i3, f + abs, f2 + abs2);
                } else if (i4 == 1 && i == this.currentKeyframe.time - 1) {
                    colliders[i2].setXY(i3, this.currentKeyframe.meshes[i2].vertices[i3 + 0], this.currentKeyframe.meshes[i2].vertices[i3 + 1]);
                }
            }
        }
    }
}
