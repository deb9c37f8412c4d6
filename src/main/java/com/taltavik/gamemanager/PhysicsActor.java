/*
 * Base for game objects moved by a Box2D body. It keeps a list of the body's fixtures for lookup
 * and sensor toggling, and scales position by 0.01 when moving the body.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;

public abstract class PhysicsActor extends GameObject {

    public int state;

    public Body body;

    public Vector3 origin;

    public ArrayList<Fixture> fixtures;

    public void setVelocity(float vX, float vY) {
        body.setLinearVelocity(vX, vY);
    }

    public PhysicsActor() {
        fixtures = new ArrayList<Fixture>();
    }

    /**
     * Any actor with an origin set gets a fixed friction of 0.20; otherwise the value passed in is
     * returned.
     */
    public float getFriction(float friction) {
        if (origin != null)
            return 0.20f;
        return friction;
    }

    public final boolean addFixture(Fixture fixture) {
        return fixtures.add(fixture);
    }

    public boolean hasFixture(Fixture fixture) {
        return fixtures.contains(fixture);
    }

    @Override
    public void setPosition(float x, float y) {
        if (body != null)
            body.setTransform(x * 0.01f, 0.01f * y, body.getAngle());
    }

    public float getWeight() {
        // WeightSwitch reads this as the actor's weight; the player and pets return fixed ones.
        return body.getMass();
    }

    /**
     * Base actors report not grounded; subclasses override this.
     */
    public boolean isGrounded() {
        return false;
    }

    /**
     * The flag is inverted: true makes the fixtures solid and false turns them into sensors.
     */
    public void setSensor(boolean enabled) {
        for (Fixture fixture : fixtures) {
            fixture.setSensor(!enabled);
        }
    }

    public Vector3 getPosition() {
        return position;
    }

}
