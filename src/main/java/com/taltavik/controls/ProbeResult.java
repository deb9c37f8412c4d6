/*
 * Collects the nearest fixture that a Box2D ray cast reports. Call reset before reusing the object
 * for a new cast; otherwise an earlier hit at a smaller fraction keeps out every farther hit.
 */
package com.taltavik.controls;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

/**
 * Ray cast callback that keeps the closest hit: its fixture, point and fraction of the ray
 * (1 when nothing was hit).
 */
public class ProbeResult implements RayCastCallback {
    public Fixture fixture;
    public final Vector2 point = new Vector2();
    public float fraction;

    public ProbeResult() {
        reset();
    }

    public void reset() {
        fixture = null;
        fraction = 1f;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // The comparison uses <=, so when two hits share the same fraction, the one reported later
        // is kept.
        if (fraction <= this.fraction) {
            this.fixture = fixture;
            // Box2D reuses the point it passes, so it is copied.
            this.point.set(point);
            this.fraction = fraction;
        }
        // Clipping the ray to this hit leaves only nearer fixtures to be reported.
        return fraction;
    }
}
