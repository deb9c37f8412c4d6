/*
 * Activates when a qualifying body enters its area. In category 1, update queries the physics
 * world over the box on every call; reportFixture activates on a matching entity and records the
 * hit, and without a hit the switch turns off unless it is kind 1. Filters from the properties and
 * from the second action's parameters decide which entities count. Switches whose second action
 * mentions die skip the query and, on removal, send that action to whichever of scene, rat or cat
 * is inside the bounds first.
 */
package com.taltavik.actions;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

public class ProximitySwitch extends Actuator implements QueryCallback {
	Rectangle queryBox;
	Fixture hitFixture;
	boolean ratOnly;
	boolean catOnly;
	boolean snailOnly;
	boolean playerTriggered;
	boolean anyTarget;
	boolean dieTriggered;
	GameObject activator;

	public ProximitySwitch(String name, float[] pos, float[] offsets, ObjectMap<String, String> properties,
		PhysicsManager manager) {
		super(name, pos, offsets, properties, manager);
		switch (category) {
		case 1:
		case 2: {
			// Categories 1 and 2 need an object named Player to exist at construction.
			activator = manager.getObject("Player");
			if (activator == null) {
				throw new RuntimeException(name + " requires 'activation_entity' attribute");
			}
			break;
		}
		}
		ratOnly = properties.containsKey("ratOnly");
		catOnly = properties.containsKey("catOnly");
		snailOnly = properties.containsKey("snailOnly");
		// The switch is player-only when the property asks for it, or when the second action
		// carries state, type, or a Player value of resetPoint.
		playerTriggered = properties.containsKey("playerOnly")
			|| actions[0][1].parameters.has("state")
			|| actions[0][1].parameters.has("type")
			|| actions[0][1].parameters.optString("Player", "null").equals("resetPoint");
		anyTarget = !ratOnly && !catOnly && !snailOnly && !playerTriggered;
		String string = actions[0][1].parameters.toString();
		// Any occurrence of die in the JSON text, whether in a key or a value, sets this.
		dieTriggered = string.contains("die");
		if (properties.containsKey("boundingBox")) {
      String[] parts = properties.get("boundingBox").split(",");
      int bndWidth = Integer.parseInt(parts[0]);
      int bndHeight = Integer.parseInt(parts[1]);


      // Halves use integer division, so boundingBox "33,20" at (100, 50) gives left 84, right 116,
      // bottom 40, top 60.
      left = pos[0] - (bndWidth / 2);
      bottom = pos[1] - (bndHeight / 2);

      right = pos[0] + (bndWidth / 2);
      top = pos[1] + (bndHeight / 2);
    }
		position = new Vector3(Math.min(right, left), Math.min(top, bottom));

		// With those edges the query box is centred at (1.0, 0.5) with size 0.32 by 0.2.
		bounds = new Rectangle(position.x, position.y, right - left, top - bottom);
		// The query box is kept in physics world units; Rectangle takes the centre.
		queryBox = new Rectangle((left + right) / 2f * 0.01f, (top + bottom) / 2f * 0.01f, (right - left) * 0.01f, (top - bottom) * 0.01f);
	}

	@Override
	public void update() {
		super.update();
		if (dieTriggered) {
			return;
		}
		switch (category) {
		case 1: {
			// This is cleared before each query so a miss can be detected afterwards.
			hitFixture = null;

			manager.world.QueryAABB(this, queryBox.left, queryBox.top, queryBox.right, queryBox.bottom);

			// Turning off on a miss needs a prior activation and never applies to kind 1 switches.
			if (hitFixture == null && kind != 1) {
				if (activationCount > 0) {
					if (activated) {
						setActivated(false);
					}
				}
			}
			break;
		}
		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// x, y is the lower corner; the query box is centred on the area it covers.
		queryBox.setPosition(x * 0.01f + queryBox.getWidth() / 2f, y * 0.01f + queryBox.getHeight() / 2f);
	}

	@Override
	public void onRemove() {
		super.onRemove();
		if (dieTriggered) {
			// Entities are checked in the order scene, rat, cat; only the first one inside the
			// bounds receives the retargeted second action.
			PhysicsActor entity = manager.gameLevel.scene;
			if (bounds.contains(entity.position.x, entity.position.y)) {
				actions[0][1].target =  entity;
				ActionManager.enqueue(actions[0][1]);
				return;
			}
			entity = manager.gameLevel.scene.rat;
			if (bounds.contains(entity.position.x, entity.position.y)) {
				actions[0][1].target =  entity;
				ActionManager.enqueue(actions[0][1]);
				return;
			}
			entity = manager.gameLevel.scene.cat;
			if (bounds.contains(entity.position.x, entity.position.y)) {
				actions[0][1].target =  entity;
				ActionManager.enqueue(actions[0][1]);
				return;
			}
		}
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		boolean found = true;
		PhysicsActor entity;
		// Only fixtures with category bits 1 are considered, and all others let the query
		// continue.
		if (fixture.getFilterData().categoryBits == 1) {
			entity = manager.gameLevel.scene.getEntityForFixture(fixture);
			if (entity != null && entity.intersects(bounds)) {
				if (anyTarget 
					|| 	playerTriggered && entity == manager.gameLevel.scene
					|| 	ratOnly && entity == manager.gameLevel.scene.rat
					|| 	catOnly && entity == manager.gameLevel.scene.cat
					|| 	snailOnly && entity == manager.gameLevel.scene.snail) {
					// A latching switch sends its activation actions again on every hit, while
					// others activate only when off.
					if (!activated || latching) {
						setActivated(true);
					}
					// Returning false ends the Box2D query at the first matching fixture.
					found = false;
					hitFixture = fixture;
				}
			}
		}
		return found;
	}
}
