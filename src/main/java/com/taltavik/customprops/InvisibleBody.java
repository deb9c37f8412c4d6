/*
 * A collidable that draws nothing and wraps a Box2D body. Each fixture gets the lever filter, zero
 * restitution and its own ObjectData pointing back here, and is registered with addFixture before
 * the state is saved. Positions are in pixels and the body is in metres, converted at 0.01.
 * restoreState and actions with an "enable" flag both call setSensor.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.actions.Action;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Vector3;

public class InvisibleBody extends CollidableObject {

    public InvisibleBody(String name, final Body body, Vector3 position) {
        super("InvisibleFreeBody");
        layer = 8;
        this.name = name;
        this.body = body;
        this.position = position;
        Array<Fixture> baseFixtures = body.getFixtureList();
        for (int i = 0; i < baseFixtures.size; i++) {
            Fixture fixture = baseFixtures.get(i);
            fixture.setFilterData(LevelManager.leverFilter);
            fixture.setRestitution(0f);
            ObjectData od = new ObjectData(name + "Fixture");
            od.owner = this;
            fixture.setUserData(od);
            addFixture(fixture);
        }
        saveState();
    }

    @Override
    public void update() {
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x,y);
        // Keeps the body's angle while moving it to the new pixel position.
        body.setTransform(x*0.01f,y*0.01f,body.getAngle());
    }

    /**
     * Changes the given world anchor in place to the body-local metres a joint takes: pixels
     * times 0.01 minus the body's position.
     */
    public Body toBodyPosition(Vector2 position) {

        Vector2 newPosition = GameUtils.subtract(GameUtils.scale(position,0.01f), body.getPosition());
        position.x = newPosition.x;
        position.y = newPosition.y;
        return body;
    }

    /**
     * Applies the same conversion as toBodyPosition, in place, to the given offset.
     */
    public Body toBodyOffset(Vector2 offset) {

        Vector2 newOffset = GameUtils.subtract(GameUtils.scale(offset,0.01f), body.getPosition());
        offset.x = newOffset.x;
        offset.y = newOffset.y;
        return body;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Moves the body back to the saved pixel position with angle 0 and no linear velocity,
        // then calls setSensor(true).
        body.setTransform(position.x*0.01f, position.y*0.01f,0);
        body.setLinearVelocity(0f,0f);
        body.setAwake(true);
        setSensor(true);
    }

    @Override
    public boolean accepts(Action action) {
        // The "enable" value goes straight to setSensor; optBoolean gives false when the value is
        // not a boolean, and other actions fall through to the parent.
        if (action.parameters != null && action.parameters.has("enable")) {
            setSensor(action.parameters.optBoolean("enable"));
            return true;
        }
        return super.accepts(action);
    }
}
