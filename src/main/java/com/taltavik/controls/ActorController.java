/*
 * Adapts an Activatable to a GameObject so that actions can reach it. The constructor copies the
 * target's name, position and angle before calling saveState. After that, update mirrors the
 * target's position and angle each frame, accepts either drives the target or forwards the action,
 * and restoreState resets the saved fields and then halts the target.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.actions.Action;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

import org.json.JSONObject;

/**
 * Stands between a switch and an {@link Activatable}: an action carrying "direction" (degrees) sets
 * the target moving that way at "speed" (default: the switch's "speed" property, else 1) and
 * turning by "spin"; a speed of 0 stops it. Other actions go on to the target itself.
 */
public class ActorController extends GameObject {
    private final Activatable target;
    private final float defaultSpeed;

    public ActorController(Activatable target, ObjectMap<String, String> properties) {
        this.target = target;
        // Only a GameObject target has a name to copy; for any other target the controller's name
        // stays null.
        this.name = target instanceof GameObject ? ((GameObject) target).name : null;
        this.position = new Vector3(target.getX(), target.getY());
        this.angle = target.getAngle();
        // A speed property that is present but not a number throws NumberFormatException from this
        // constructor.
        this.defaultSpeed = Float.parseFloat(properties.getOrDefault("speed", "1"));
        saveState();
    }

    @Override
    public boolean accepts(Action action) {
        JSONObject parameters = action.parameters;
        if (parameters != null && parameters.has("direction")) {
            float direction = (float) parameters.optDouble("direction", 0);
            float speed = (float) parameters.optDouble("speed", defaultSpeed);
            // For example, direction 90 with speed 2 gives a velocity of (0, 2), and direction 180
            // with speed 1 gives (-1, 0).
            target.setVelocity(GameUtils.cosDeg(direction) * speed, GameUtils.sinDeg(direction) * speed);
            target.setAngularSpeed((float) parameters.optDouble("spin", 0));
            target.onActivate();
            return true;
        }
        // An action without direction returns the target's own accepts result when the target is a
        // GameObject; otherwise the base class decides.
        if (target instanceof GameObject) {
            return ((GameObject) target).accepts(action);
        }
        return super.accepts(action);
    }

    /** Follows the target so the controller reports where the driven object is. */
    @Override
    public void update() {
        position.x = target.getX();
        position.y = target.getY();
        angle = target.getAngle();
    }

    /** Stops the target. */
    @Override
    public void restoreState() {
        // The saved fields are restored first, and then both speeds are zeroed so the target does
        // not keep moving or turning from its last action.
        super.restoreState();
        target.setVelocity(0, 0);
        target.setAngularSpeed(0);
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset) {
    }
}
