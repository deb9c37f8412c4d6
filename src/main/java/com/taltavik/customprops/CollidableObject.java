/*
 * Base for collidable actors: overlap is an edge test widened by 20 units to the left and right,
 * and it can be switched off for a number of frames.
 */
package com.taltavik.customprops;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.platform.GameApplication;

public abstract class CollidableObject extends com.taltavik.gamemanager.PhysicsActor {
    public Rectangle bounds;
    public boolean sideBlocking;
    public boolean topBlocking;
    public final int overlapMargin;
    public long disabledUntil;
    public String typeName;

    public CollidableObject() {
        overlapMargin = 20;
        // A value of 0 leaves overlap enabled from frame 1 on.
        disabledUntil = 0L;
    }

    public CollidableObject(String typeName) {
        overlapMargin = 20;
        this.typeName = typeName;
        disabledUntil = 0L;
    }

    public boolean overlaps(GameObject other) {
        return GameApplication.frameCount > disabledUntil && left < other.right + 20.0F && right > other.left - 20.0F && bottom < other.top
                && top > other.bottom;
    }

    public boolean attachTo(GameObject other) {
        return false;
    }

    public void disableFor(int duration) {
        // For example, frame 100 with a duration of 30 gives 130, so overlaps returns false until
        // frame 131.
        disabledUntil = GameApplication.frameCount + duration;
    }
}
