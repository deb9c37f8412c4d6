/*
 * Checks GameObject.step on a follower attached to another object. step moves the follower to the
 * target's position plus its offset and runs its update once. Once an angle offset is set, step
 * also copies the target's angle and turns the offset by it.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import org.junit.Test;

/** A map object with follow=<target>,T[,R] keeps its offset to the target, turned with the target's angle. */
public class GameObjectTest {
    static class Thing extends GameObject {
        int updates;
        Thing(float x, float y) { position = new Vector3(x, y); }
        @Override public void update() { updates++; }
        @Override public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset) { }
    }

    @Test
    public void followerKeepsItsOffsetAndTurnsWithItsTarget() {
        Thing lift = new Thing(100, 100), lamp = new Thing(150, 100);
        lamp.attachment = new Attachment(lift);
        // The offset is the lamp's start minus the lift's, which is (50, 0).
        lamp.attachment.offset = new Vector3(lamp.position.x - lift.position.x, lamp.position.y - lift.position.y);
        lift.position.x = 300;
        lamp.step();
        assertEquals(350f, lamp.position.x, 1e-4f);
        assertEquals(100f, lamp.position.y, 1e-4f);
        assertEquals(1, lamp.updates);

        lamp.attachment.angleOffset = new Vector3(0, 0, 0);
        lift.angle = 90;
        // Turned by 90 degrees, the (50, 0) offset becomes (0, -50), putting the lamp at (300, 50)
        // next to the lift at (300, 100), with its angle at 90 plus the zero angle offset.
        lamp.step();
        assertEquals(90f, lamp.angle, 1e-4f);
        assertEquals(300f, lamp.position.x, 1e-3f);
        assertEquals(50f, lamp.position.y, 1e-3f);
    }
}
