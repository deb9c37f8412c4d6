/*
 * Feeds enable actions to an InvisibleBody that wraps a dynamic Box2D box. It checks that the
 * fixture turns into a sensor when disabled and back into a solid when enabled.
 */
package com.taltavik.customprops;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.actions.Action;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.Vector3;

import org.json.JSONObject;
import org.junit.Test;

public class InvisibleBodyTest {

    @Test
    public void enableActionTurnsTheBodySolidOrIntoASensor() throws Exception {
        // The static leverFilter gets a default Filter; nothing else in this test sets it.
        LevelManager.leverFilter = new Filter();
        World world = new World(new Vector2(0, 9.8f), true);
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        Fixture fixture = body.createFixture(shape, 1f);
        shape.dispose();
        InvisibleBody crate = new InvisibleBody("crate", body, new Vector3(0, 0));

        // Disabling first means the second action must undo a change rather than just confirm the
        // default non-sensor state.
        crate.accepts(new Action(0, crate, null, new JSONObject("{\"enable\":false}")));
        assertTrue(fixture.isSensor());
        crate.accepts(new Action(0, crate, null, new JSONObject("{\"enable\":true}")));
        assertFalse(fixture.isSensor());
        // Disposing the world frees its native Box2D memory, including this body and fixture.
        world.dispose();
    }
}
